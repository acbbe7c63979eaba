/*
 * Backs a list of cloud POIs, each row showing an index, title, distance and address, plus extra
 * lines that the adapter's BMapType picks from the POI's extras map. Rows are recycled through a
 * ViewHolder stored as the view tag, so every getView call rewrites the fields it uses. A boolean
 * per POI, kept in the "hot_point_is_show" preferences under the POI uid, picks the icon on the
 * like view, and tapping that view flips it. The go-there button broadcasts the POI position and
 * closes the hosting Activity, and the call button opens the dialer with a number taken from the
 * extras.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference and read by index on each bind; its size is the row count.
	 */
	private ArrayList<MyCloudPoint> mPoiList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private double mLatitude;
	private double mLongitude;
	private BMapType type;
	/**
	 * Private store that maps each POI uid, as a string, to whether it is marked; a missing key
	 * reads as false.
	 */
	private SharedPreferences sp;
	
	public MyListAdapter(ArrayList<MyCloudPoint> poiList, Context context, double latitude, double longitude, BMapType type) {
		mPoiList = poiList;
		mContext = context;
		mLatitude = latitude;
		mLongitude = longitude;
		this.type = type;
		sp =mContext.getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE);
	}

	public int getCount() {
		return mPoiList.size();
	}

	public Object getItem(int position) {
		return mPoiList.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CloudPoiInfo poiInfo = mPoiList.get(position);
		// Read on every bind rather than cached, so a recycled row shows the latest toggle for
		// this uid.
		boolean is = sp.getBoolean(poiInfo.uid + "",false);
		final ViewHolder holder;
		// Only a new row is inflated and has its children looked up; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			mLayoutInflater = LayoutInflater.from(mContext);
			convertView = mLayoutInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.title);
			holder.distanceTv = (TextView) convertView.findViewById(R.id.distance);
			holder.goThereTv = (TextView) convertView.findViewById(R.id.goThere);
			holder.callTv = (TextView) convertView.findViewById(R.id.call);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addresstv);
			holder.indexTv = (TextView) convertView.findViewById(R.id.title_index);
			holder.textnum = (TextView) convertView.findViewById(R.id.textnum);
			holder.textprice = (TextView) convertView.findViewById(R.id.textprice);
			holder.textmake = (TextView) convertView.findViewById(R.id.textmake);
			holder.textphone = (TextView) convertView.findViewById(R.id.textphone);
			holder.textlike = (TextView) convertView.findViewById(R.id.likeThere);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		   Drawable drawable_cacel = mContext.getResources().getDrawable(R.drawable.cacelfocus);
		   Drawable drawable_add = mContext.getResources().getDrawable(R.drawable.addfocus);
		   // Compound drawables need bounds set before setCompoundDrawables; each drawable here
		   // uses its minimum size.
		   drawable_cacel.setBounds(0, 0, drawable_cacel.getMinimumWidth(),drawable_cacel.getMinimumHeight());
		   drawable_add.setBounds(0, 0, drawable_add.getMinimumWidth(),drawable_add.getMinimumHeight());
		// Marked POIs show R.drawable.addfocus and unmarked ones R.drawable.cacelfocus; the click
		// handler below uses the same mapping.
		if (is) {
			holder.textlike.setCompoundDrawables(null, null, drawable_add, null);
		}else{
			holder.textlike.setCompoundDrawables(null, null, drawable_cacel, null);
		}
		// One-based index: position 0 shows "1.".
		holder.indexTv.setText(position + 1 + ".");
		holder.titleTv.setText(poiInfo.title.trim());
		holder.distanceTv.setText(poiInfo.distance + "米");
		holder.addressTv.setText(poiInfo.address);
		// Each type shows its own extras. A key missing from extras turns into the text "null"
		// through String.valueOf, and for several keys -1 also counts as no data.
		if (type.equals(BMapType.CARPARK)) {
			holder.textnum.setVisibility(View.VISIBLE);
			holder.textprice.setVisibility(View.VISIBLE);
			holder.textphone.setVisibility(View.VISIBLE);
			// For example, a C_AVAILABLE of 12 shows 12 remaining spaces, while an absent key or
			// -1 shows the no-data text.
			String available=String.valueOf(poiInfo.extras.get("C_AVAILABLE"));
			if (available == null||available.equals("-1")||available.equals("null")) {
				holder.textnum.setText("剩余车位：" + "无数据");
			}else{
				holder.textnum.setText("剩余车位：" + poiInfo.extras.get("C_AVAILABLE"));
			}
			String fullstate=String.valueOf(poiInfo.extras.get("C_FULLSTATE"));
			if (poiInfo.extras.get("C_FULLSTATE")==null||fullstate.equals("-1")||fullstate.equals("null")) {
				holder.textprice.setText("停车位描述：" + "无描述");
			}else{
				holder.textprice.setText("停车位描述：" + fullstate);
			}
			// The charge note is shown only when C_DISCRIPTION is present; otherwise its line is
			// hidden.
			if (poiInfo.extras.get("C_DISCRIPTION")==null) {
				holder.textmake.setVisibility(View.GONE);
			}else{
				holder.textmake.setVisibility(View.VISIBLE);
				String make=String.valueOf(poiInfo.extras.get("C_DISCRIPTION"));
				holder.textmake.setText("收费说明：" + make);
			}
			// A POI without C_COMPLAINT shows the hotline as unknown, as the other types do.
			holder.textphone.setText("服务热线:" + (poiInfo.extras.get("C_COMPLAINT") == null ? "未知" : poiInfo.extras.get("C_COMPLAINT")));
		}else if (type.equals(BMapType.BIKEPARK)) {
			holder.textnum.setVisibility(View.VISIBLE);
			holder.textmake.setVisibility(View.VISIBLE);
			holder.textprice.setVisibility(View.VISIBLE);
			// Bike parks put the hotline in textnum, the count of bikes to borrow in textprice and
			// the count that can be returned in textmake, and each count gets a unit suffix.
			String hotline=String.valueOf(poiInfo.extras.get("C_HOTLINE"));
			if (poiInfo.extras.get("C_HOTLINE")==null||hotline.equals("null")||hotline.equals("-1")) {
				holder.textnum.setText("服务热线：未知");
			}else{
				holder.textnum.setText("服务热线："+hotline);
			}
			String bikecount=String.valueOf(poiInfo.extras.get("C_BIKENUM"));
			if (poiInfo.extras.get("C_BIKENUM")==null||bikecount.equals("-1")||bikecount.equals("null")) {
				holder.textprice.setText("可借数：未知");
			}else{
				holder.textprice.setText("可借数：" + poiInfo.extras.get("C_BIKENUM") + "辆");
			}
			
			String privt=String.valueOf(poiInfo.extras.get("C_RETURNNUM"));
			if (poiInfo.extras.get("C_RETURNNUM")==null||privt.equals("null")||privt.equals("-1")) {
				holder.textmake.setText("可还数：未知");
			}else{
				holder.textmake.setText("可还数：" + poiInfo.extras.get("C_RETURNNUM") + "辆");
			}
			
		}else if (type.equals(BMapType.PARTMENT)) {
			// Department rows show only the hotline, and here only a missing key counts as
			// unknown, so -1 is displayed as it is.
			holder.textnum.setVisibility(View.VISIBLE);
			String hotline=String.valueOf(poiInfo.extras.get("C_HOTLINE"));
			if (poiInfo.extras.get("C_HOTLINE")==null||hotline.equals("null")) {
				holder.textnum.setText("热线电话：未知");
			}else{
				holder.textnum.setText("热线电话：" + poiInfo.extras.get("C_HOTLINE"));
			}
		}else if (type.equals(BMapType.PERSONSERVICE)) {
			// Person-service rows follow the same hotline rule as department rows.
			holder.textnum.setVisibility(View.VISIBLE);
			String hotline=String.valueOf(poiInfo.extras.get("C_HOTLINE"));
			if(poiInfo.extras.get("C_HOTLINE")==null||hotline.equals("null")){
				holder.textnum.setText("热线电话：未知");
			}else{
				holder.textnum.setText("热线电话：" + poiInfo.extras.get("C_HOTLINE"));
			}
		}else if (type.equals(BMapType.RESTROOM)) {
			// Restrooms show the opening time in textprice, and show the complaint number in
			// textnum only when it is present.
			holder.textprice.setVisibility(View.VISIBLE);
			String opentime=String.valueOf(poiInfo.extras.get("C_OPENTIME"));
			if (poiInfo.extras.get("C_OPENTIME")==null||opentime.equals("null")||opentime.equals("-1")) {
				holder.textprice.setText("开放时间：未知");
			}else{
				holder.textprice.setText("开放时间："+opentime);
			}
			String tel=String.valueOf(poiInfo.extras.get("C_COMPLAINT"));
			if(poiInfo.extras.get("C_COMPLAINT")==null||tel.equals("null")){
				holder.textnum.setVisibility(View.GONE);
			}else{
				holder.textnum.setVisibility(View.VISIBLE);
				holder.textnum.setText("服务热线：" + tel);
			}
		}
		// The listener is set on every bind so that it captures this row's POI and replaces the
		// one left on a recycled row.
		holder.goThereTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();

				intent.setAction("cn.com.ixvelor.bmfw");

				// Degrees are scaled to integer E6 units and truncated, so 31.7345 becomes
				// 31734500.
				intent.putExtra("elatitude", (int) (poiInfo.latitude * 1E6)); // 终点

				intent.putExtra("elongitude", (int) (poiInfo.longitude * 1E6));

				// The cast requires mContext to be an Activity; the broadcast is sent before that
				// Activity finishes.
				mContext.sendBroadcast(intent);
				((Activity)mContext).finish();
			}
		});
		holder.callTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String tel="";
				// Person service, bike park and department rows dial C_HOTLINE; every other type
				// dials C_COMPLAINT.
				if (!type.equals(BMapType.PERSONSERVICE)&&!type.equals(BMapType.BIKEPARK)&&!type.equals(BMapType.PARTMENT)) {
					tel="" + poiInfo.extras.get("C_COMPLAINT");
				}else{
					tel="" + poiInfo.extras.get("C_HOTLINE");
				}
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel)); 
				mContext.startActivity(intent); 
			}
		});
		// Final copy so the anonymous listener can update this row's like view.
		final TextView tView=holder.textlike;
		holder.textlike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Drawable drawable_cacel = mContext.getResources().getDrawable(R.drawable.cacelfocus);
				   Drawable drawable_add = mContext.getResources().getDrawable(R.drawable.addfocus);
				   drawable_cacel.setBounds(0, 0, drawable_cacel.getMinimumWidth(),drawable_cacel.getMinimumHeight());
				   drawable_add.setBounds(0, 0, drawable_add.getMinimumWidth(),drawable_add.getMinimumHeight());
				   // The state is read at click time, not at bind time, so repeated taps keep
				   // alternating.
				   boolean  is = sp.getBoolean(poiInfo.uid + "",false);
				   if (!is) {
					   tView.setCompoundDrawables(null, null, drawable_add, null);
					// commit writes synchronously, so the next bind or tap reads the new value.
					sp.edit().putBoolean(poiInfo.uid + "",true).commit();
				}else{
					tView.setCompoundDrawables(null, null, drawable_cacel, null);
					sp.edit().putBoolean(poiInfo.uid + "",false).commit();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one row, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		private TextView titleTv;
		private TextView distanceTv;
		private TextView goThereTv;
		private TextView callTv;
		private TextView textlike;
		private TextView addressTv;
		private TextView indexTv;
		private TextView textnum;
		private TextView textprice;
		private TextView textmake;
		private TextView textphone;
	}

}
