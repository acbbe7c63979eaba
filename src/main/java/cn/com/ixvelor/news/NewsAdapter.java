/*
 * Adapts the news list to the ListView from a private copy of NewsActivity.receiveInfoList.
 * Changes made by the worker thread show only when forSafeNotifyDataSetChanged copies them over on
 * the UI thread.
 */
package cn.com.ixvelor.news;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.ssp.luan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	
	private NewsActivity activity;
	private LayoutInflater inflater;
	private List<Ssp_newsnotes> receiveInfoList = new ArrayList<Ssp_newsnotes>();
	
	public NewsAdapter(NewsActivity context) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
				
	}
	
	/**
	 * 把界面中的数据复制到适配器中并刷新
	 */
	public void forSafeNotifyDataSetChanged() {
		// The copy is cleared and refilled before the notify call, so the count and rows match the
		// activity list as it stands at the moment of the call.
		receiveInfoList.clear();
		receiveInfoList.addAll(activity.receiveInfoList);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.receiveInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; clicks look items up in
		// NewsActivity.receiveInfoList by position.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = inflater.inflate(R.layout.news_item_view, null);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.main_item_title);
		TextView txtTime = (TextView) itemView.findViewById(R.id.main_item_time);
		TextView txtContent = (TextView) itemView.findViewById(R.id.main_item_content);
		Ssp_newsnotes newnotes = this.receiveInfoList.get(position);
		txtTitle.setText(newnotes.getTitle());
		// createtime is taken as epoch milliseconds and formatted in the device's default time
		// zone.
		String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(newnotes.getCreatetime()));
		txtTime.setText(createtime);
		
		txtContent.setText(newnotes.getNote());
		
		return itemView;
	}
  
}
