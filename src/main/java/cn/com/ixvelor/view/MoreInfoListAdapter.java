/*
 * Shows a fixed String array as a list of single-text rows, one per element, using the position as
 * the item id.
 */
package cn.com.ixvelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 筛选弹出窗中的选项列表。
 */
public class MoreInfoListAdapter extends BaseAdapter {
	private final Context context;
	private final String[] infos;

	public MoreInfoListAdapter(Context context, String[] infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.length;
	}

	@Override
	public Object getItem(int position) {
		return infos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers no recycled view. The text is set on every
		// call because a recycled row still shows an older string.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.more_info_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.more_info_text)).setText(infos[position]);
		return convertView;
	}
}
