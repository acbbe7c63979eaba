// Stand-in for the Baidu LBS cloud search's page of results.
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
	public List<CloudPoiInfo> poiList;
}
