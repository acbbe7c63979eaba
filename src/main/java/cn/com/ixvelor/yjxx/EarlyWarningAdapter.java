/*
 * Feeds the early-warning ListView from its own copy of the activity's receiveInfoList, so the
 * count and rows change only when forSafeNotifyDataSetChanged re-copies that list.
 */
package cn.com.ixvelor.yjxx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警信息的适配器
 */
public class EarlyWarningAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private EarlyWarningActivity activity;
	private List<Ssp_earlywarning> receiveInfoList = new ArrayList<Ssp_earlywarning>();

	public EarlyWarningAdapter(EarlyWarningActivity context) {
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	public void forSafeNotifyDataSetChanged() {
		// The list is cleared and refilled rather than shared, so later changes to the activity's
		// list stay invisible to the ListView until this method is called again.
		receiveInfoList.clear();
		receiveInfoList.addAll(activity.receiveInfoList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return receiveInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers read records by position from the activity's list instead of from here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call, and convertView is not reused.
		convertView = inflater.inflate(R.layout.news_item_view, null);
		TextView txtTitle = (TextView) convertView
				.findViewById(R.id.main_item_title);
		TextView txtTime = (TextView) convertView
				.findViewById(R.id.main_item_time);
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.main_item_content);
		Ssp_earlywarning earlywarning = receiveInfoList.get(position);
		txtTitle.setText(earlywarning.getTitle());
		// createtime is a long value formatted for display by Gongju.getDateTimeByLong.
		txtTime.setText(Gongju.getDateTimeByLong(earlywarning.getCreatetime()));
		txtContent.setText(earlywarning.getNote());
		return convertView;
	}
}
