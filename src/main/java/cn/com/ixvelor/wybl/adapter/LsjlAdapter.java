/*
 * Supplies list rows from a list of string-keyed maps, inflating the lsjl_list_item layout for
 * each row and filling its four text views from the map entries. Rows are recycled through a
 * holder kept in the view tag, so child lookups by id happen only when a row is first inflated.
 * One flag shared by all rows decides whether each row's delete icon is shown, and it is read on
 * every getView call.
 */
package cn.com.ixvelor.wybl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LsjlAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so changes the caller makes to this list show up on the next getCount or
	 * getView; each map needs non-null values under lefttext, righttext, title and desc, since
	 * getView calls toString on each.
	 */
	private ArrayList<HashMap<String, Object>> maplist;
	private boolean isdel = false;
	private LayoutInflater lInflater;

	public boolean isIsdel() {
		return isdel;
	}

	/**
	 * Only changes the flag; rows already on screen keep their icon state until getView binds them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public LsjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {

		mContext = context;
		maplist = list;
		lInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return maplist.size();
	}

	@Override
	public Object getItem(int position) {

		return maplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		// First use of this row view: inflate it and cache its child views in a holder stored as
		// the tag, so recycled views skip findViewById.
		if (convertView == null) {

			viewHandler = new ViewHandler();
			convertView = lInflater.inflate(R.layout.lsjl_list_item, null);
			viewHandler.tView = (TextView) convertView
					.findViewById(R.id.lefttext);
			viewHandler.rTVew = (TextView) convertView
					.findViewById(R.id.righttext);
			viewHandler.titletv = (TextView) convertView
					.findViewById(R.id.title);
			viewHandler.desctv = (TextView) convertView.findViewById(R.id.desc);
			viewHandler.delicon = (ImageView) convertView
					.findViewById(R.id.delicon);
			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}
		viewHandler.tView.setText(maplist.get(position).get("lefttext")
				.toString());
		viewHandler.rTVew.setText(maplist.get(position).get("righttext")
				.toString());
		viewHandler.titletv
				.setText(maplist.get(position).get("title").toString());
		viewHandler.desctv
				.setText(maplist.get(position).get("desc").toString());
		// GONE rather than INVISIBLE takes the icon out of the layout, so the row's other views
		// get its space.
		if (isdel) {
			viewHandler.delicon.setVisibility(View.VISIBLE);
		} else {
			viewHandler.delicon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHandler {
		private TextView tView;
		private TextView rTVew;
		private TextView titletv;
		private TextView desctv;
		private ImageView delicon;
	}
}
