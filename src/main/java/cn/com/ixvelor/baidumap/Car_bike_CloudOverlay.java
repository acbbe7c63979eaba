/*
 * Shows cloud POI records of one BMapType as markers on a Baidu map and, when a marker is tapped,
 * a popup built from that record's extra fields. setData turns each record into an OverlayItem
 * with an icon picked by type, and by C_FULLSTATE or C_TYPE where they apply. onTap(int) centers
 * the map, inflates a fresh popup through createPaopao, fills its text by type and shows it as
 * three bitmaps. The popup listener then hides the popup, toggles the tapped marker's icon, or
 * opens RoutePlanDemo from the constructor's position to the record. The map view used for
 * centering and refresh, and the last tapped point, are set only by onTap(GeoPoint, MapView), so
 * that overload must run before a marker tap or popup click uses them.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

public class Car_bike_CloudOverlay extends ItemizedOverlay{
	private double mlatitude;
	private  double mlongitude;
	/**
	 * Last point tapped on the map, stored by onTap(GeoPoint, MapView) and read by onTap(int) to
	 * center the map.
	 */
	GeoPoint pt;
	/**
	 * Map view stored by onTap(GeoPoint, MapView). It is separate from mmapView, which the
	 * constructor sets and the popup overlay is built on.
	 */
	private MapView mMapView;
	private BMapType bMapType;
	Activity mContext;
	MapView mmapView;
	private TextView popupText =null;
	private TextView popaddress =null;
	private TextView popnum =null;
	private TextView popprice =null;
	private TextView popmake =null;
	private View popupInfo = null;
	private View popupRightbottom = null;
	private View popupRightTop = null;
	private View viewCache = null;
	private PopupOverlay pop  = null;//弹出泡泡图层，浏览节点时使用
	public Car_bike_CloudOverlay(Activity context, MapView mMapView,
			double latitude, double longitude, BMapType type) {
		// No default marker is passed; setData gives every item its own marker before adding it.
		super(null, mMapView);
		mContext = context;
		mmapView =mMapView;
		mlatitude = latitude;
		mlongitude = longitude;
		bMapType = type;
	}
	/**
	 * Overlay item of the last tapped marker, whose icon the popup listener toggles.
	 */
	private OverlayItem mCurItem = null;
	List<CloudPoiInfo> mLbsPoints;
	/***
	 * Dataset to render on map.设置图标
	 * 
	 * @param lbsPoints
	 */
	public void setData(List<CloudPoiInfo> lbsPoints) {
		// A null argument keeps the earlier list, so its records are turned into items again.
		if (lbsPoints != null) {
			mLbsPoints = lbsPoints;
		}
	
		for (CloudPoiInfo rec : mLbsPoints) {
			// Degrees are scaled to microdegrees and truncated toward zero, e.g. 31.7523456
			// becomes 31752345.
			GeoPoint pt = new GeoPoint((int) (rec.latitude * 1e6),  (int) (rec.longitude * 1e6));
			OverlayItem item = new OverlayItem(pt, rec.title,  rec.address);
			Drawable marker=null;
			if(bMapType.equals(BMapType.CARPARK)){
				// A car park record without C_FULLSTATE gets the last icon, as any other value does.
				if("0".equals(rec.extras.get("C_FULLSTATE"))){
					marker= mContext.getResources().getDrawable(R.drawable.private_nervous);
				}else if("1".equals(rec.extras.get("C_FULLSTATE"))){
					marker= mContext.getResources().getDrawable(R.drawable.private_more);
				}else if("2".equals(rec.extras.get("C_FULLSTATE"))){
					marker= mContext.getResources().getDrawable(R.drawable.private_less);
				}else{
					marker= mContext.getResources().getDrawable(R.drawable.private_filling);
				}
			}else if(bMapType.equals(BMapType.RESTROOM)){
				marker= mContext.getResources().getDrawable(R.drawable.toiletpin);
			}else if(bMapType.equals(BMapType.BIKEPARK)){
				marker= mContext.getResources().getDrawable(R.drawable.bike);
			}else if(bMapType.equals(BMapType.PERSONSERVICE)){
				if(rec.extras.get("C_TYPE")!=null){
					// A C_TYPE value other than "1" to "10" leaves marker null, and the fallback
					// after this chain then gives the item the default icon.
					if(rec.extras.get("C_TYPE").equals("1")){
						marker= mContext.getResources().getDrawable(R.drawable.bicycle_repair);
					}else if(rec.extras.get("C_TYPE").equals("2")){
						marker= mContext.getResources().getDrawable(R.drawable.shoe_repair);
					}else if(rec.extras.get("C_TYPE").equals("3")){
						marker= mContext.getResources().getDrawable(R.drawable.watch_repair);
					}else if(rec.extras.get("C_TYPE").equals("4")){
						marker= mContext.getResources().getDrawable(R.drawable.lock_repair);
					}else if(rec.extras.get("C_TYPE").equals("5")){
						marker= mContext.getResources().getDrawable(R.drawable.appliance_repair);
					}else if(rec.extras.get("C_TYPE").equals("6")){
						marker= mContext.getResources().getDrawable(R.drawable.cloth_repair);
					}else if(rec.extras.get("C_TYPE").equals("7")){
						marker= mContext.getResources().getDrawable(R.drawable.food);
					}else if(rec.extras.get("C_TYPE").equals("8")){
						marker= mContext.getResources().getDrawable(R.drawable.bank);
					}else if(rec.extras.get("C_TYPE").equals("9")){
						marker= mContext.getResources().getDrawable(R.drawable.caichang);
					}else if(rec.extras.get("C_TYPE").equals("10")){
						marker= mContext.getResources().getDrawable(R.drawable.hotel);
					}
				}else{
					marker=mContext.getResources().getDrawable(R.drawable.nav_turn_via_1);
				}	
			}else if(bMapType.equals(BMapType.PARTMENT)){
				marker= mContext.getResources().getDrawable(R.drawable.stationpin);
			}else{
				marker=mContext.getResources().getDrawable(R.drawable.nav_turn_via_1);
			}
			if (marker != null) {
				item.setMarker(marker);
				addItem(item);
			}else{
				marker=mContext.getResources().getDrawable(R.drawable.nav_turn_via_1);
				item.setMarker(marker);
				addItem(item);
			}
		}
		
	}
	
	public void createPaopao() {
			// A new layout and a new PopupOverlay are made on every tap, so the visibility and
			// text set for an earlier record never carry over.
			viewCache = mContext.getLayoutInflater().inflate(
				R.layout.car_bike_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupRightTop = viewCache.findViewById(R.id.like);
		popupRightbottom = viewCache.findViewById(R.id.popright);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popaddress=(TextView) viewCache.findViewById(R.id.textaddress);
		popnum=(TextView) viewCache.findViewById(R.id.textnum);
		popprice=(TextView) viewCache.findViewById(R.id.textprice);
		popmake=(TextView) viewCache.findViewById(R.id.textmake);

			PopupClickListener popListener = new PopupClickListener() {

				@Override
				public void onClickedPopup(int index) {
					Log.i("!!!!!!!!!",index+"");
					// Index 1 is the info view, the middle bitmap built in onTap.
					if (index == 1) {
						if (pop != null) {
							pop.hidePop();
							pop = null;
						}
					}else if (index == 0) {
						Drawable dbDrawable = mContext.getResources().getDrawable(
								cn.com.ixvelor.ssp.luan.R.drawable.cacelfocus);
						// Drawables from getDrawable are separate objects, so they are compared by
						// the constant state that drawables of one resource share.
						if (dbDrawable.getConstantState().equals(mCurItem.getMarker().getConstantState())) {
							mCurItem.setMarker(mContext.getResources().getDrawable(
									cn.com.ixvelor.ssp.luan.R.drawable.addfocus));
						} else {
							mCurItem.setMarker(mContext.getResources().getDrawable(
									cn.com.ixvelor.ssp.luan.R.drawable.cacelfocus));
						}
						// updateItem and refresh redraw the swapped icon, using the map view
						// stored by onTap(GeoPoint, MapView).
						updateItem(mCurItem);
						mMapView.refresh();
					}else {
						// Any other index, the bottom-right view, opens route planning with both
						// positions in microdegrees inside the "bundle" extra.
						Intent itIntent = new Intent(mContext, RoutePlanDemo.class);
						Bundle bl = new Bundle();
						bl.putString("type", "0");
						// The origin, given in degrees like the destination below, is scaled to
						// microdegrees too.
						bl.putInt("mlatitude", (int) (mlatitude * 1E6));
						bl.putInt("mlongitude", (int) (mlongitude * 1E6));
						bl.putInt("elatitude", (int) (item.latitude * 1E6));
						bl.putInt("elongitude", (int) (item.longitude * 1E6));
						itIntent.putExtra("bundle", bl);
						mContext.startActivity(itIntent);
					}
				}
			};
		
			pop = new PopupOverlay(mmapView, popListener);
		}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Record of the last tapped marker, read by the popup listener for the route destination.
	 */
	private CloudPoiInfo item;
	@Override
	protected boolean onTap(int index) {
		mMapView.getController().animateTo(
				new GeoPoint(pt.getLatitudeE6(),
						pt.getLongitudeE6()));
		// List index and item index agree because setData adds one item for each record in list
		// order, provided the overlay held no items before.
		item = mLbsPoints.get(index);
		mCurItem=getItem(index);
		createPaopao();
			popupText.setText(item.title);
			popaddress.setText("地址:"+item.address);
			if(bMapType.equals(BMapType.CARPARK)){
				popnum.setVisibility(View.VISIBLE);
				popprice.setVisibility(View.VISIBLE);
				// Same C_FULLSTATE codes as the icons in setData; a missing or unknown value gets
				// the last label.
				if("0".equals(item.extras.get("C_FULLSTATE"))){
					popnum.setText("剩余车位：空闲");
				}else if("1".equals(item.extras.get("C_FULLSTATE"))){
					popnum.setText("剩余车位：空位多");
				}else if("2".equals(item.extras.get("C_FULLSTATE"))){
					popnum.setText("剩余车位：紧张");
				}else{
					popnum.setText("剩余车位：无");
				}
				// String.valueOf turns a missing value into "null", so the check below treats
				// absent, "null" and "-1" alike as no data. A price of 5 shows as 5 yuan per hour.
				String price =String.valueOf(item.extras.get("C_PRICE")) ;
				if(item.extras.get("C_PRICE")==null||price.equals("-1")||price.equals("null")){
					popprice.setText("收费价格：无数据");
				}else{
					popprice.setText("收费价格："+item.extras.get("C_PRICE")+"元/小时");
				}
				// The charging note row is shown only when C_DISCRIPTION is present.
				if(item.extras.get("C_DISCRIPTION")==null){
					popmake.setVisibility(View.GONE);
				}else{
					popmake.setVisibility(View.VISIBLE);
					String  make=String.valueOf(item.extras.get("C_DISCRIPTION"));
					popmake.setText("收费说明："+make);
				}
				
			}
			if(bMapType.equals(BMapType.RESTROOM)){
				popprice.setVisibility(View.VISIBLE);
				String  restprice=String.valueOf(item.extras.get("C_FREE"));
				// Missing, "null" and "-1" all show the unknown label.
				if(item.extras.get("C_FREE")==null||restprice.equals("null")||restprice.equals("-1")){
					popprice.setText("是否免费：未知");
				}else{
					// Only "1" reads as free; any other known value reads as charged.
					popprice.setText("是否免费："+(restprice.equals("1")?"免费":"收费"));
				}
				String  tel=String.valueOf(item.extras.get("C_COMPLAINT"));
				// Without a complaint number the row is hidden rather than labelled unknown.
				if(item.extras.get("C_COMPLAINT")==null||tel.equals("null")){
					popnum.setVisibility(View.GONE);
				}else{
					popnum.setVisibility(View.VISIBLE);
					popnum.setText("投诉电话："+tel);
				}
				String  privt=String.valueOf(item.extras.get("C_FEE"));
				// The per-use fee row is hidden when C_FEE is missing, "null" or "-1".
				if(item.extras.get("C_FEE")==null||privt.equals("null")||privt.equals("-1")){
					popmake.setVisibility(View.GONE);
				}else{
					popmake.setVisibility(View.VISIBLE);
					popmake.setText("收费说明："+item.extras.get("C_FEE")+"元/次");
				}
				
				
			}
			if(bMapType.equals(BMapType.BIKEPARK)){
				popnum.setVisibility(View.VISIBLE);
				String bikecount=String.valueOf(item.extras.get("C_BIKENUM"));
				// Missing, "null" and "-1" all show the unknown bike count; otherwise the number
				// is shown with a unit.
				if(item.extras.get("C_BIKENUM")==null||bikecount.equals("-1")||bikecount.equals("null")){
					popnum.setText("可借自行车：未知");
					}else{
						popnum.setText("可借自行车："+item.extras.get("C_BIKENUM")+"辆");
				}
				
			}
			// Personal services and the PARTMENT type share one hotline row, with an unknown label
			// when C_HOTLINE is absent.
			if(bMapType.equals(BMapType.PERSONSERVICE)||bMapType.equals(BMapType.PARTMENT)){
				popnum.setVisibility(View.VISIBLE);
				String hotline=String.valueOf(item.extras.get("C_HOTLINE"));
				if(item.extras.get("C_HOTLINE")==null||hotline.equals("null")){
					popnum.setText("热线电话：未知");
					}else{
						popnum.setText("热线电话："+item.extras.get("C_HOTLINE"));
				}
				
			}
			// The three bitmaps are passed in this order, so listener indexes 0, 1 and 2 fall on
			// the top-right view, the info view and the bottom-right view.
			Bitmap[] bitMaps = {
					BMapUtil.getBitmapFromView(popupRightTop),
					BMapUtil.getBitmapFromView(popupInfo),
					BMapUtil.getBitmapFromView(popupRightbottom) };
				pop.showPopup(bitMaps,
						new GeoPoint((int) (item.latitude * 1E6), (int) (item.longitude * 1E6)), 82);
		
		return super.onTap(index);
	}
	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		// Every map tap records the point and view for later marker handling and closes any open
		// popup.
		this.pt = pt;
		this.mMapView = mMapView;
		if (pop != null) {
			pop.hidePop();
			pop = null;
		}
		return false;
	}
}
