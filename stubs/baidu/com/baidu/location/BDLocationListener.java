// Stand-in for the Baidu location SDK's listener: it receives each position report.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
