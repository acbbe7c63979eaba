// Stand-in for the Baidu LBS cloud search's nearby-search request.
package com.baidu.mapapi.cloud;

public class NearbySearchInfo {
	public String ak;
	public int geoTableId;
	/** "longitude,latitude" */
	public String location;
	public int radius;
	public int pageIndex;
	public int pageSize;
}
