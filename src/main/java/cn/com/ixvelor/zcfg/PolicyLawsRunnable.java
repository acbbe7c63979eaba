/*
 * Runs off the main thread to fetch the law book list and report the result. doReceiveAction calls
 * the web service and parses its JSON into the activity's lawListBeans. run then posts a message
 * carrying load_state to the activity's handler.
 */
package cn.com.ixvelor.zcfg;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.zcfg.bean.LawListBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PolicyLawsRunnable implements Runnable {
	/**
	 * Kept between runs. If callFromweb returns false it is not updated, so the message carries 0
	 * on a first run or the previous run's value.
	 */
	private int resultStateValue;
	private PolicyLawsBook activity;

	public PolicyLawsRunnable(PolicyLawsBook context) {
		this.activity = context;
	}

	@Override
	public void run() {
		doReceiveAction();
		// 拿到handler任务条,准备到主线程中改变UI
		Message msg = activity.handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("load_state", resultStateValue); // 记录返回结果
		msg.setData(bundle);
		// 发送到主线程的Handler,通知主线程已经加载完毕
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction() {
		webservice lawsWebservice = new webservice(activity);
		boolean result = lawsWebservice.callFromweb("localLawContent",
				new String[] {}, new String[] {});
		if (result) {
			String resultJson = lawsWebservice.getXmlString();
			// The exact text "error" from getXmlString marks a failed load, and any other text is
			// parsed as a JSON array of LawListBean.
			if (resultJson.equals("error")) {
				resultStateValue = 10103;
			} else {
				resultStateValue = 1001;
				// The list reference is replaced rather than filled in place, so the adapter sees
				// the new beans only when it copies them during the handler's refresh.
				activity.lawListBeans = new Gson().fromJson(resultJson,
						new TypeToken<List<LawListBean>>() {
						}.getType());
				Log.e("" + activity.lawListBeans.size(), "");
			}
		}
	}
}
