/*
 * Shows the results list, reading rows from the same List<WtajInfo> that WtajActivity fills, so
 * the activity's refresh calls show new pages. Each row shows a sentence built from the record's
 * plate, location and formatted time, plus fixed payment-location text. Row views are cached in a
 * ViewHandler tag.
 */
package cn.com.ixvelor.clwt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;

import java.util.List;

public class WtajAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private WtajActivity activity;
	/**
	 * Shared with WtajActivity, not copied; the activity adds to it and clears it.
	 */
	private List<WtajInfo> receiveInfoList;

	class ViewHandler {
		TextView contentView;
		TextView unitView;
	}

	public WtajAdapter(WtajActivity context,
			List<WtajInfo> wtajInfos) {
		super();
		this.activity = context;
		this.receiveInfoList = wtajInfos;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return receiveInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return receiveInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler = null;
		// New rows inflate the layout and store their two TextViews in the tag; recycled rows get
		// them back through getTag.
		if (convertView == null) {
			viewHandler = new ViewHandler();
			convertView = inflater.inflate(R.layout.wtaj_item_view, null, false);
			viewHandler.contentView = (TextView) convertView.findViewById(R.id.main_item_content);
			viewHandler.unitView = (TextView) convertView.findViewById(R.id.main_item_look);
			convertView.setTag(viewHandler);
		}
		else {
			viewHandler = (ViewHandler)convertView.getTag();
		}
		WtajInfo wInfo = receiveInfoList.get(position);
		// A null entry leaves whatever text the recycled row already held.
		if (wInfo != null) {
			// The record's date is unboxed to a long and formatted by Gongju.longtoString.
			String content="您的车牌号为"+wInfo.getCarNo()+"的机动车在"+wInfo.getLllegalAddress()+"违章停车，违章停车时间为"+Gongju.longtoString(wInfo.getLllegalDate().longValue());
			String unit="缴费地址：\n1、遂昌市交警大队车辆检测中心行政执法局窗口（环城西路）\n2、人行道违章停车处罚中心（西山路162号）";
			viewHandler.contentView.setText(content);
			viewHandler.unitView.setText(unit);
		}
		return convertView;
	}

}
