// Stand-in for the Baidu location SDK's position report: what the device's LocationManager last knew.
// Coordinates stay as the device gives them (WGS84); no conversion to Baidu's coordinate types.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return location.getAccuracy();
	}

	/** Direction of travel in degrees. */
	public float getDerect() {
		return location.getBearing();
	}
}
