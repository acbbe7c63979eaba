/*
 * Binds a list of cloud POI entries to rows of the lookforjg_item layout, showing each entry's
 * title, address and the "C_HOTLINE" value from its extras. The adapter keeps the caller's list
 * reference rather than a copy, so the owning screen edits that list and then calls
 * notifyDataSetChanged to refresh the rows.
 */
package cn.com.ixvelor.lbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.List;

public class JgfbAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Shared with the caller, and positions index straight into it, so a row's position is the
	 * same as the caller's index for that entry.
	 */
	private List<CloudPoiInfo> cPoiInfos;
	public JgfbAdapter(Context mContext, List<CloudPoiInfo> cPoiInfos) {
		this.mContext = mContext;
		this.cPoiInfos = cPoiInfos;
	}
	
	@Override
	public int getCount() {
		return cPoiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cPoiInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever the caller rebuilds the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler = null;
		CloudPoiInfo cPoiInfo=cPoiInfos.get(position);
		// Rows are inflated once and their three TextViews cached in the tag; a recycled row
		// reuses the cached holder, so findViewById runs only on first inflation.
		if(convertView==null){
			viewHandler=new ViewHandler();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.lookforjg_item, null);
			viewHandler.nametv=(TextView) convertView.findViewById(R.id.textcache);
			viewHandler.addresstv=(TextView) convertView.findViewById(R.id.textaddress);
			viewHandler.phonetv=(TextView) convertView.findViewById(R.id.textnum);
			convertView.setTag(viewHandler);
		}else {
			viewHandler=(ViewHandler) convertView.getTag();
		}
		viewHandler.nametv.setText(cPoiInfo.title);
		viewHandler.addresstv.setText(cPoiInfo.address);
		// A missing or null "C_HOTLINE" entry (a cloud result without it, or an office without a
		// hotline) leaves the number empty.
		viewHandler.phonetv.setText(cPoiInfo.extras.get("C_HOTLINE") == null ? "" : cPoiInfo.extras.get("C_HOTLINE").toString());
		return convertView;
	}
	class ViewHandler{
		TextView nametv,addresstv,phonetv;
	}

}
