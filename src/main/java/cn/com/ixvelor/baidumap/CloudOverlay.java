/*
 * Shows cloud-search points of interest as markers on a Baidu map and opens an info popup when a
 * marker is tapped. Each marker's icon is chosen from the overlay's BMapType and from fields in
 * the record's extras. setData turns each CloudPoiInfo into an OverlayItem in list order, so a
 * tapped index maps straight back into mLbsPoints. onTap(int) relies on pt and mMapView already
 * set by onTap(GeoPoint, MapView), which also closes any open popup. Clicking the popup opens
 * RoutePlanDemo with the user's position as start and the tapped record as destination.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class CloudOverlay extends ItemizedOverlay {

	Activity mContext;
	/**
	 * Last geo point tapped, stored by onTap(GeoPoint, MapView) and read by onTap(int) to center
	 * the map.
	 */
	GeoPoint pt;
	private TextView popupText = null;// 文字
	private TextView popaddress = null;// 文字
	private TextView popnum = null;// 文字
	private TextView popprice = null;// 文字
	private TextView popmake = null;// 文字
	private TextView popphone = null;
	private View popupInfo = null;// 内部View
	private View popupLeft = null;
	private TextView popupRight = null;
	private View popshow = null;
	private View viewCache = null;
	/**
	 * Map view handed in by the geo-point tap and used only for animateTo. It is separate from
	 * mmapView, which comes from the constructor and hosts the popup.
	 */
	private MapView mMapView;
	/**
	 * Popup for the current tap. Each createPaopao call makes a new one, and a geo-point tap sets
	 * it back to null.
	 */
	private PopupOverlay pop = null;// 弹出窗口类
	/**
	 * Record of the last tapped marker, shared with the popup click listener, which reads its
	 * coordinates at click time.
	 */
	private CloudPoiInfo item;
	MapView mmapView;
	/**
	 * Holds records in the same order as the overlay items, so an item index is also an index into
	 * this list.
	 */
	List<CloudPoiInfo> mLbsPoints;
	/**
	 * User's own position in degrees, sent as the route start when the popup is clicked.
	 */
	private double mlatitude;
	private double mlongitude;
	private BMapType bMapType;

	public CloudOverlay(Activity context, MapView mMapView, double latitude,
			double longitude, BMapType type) {
		// No default marker is given here, so setData must attach a marker to every item it adds.
		super(null, mMapView);
		this.mContext = context;
		this.mmapView = mMapView;
		this.mlatitude = latitude;
		this.mlongitude = longitude;
		this.bMapType = type;
	}

	/**
	 * Appends one OverlayItem per record, in list order, with an icon picked by bMapType and the
	 * record's extras.
	 */
	public void setData(List<CloudPoiInfo> lbsPoints) {
		// A null argument keeps the previous list, whose records are then added again as new
		// items.
		if (lbsPoints != null)
			this.mLbsPoints = lbsPoints;
		for (CloudPoiInfo rec : this.mLbsPoints) {
			// Degrees become integer micro-degrees, truncated toward zero; for example, latitude
			// 31.2304 becomes 31230400.
			GeoPoint pt = new GeoPoint((int) (rec.latitude * 1E6),
					(int) (rec.longitude * 1E6));
			OverlayItem item = new OverlayItem(pt, rec.title, rec.address);

			// Stays null if no branch assigns it, as with a PERSONSERVICE record whose C_TYPE
			// matches none of its codes.
			Drawable marker1 = null;

			if (bMapType.equals(BMapType.CARPARK)) {
				// C_TYPE "1" picks an icon by free-space count: over 50, over 20 (21 to 50), or 20
				// and below. Any other type, a missing C_TYPE, or a missing or non-numeric
				// C_AVAILABLE gets the downpark icon.
				if ("1".equals(rec.extras.get("C_TYPE"))
						&& String.valueOf(rec.extras.get("C_AVAILABLE")).matches("-?\\d+")) {
					// Example: "-1" passes the pattern and, being 20 or less, gets the
					// private_filling icon.
					int available = Integer.parseInt(String.valueOf(
							rec.extras.get("C_AVAILABLE")));
					if (available > 50)
						marker1 = mContext.getResources().getDrawable(
								R.drawable.private_nervous);
					else if (available > 20)
						marker1 = mContext.getResources().getDrawable(
								R.drawable.private_more);
					else
						marker1 = mContext.getResources().getDrawable(
								R.drawable.private_filling);
				} else
					marker1 = mContext.getResources().getDrawable(
							R.drawable.downpark);
			}

			else if (bMapType.equals(BMapType.RESTROOM)) {
				marker1 = mContext.getResources().getDrawable(
						R.drawable.toiletpin);
			}

			else if (bMapType.equals(BMapType.BIKEPARK)) { 
				String bikecount = String.valueOf(rec.extras.get("C_BIKENUM"));
				String privt = String.valueOf(rec.extras.get("C_RETURNNUM"));
				// With zero bikes and some free return slots, the empty icon is shown. With bikes
				// present and no free slots, the full icon is shown. Every other combination,
				// including both zero, and a missing or non-numeric count, gets the normal icon.
				if (!bikecount.matches("-?\\d+") || !privt.matches("-?\\d+"))
					marker1 = mContext.getResources().getDrawable(
							R.drawable.normal_bike);
				else if (Integer.parseInt(bikecount) == 0
						&& Integer.parseInt(privt) > 0)
					marker1 = mContext.getResources().getDrawable(
							R.drawable.empty_bike);
				else if (Integer.parseInt(bikecount) > 0
						&& Integer.parseInt(privt) == 0)
					marker1 = mContext.getResources().getDrawable(
							R.drawable.full_bike);
				else
					marker1 = mContext.getResources().getDrawable(
							R.drawable.normal_bike);
			}

			else if (bMapType.equals(BMapType.PERSONSERVICE)) {
				if (rec.extras.get("C_TYPE") != null) {
					// The comparison is against String values, so a C_TYPE stored as a number, or
					// any value outside "1" to "11", leaves marker1 null for the fallback below.
					if (rec.extras.get("C_TYPE").equals("1"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.bicycle_repair);
					else if (rec.extras.get("C_TYPE").equals("2"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.shoe_repair);
					else if (rec.extras.get("C_TYPE").equals("3"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.watch_repair);
					else if (rec.extras.get("C_TYPE").equals("4"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.lock_repair);
					else if (rec.extras.get("C_TYPE").equals("5"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.appliance_repair);
					else if (rec.extras.get("C_TYPE").equals("6"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.cloth_repair);
					else if (rec.extras.get("C_TYPE").equals("7"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.food);
					else if (rec.extras.get("C_TYPE").equals("8"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.bank);
					else if (rec.extras.get("C_TYPE").equals("9"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.caichang);
					else if (rec.extras.get("C_TYPE").equals("10"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.hotel);
					else if (rec.extras.get("C_TYPE").equals("11"))
						marker1 = mContext.getResources().getDrawable(
								R.drawable.gas);

				} else
					marker1 = mContext.getResources().getDrawable(
							R.drawable.nav_turn_via_1);
			}

			else if (bMapType.equals(BMapType.PARTMENT)) {
				marker1 = mContext.getResources().getDrawable(
						R.drawable.stationpin);
			} else {
				marker1 = mContext.getResources().getDrawable(
						R.drawable.nav_turn_via_1);
			}
			// Both branches add the item with a marker, so a null from the type branches falls
			// back to nav_turn_via_1.
			if (marker1 != null) {
				item.setMarker(marker1);
				addItem(item);
			} else {
				marker1 = mContext.getResources().getDrawable(
						R.drawable.nav_turn_via_1);
				item.setMarker(marker1);
				addItem(item);
			}
		}
	}

	/**
	 * Inflates a new popup view on each call, so every tap starts from the layout's own
	 * visibilities. It binds the TextViews that onTap fills, then builds a new PopupOverlay on
	 * mmapView.
	 */
	public void createPaopao() {
		viewCache = mContext.getLayoutInflater().inflate(
				R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupRight = (TextView) viewCache.findViewById(R.id.popright);
		popshow = viewCache.findViewById(R.id.popshow);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		popaddress = (TextView) viewCache.findViewById(R.id.textaddress);
		popnum = (TextView) viewCache.findViewById(R.id.textnum);
		popprice = (TextView) viewCache.findViewById(R.id.textprice);
		popmake = (TextView) viewCache.findViewById(R.id.textmake);

		popphone = (TextView) viewCache.findViewById(R.id.textphone);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// The index argument is unused; the destination comes from the item field as it
				// stands at click time.
				Intent itIntent;
				itIntent = new Intent(mContext, RoutePlanDemo.class);

				Bundle bl = new Bundle();
				bl.putString("type", "0");
				// The start, given in degrees like the destination, is sent in micro-degrees too.
				bl.putInt("mlatitude", (int) (mlatitude * 1E6));
				bl.putInt("mlongitude", (int) (mlongitude * 1E6));
				// The destination is the tapped record, converted to micro-degrees in the same way
				// as the start.
				bl.putInt("elatitude", (int) (item.latitude * 1E6));
				bl.putInt("elongitude", (int) (item.longitude * 1E6));
				itIntent.putExtra("bundle", bl);
				mContext.startActivity(itIntent);

			}

		};
		pop = new PopupOverlay(mmapView, popListener);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Centers the map on the tapped point, looks up the record at the item index, then fills the
	 * popup by type and shows it.
	 */
	@Override
	protected boolean onTap(int arg0) {
		// Needs pt and mMapView, which only onTap(GeoPoint, MapView) assigns.
		mMapView.getController().animateTo(
				new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6()));
		item = mLbsPoints.get(arg0);
		// Must run before the setText calls below, since it assigns the TextViews they use.
		createPaopao();
		popupText.setText(item.title);
		popaddress.setText("地址:" + item.address);

		if (bMapType.equals(BMapType.CARPARK)) {
			popnum.setVisibility(View.VISIBLE);
			popprice.setVisibility(View.VISIBLE);
			popphone.setVisibility(View.VISIBLE);

			// String.valueOf on a missing key yields "null", so the null test never holds and the
			// "null" comparison catches the missing case. "-1" is also shown as no data.
			String available = String.valueOf(item.extras.get("C_AVAILABLE"));
			if (available == null || available.equals("-1")
					|| available.equals("null")) {
				popnum.setText("剩余车位：" + "无数据");
			} else {
				popnum.setText("剩余车位："
						+ item.extras.get("C_AVAILABLE"));
			}
			// C_FULLSTATE is checked both as a raw null and as "-1" or "null".
			String fullstate = String.valueOf(item.extras.get("C_FULLSTATE"));
			popprice.setVisibility(View.VISIBLE);
			if (item.extras.get("C_FULLSTATE") == null
					|| fullstate.equals("-1") || fullstate.equals("null")) {
				popprice.setText("停车位描述：" + "无描述");
			} else {
				popprice.setText("停车位描述：" + fullstate);
			}
			// The fee text is hidden only when C_DISCRIPTION is absent; an empty or "-1" value is
			// still shown.
			if (item.extras.get("C_DISCRIPTION") == null) {
				popmake.setVisibility(View.GONE);
			} else {
				popmake.setVisibility(View.VISIBLE);
				String make = String.valueOf(item.extras.get("C_DISCRIPTION"));
				popmake.setText("收费说明：" + make);
			}
			// A missing C_COMPLAINT shows the hotline as unknown, as the other fields do.
			popphone.setText("服务热线:" + (item.extras.get("C_COMPLAINT") == null ? "未知" : item.extras.get("C_COMPLAINT")));
		}

		// Restrooms reuse popprice for opening hours and popnum for the hotline, hiding popnum
		// when there is no hotline.
		if (bMapType.equals(BMapType.RESTROOM)) {
			popprice.setVisibility(View.VISIBLE);
			String opentime = String.valueOf(item.extras.get("C_OPENTIME"));
			if (item.extras.get("C_OPENTIME") == null
					|| opentime.equals("null") || opentime.equals("-1")) {
				popprice.setText("开放时间：" + "未知");
			} else {
				popprice.setText("开放时间：" + item.extras.get("C_OPENTIME"));
			}

			String tel = String.valueOf(item.extras.get("C_COMPLAINT"));
			if ((item.extras.get("C_COMPLAINT") == null)
					|| tel.equals("null")) {
				popnum.setVisibility(View.GONE);
			} else {
				popnum.setVisibility(View.VISIBLE);
				popnum.setText("服务热线：" + item.extras.get("C_COMPLAINT"));
			}

		}

		if (bMapType.equals(BMapType.BIKEPARK)) {
			popnum.setVisibility(View.VISIBLE);
			popmake.setVisibility(View.VISIBLE);
			popprice.setVisibility(View.VISIBLE);
			String hotline = String.valueOf(item.extras.get("C_HOTLINE"));
			if (item.extras.get("C_HOTLINE") == null
					|| hotline.equals("null") || hotline.equals("-1")) {
				popnum.setText("服务热线：" + "未知");
			} else {
				popnum.setText("服务热线：" + item.extras.get("C_HOTLINE"));
			}

			// For example, C_BIKENUM 5 shows "可借数：5辆", while a missing value or -1 shows unknown.
			String bikecount = String.valueOf(item.extras.get("C_BIKENUM"));
			if (item.extras.get("C_BIKENUM") == null
					|| bikecount.equals("-1") || bikecount.equals("null")) {
				popprice.setText("可借数：" + "未知");
			} else {
				popprice.setText("可借数：" + item.extras.get("C_BIKENUM") + "辆");
			}
			String privt = String.valueOf(item.extras.get("C_RETURNNUM"));
			if (item.extras.get("C_RETURNNUM") == null || privt.equals("null")
					|| privt.equals("-1")) {
				popmake.setText("可还数：" + "未知");
			} else {
				popmake.setText("可还数：" + item.extras.get("C_RETURNNUM") + "辆");
			}

		}

		// Both types share one hotline line; unlike the bike case, "-1" here is shown as a number.
		if (bMapType.equals(BMapType.PERSONSERVICE)
				|| bMapType.equals(BMapType.PARTMENT)) {
			popnum.setVisibility(View.VISIBLE);
			String hotline = String.valueOf(item.extras.get("C_HOTLINE"));
			if (item.extras.get("C_HOTLINE") == null
					|| hotline.equals("null")) {
				popnum.setText("热线电话：" + "未知");
			} else {
				popnum.setText("热线电话：" + item.extras.get("C_HOTLINE"));
			}
		}

		// The popup image is made from popshow and placed at the record's coordinates, converted
		// to micro-degrees as in setData.
		pop.showPopup(BMapUtil.getBitmapFromView(popshow), new GeoPoint(
				(int) (item.latitude * 1E6), (int) (item.longitude * 1E6)), 82);
		return super.onTap(arg0);
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		// Stores the point and map view that the index-based onTap reads next.
		this.pt = pt;
		this.mMapView = mMapView;
		// Closes any open popup; a later index tap builds a new one.
		if (pop != null) {
			pop.hidePop();
			pop = null;
		}
		return false;
	}

}
