/*
 * Shows a full-screen Baidu map with one ew_mark marker for each point in the intent's "geopoints"
 * list. It then centres the map on the first marker, if there is one.
 */
package cn.com.ixvelor.yjxx.detail;

import android.os.Bundle;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;

/**
 * 预警地图：把预警详情传来的地点（Bundle "bundle" 里的 "geopoints"）标在地图上，以第一个点为中心
 */
public class OverlayEw extends BaseActivity {

	private MapView mMapView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(this);
		setContentView(mMapView);
		ArrayList<GeoPoint> points = (ArrayList<GeoPoint>) getIntent()
				.getBundleExtra("bundle").getSerializable("geopoints");
		// 预警地点的标记层，百度地图的坐标以百万分之一度计
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.ew_mark), mMapView);
		for (GeoPoint point : points) {
			// The Baidu point takes integer millionths of a degree, so 31.5 becomes 31500000. The
			// cast drops anything finer.
			overlay.addItem(new OverlayItem(new com.baidu.platform.comapi.basestruct.GeoPoint(
					(int) (point.getLat() * 1E6), (int) (point.getLog() * 1E6)), "", ""));
		}
		mMapView.getOverlays().add(overlay);
		if (overlay.size() > 0) {
			mMapView.getController().setCenter(overlay.getItem(0).getPoint());
		}
		// Redraws the map so the newly added overlay and centre take effect.
		mMapView.refresh();
	}
}
