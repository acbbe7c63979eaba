// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.MapController): it holds
// the centre it is given for its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint center;

	/**
	 * Only stores the point in this stub; the SDK's controller also moves the map so it is centred
	 * there.
	 */
	public void setCenter(GeoPoint point) {
		center = point;
	}
}
