/*
 * Adapter that shows each arrears record as a list row. It builds one sentence from the record's
 * park, plate, berth, times and fee, and sets a fixed payment notice under it. It reads the list
 * passed in at construction directly; the activity swaps in a new adapter instead of changing this
 * one.
 */
package cn.com.ixvelor.tcqf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import java.util.List;

/**
 * 机动车欠费数据信息      
 */
public class TcqfAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<TcqfBean> receiveInfoList;
	private TcqfActivity activity;
	
	public TcqfAdapter(TcqfActivity context, List<TcqfBean> wtajInfos) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
		this.receiveInfoList = wtajInfos;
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
		// The position doubles as the row id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		// Rows are inflated once and then reused. The holder saved in the view's tag avoids
		// repeated `findViewById` lookups when a row is recycled.
		if (convertView == null) {
			viewHandler = new ViewHandler();
			convertView = inflater.inflate(R.layout.wtaj_item_view, null, false);
			viewHandler.contentView = (TextView) convertView.findViewById(R.id.main_item_content);
			viewHandler.unitView = (TextView) convertView.findViewById(R.id.main_item_look);
			convertView.setTag(viewHandler);

		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}
		TcqfBean wInfo = receiveInfoList.get(position);
		
		// A null entry leaves the recycled row's previous text in place.
		if(wInfo != null) {
			String content = "停车地点:"+wInfo.getParkname()+",您的车牌号为"+wInfo.getCarCode()+"的机动车在泊车位号:"+wInfo.getBerthCode()+"的地方进行车辆停放，驶入时间为"+wInfo.getStartTime()+",离开时间为"+wInfo.getEndTime()+"，欠费金额："+wInfo.getParkFee()+"元";
			viewHandler.contentView.setText(content);
			viewHandler.unitView.setText("温馨提示：停车欠费不会产生滞纳金，如需补缴，您可以选择路面收费员或到城市管理服务中心（横山路1号B幢）客服中心进行补缴。");
		}
		return convertView;
	}

	class ViewHandler {
		TextView contentView;
		TextView unitView;
	}
}
