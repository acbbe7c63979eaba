// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): the map engine is not
// rebuilt here. It is a plain View that holds its controller (and so its centre) and its overlays,
// and draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Null until setCenter is called in this stub, and panning never changes it; the SDK gives the
	 * centre the map is showing.
	 */
	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public void refresh() {
		invalidate();
	}
}
