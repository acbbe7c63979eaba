// Stand-in for the Baidu map SDK's "my location" record: a plain holder of the position.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
