// Stand-in for the Baidu LBS cloud search. There is no cloud here: a search is not sent (false) and
// no result comes back.
package com.baidu.mapapi.cloud;

public class CloudManager {
	private static final CloudManager INSTANCE = new CloudManager();

	public static CloudManager getInstance() {
		return INSTANCE;
	}

	public void init(CloudListener listener) {
	}

	public boolean nearbySearch(NearbySearchInfo info) {
		return false;
	}
}
