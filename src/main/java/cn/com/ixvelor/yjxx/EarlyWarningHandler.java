/*
 * Applies the result of one background load of the early-warning list to the activity's UI on the
 * handler's thread. The worker posts a Bundle whose "load_state" int selects a toast, a reset of
 * the load-more flag and an adapter refresh. The handler reads and writes the activity's fields
 * directly, and through the "earlywarning_update_time" preferences it stores the time that the
 * list runnable later sends with a 10105 request.
 */
package cn.com.ixvelor.yjxx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.com.ixvelor.ssp.luan.R;

import java.sql.Date;

public class EarlyWarningHandler extends Handler {
	private EarlyWarningActivity activity;

	public EarlyWarningHandler(EarlyWarningActivity context) {
		activity = context;
	}

	/**
	 * Stores the current time under the activity's class name, which is the key the runnable reads
	 * for a 10105 request, then hands the same time to the pull-down view to end its refresh.
	 */
	private void resetPullDownViewState() {
		if (activity.pullDownView != null) {
			Date date = new Date(System.currentTimeMillis());
			// 本地保存更新时间
			SharedPreferences sp = activity.getSharedPreferences("earlywarning_update_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(EarlyWarningActivity.class.getName(), date.getTime());
			editor.commit();
			activity.pullDownView.didActionFinished(date);
		}

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		int state = data.getInt("load_state");
		if (activity.loadStateType == 10104) {
			resetPullDownViewState();
		}
		// Runs for every state, including errors, so the load-more footer is always hidden and its
		// text reset before the result is applied.
		activity.rlLoadMore.setVisibility(View.GONE);
		activity.txtLoadMore.setText(R.string.item_loadmore);
		switch (state) {
		case 1001:
			Toast.makeText(activity, "加载了" + activity.loadmoreCount + "条记录", Toast.LENGTH_SHORT).show();
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();
			break;
		case 10103:
			Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
			break;
		case 10101:
			activity.loadStateType = 10104;
			Toast.makeText(activity, "更新了" + activity.newUpdateCount + "条记录", Toast.LENGTH_SHORT).show();
			activity.adapter.forSafeNotifyDataSetChanged();
			resetPullDownViewState();
			break;
		case 10107:
			Toast.makeText(activity, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
