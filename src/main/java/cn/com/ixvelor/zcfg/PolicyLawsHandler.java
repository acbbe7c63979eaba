/*
 * Takes the loader thread's result message on the main thread and updates PolicyLawsBook. It hides
 * the spinner, then regroups the shelf on success or shows an error toast on failure.
 */
package cn.com.ixvelor.zcfg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class PolicyLawsHandler extends Handler {
	private PolicyLawsBook activity;

	public PolicyLawsHandler(PolicyLawsBook context) {
		this.activity = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// The spinner is hidden whatever the outcome.
		activity.refreshProgressBar.setVisibility(View.GONE);

		int state = msg.getData().getInt("load_state");
		// Any other state, such as the value left when the web call returns false, only hides the
		// spinner.
		switch (state) {
		case 1001: // 加载成功
			Log.e("" + activity.lawListBeans.size(), "");
			activity.adapter.forSafeNotifyDataSetChanged();
			break;
		case 10103: // 加载出错
			Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
