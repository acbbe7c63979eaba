/*
 * Serializable pair of coordinates in degrees, held in lat and log, so lists of points can be put
 * into a Bundle.
 */
package cn.com.ixvelor.yjxx.detail;

import java.io.Serializable;

/**
 * 预警地点的经纬度（度），随 Bundle 传给地图界面 OverlayEw
 */
public class GeoPoint implements Serializable {

	private double lat;
	private double log;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLog() {
		return log;
	}

	public void setLog(double log) {
		this.log = log;
	}
}
