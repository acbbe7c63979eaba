// Stand-in for the Baidu LBS cloud search's point of interest: the public fields the app reads.
package com.baidu.mapapi.cloud;

import java.util.HashMap;
import java.util.Map;

public class CloudPoiInfo {
	public int uid;
	public int geotableId;
	public String title;
	public String address;
	public String province;
	public String city;
	public String district;
	public double latitude;
	public double longitude;
	public String tags;
	public int distance;
	public int weight;
	public Map<String, Object> extras = new HashMap<String, Object>();
}
