/*
 * Map overlay of search POIs that shows a popup bubble on tap, with the POI's name and address
 * plus extra lines chosen by a type code. The tapped POI is kept in a field that the popup's click
 * listener reads. Clicking the popup starts RoutePlanDemo with a route from the position given at
 * construction to that POI.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;

public class MyPoiOverlay extends PoiOverlay {

	MKSearch mSearch = null; // 搜索模块
	Activity mactivity = null;
	MapView mmapView = null;
	private double mlatitude;
	private double mlongitude;
	private MKPoiInfo info;
	private View viewCache = null;

	// 弹出窗中控件
	private View popupInfo = null;

	private PopupOverlay pop = null;// 弹出窗庄
	private TextView popupText = null;// 泡泡view
	private TextView popaddress = null;
	private TextView popnum = null;
	private TextView popprice = null;
	private View popupLeft = null;
	private TextView popupRight = null;
	private View popshow = null;
	/**
	 * Type code from the caller: "0", "1" and "2" each add popup lines, and any other value shows
	 * only the name and address.
	 */
	private String mtype = "";

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search, double latitude, double longitude, String type) {
		super(activity, mapView);
		mSearch = search;
		mactivity = activity;
		mmapView = mapView;
		mlatitude = latitude;
		mlongitude = longitude;
		mtype = type;
	}

	/**
	 * 创建弹出泡泡图
	 */
	public void createPaopao() {
		// The layout is inflated again on every call, so each tap gets fresh views and a new
		// PopupOverlay.
		viewCache = mactivity.getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupRight = (TextView) viewCache.findViewById(R.id.popright);
		popshow = viewCache.findViewById(R.id.popshow);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popaddress = (TextView) viewCache.findViewById(R.id.textaddress);
		popnum = (TextView) viewCache.findViewById(R.id.textnum);
		popprice = (TextView) viewCache.findViewById(R.id.textprice);

		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent itIntent = new Intent(mactivity, RoutePlanDemo.class);
				Bundle bl = new Bundle();
				bl.putString("type", "0");
				// The start point, given in degrees, is sent in E6 units like the end point below.
				bl.putInt("mlatitude", (int) (mlatitude * 1E6));
				bl.putInt("mlongitude", (int) (mlongitude * 1E6));
				// The end point comes from the POI tapped last, read when the popup is clicked.
				bl.putInt("elatitude", info.pt.getLatitudeE6());
				bl.putInt("elongitude", info.pt.getLongitudeE6());
				itIntent.putExtra("bundle", bl);
				mactivity.startActivity(itIntent);
			}
		};
		pop = new PopupOverlay(mmapView, popListener);
	}

	@Override
	protected boolean onTap(int index) {
		super.onTap(index);
		// Stored before the popup is built, so the text below and the click listener both use this
		// POI.
		info = getPoi(index);

		createPaopao();
		popupText.setText(info.name);
		popaddress.setText("地址:" + info.address);
		// Codes are compared ignoring case, and the three checks are independent, so only the one
		// matching code adds lines.
		if (mtype.equalsIgnoreCase("0")) {
			popnum.setVisibility(View.VISIBLE);
			popprice.setVisibility(View.VISIBLE);
			popnum.setText("剩余车位：" + 4 + "辆");
			popprice.setText("收费价格：" + 5.0 + "元/小时");
		}

		if (mtype.equalsIgnoreCase("1")) {
			popprice.setVisibility(View.VISIBLE);
			popprice.setText("收费信息：" + "免费");
		}

		if (mtype.equalsIgnoreCase("2")) {
			popnum.setVisibility(View.VISIBLE);
			popnum.setText("可借自行车：" + 4 + "辆");
		}

		// The popup is drawn as a bitmap of popshow and anchored at the POI point, offset upward
		// by 64.
		pop.showPopup(BMapUtil.getBitmapFromView(popshow), info.pt, 64);

		// Returning true marks the tap as handled.
		return true;
	}
}
