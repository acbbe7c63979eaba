// Stand-in for the Baidu location SDK's request options: whether GPS is used and how often to report.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Not applied: positions stay as the device gives them (see BDLocation). */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; below 1000 means one report only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
