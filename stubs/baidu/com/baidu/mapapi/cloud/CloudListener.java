// Stand-in for the Baidu LBS cloud search's result listener.
package com.baidu.mapapi.cloud;

public interface CloudListener {
	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}
