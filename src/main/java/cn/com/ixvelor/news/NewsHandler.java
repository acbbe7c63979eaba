/*
 * Applies each NewsRunnable result on the thread that created this handler, which for
 * NewsActivity's field is the UI thread. The load_state code chooses the toast and decides whether
 * the adapter is refreshed and the footer removed. After a first load or a refresh, the current
 * time is saved to preferences and handed to the pull-down view.
 */
package cn.com.ixvelor.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.com.ixvelor.ssp.luan.R;

import java.sql.Date;

/**
 * 更新操作后，对消息处理有关的方法
 *
 */
public class NewsHandler extends Handler {
	
	private NewsActivity activity;

	public NewsHandler(NewsActivity  context) {
		this.activity = context;

	}
	
	// 更新下拉组件状态
	private void resetPullDownViewState() {
		if (activity.pullDownView != null) {
			// The time saved under the NewsActivity class name is what initUI shows and what
			// NewsRunnable sends as curtimeString on the next pull refresh.
			Date lastUpdateDate = new Date(System.currentTimeMillis());
			SharedPreferences.Editor editor = activity.getSharedPreferences("news_update_time", Context.MODE_PRIVATE).edit();
			editor.putLong(NewsActivity.class.getName(), lastUpdateDate.getTime());
			editor.commit();
			
			activity.pullDownView.didActionFinished(lastUpdateDate);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int state = msg.getData().getInt("load_state");

		// 初始加载
		if (activity.loadStateType == 10104) {
			resetPullDownViewState();
		}
		// 未显示或隐藏更多按钮
		activity.rlLoadMore.setVisibility(View.GONE);
		activity.txtLoadMore.setText(R.string.item_loadmore);

		switch (state) {

			// 加载失败
			case 10103:
				Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
	
				break;
	
			// 加载成功
			case 1001:
	
				Toast.makeText(activity, "加载了" + activity.loadmoreCount + "条记录", Toast.LENGTH_SHORT).show();
	
				activity.isLoadingmore = false;
	
				activity.adapter.forSafeNotifyDataSetChanged();
	
				// Fewer than seven rows means the last page, so the footer is removed; a new filter
				// in NewsActivity adds it again.
				if (activity.loadmoreCount < 7) {
					activity.listView.removeFooterView(activity.footview);
				}
				break;
	
			// 刷新完成
			case 10101:
				activity.loadStateType = 10104;
				Toast.makeText(activity, "更新了" + activity.newUpdateCount + "条记录", Toast.LENGTH_SHORT).show();
				activity.adapter.forSafeNotifyDataSetChanged();
				resetPullDownViewState();
				break;
			// 已全部加载
			case 10107:
				// 10107 comes from an empty page; unlike 1001, it keeps the footer and leaves
				// loadmoreCount unchanged.
				Toast.makeText(activity, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
				activity.isLoadingmore = false;
				activity.adapter.forSafeNotifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}
