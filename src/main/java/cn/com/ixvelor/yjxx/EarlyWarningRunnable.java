/*
 * Fetches one page of early warnings, seven items per page, from the "getEarlywarningList" web
 * service on a worker thread. It merges the page into the activity's receiveInfoList according to
 * activity.loadStateType and then posts the outcome to activity.handler as a "load_state" int.
 * doReceiveAction fills resultStateValue before run sends it, so the handler gets the code of the
 * load that just finished.
 */
package cn.com.ixvelor.yjxx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

 public class EarlyWarningRunnable implements Runnable {

	private EarlyWarningActivity activity;

	/**
	 * Set on every path of doReceiveAction: 10101 after a 10105 load; 1001 or 10107 for a
	 * non-empty or empty page in any other state; 10103 when the call fails or anything throws.
	 */
	private int resultStateValue;

	public EarlyWarningRunnable(EarlyWarningActivity context) {
		activity = context;
	}

	@Override
	public void run() {
		doReceiveAction();
		Message msg = activity.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("load_state", resultStateValue);
		msg.setData(b);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction() {

		int pageNum = activity.pageNum;
		int pageCount = 7;
		String curtimeString = "";
		// Only a 10105 load sends the saved update time, which is 0 if nothing was stored yet;
		// every other state sends an empty string.
		if (activity.loadStateType == 10105) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences("earlywarning_update_time",
					Activity.MODE_PRIVATE);
			long sharelastTime = sharedPreferences.getLong(EarlyWarningActivity.class.getName(), 0);
			curtimeString = String.valueOf(sharelastTime);
		}
		// 请求获取预警信息列表
		try {
			webservice callWebservice = new webservice(activity);
			boolean flag = callWebservice.callFromweb("getEarlywarningList", new String[] { "_pageNum", "_pageCount",
					"curtimeString", "firstTime","newstypes" }, new String[] { pageNum + "",
					pageCount + "", curtimeString, activity.firstTime,activity.newstypes });
			if (flag) {
				// 解析返回值
				String xmlContent = callWebservice.getXmlString();
				Type type = new TypeToken<List<Ssp_earlywarning>>() {
				}.getType();
				Gson gs = new Gson();
				// Gson returns null for an empty body, so a null result is replaced by an empty
				// list and handled as an empty page below.
				List<Ssp_earlywarning> currentList = gs.fromJson(xmlContent, type);
				if (null == currentList) {
					currentList = new ArrayList<Ssp_earlywarning>();
				}
				if (activity.loadStateType == 10105) {// 下拉更新
					resultStateValue = 10101;
					if (currentList.size() > 0) {
						// New items go in front of the old ones, so with 3 shown and 2 fetched the
						// list becomes the 2 new items followed by the 3 old, and newUpdateCount
						// is 2.
						activity.receiveInfoList.addAll(0, currentList);
					}
					activity.newUpdateCount = currentList.size();
				} else {
					// A first load or a new type (10104) replaces the list, even with an empty page;
					// a load-more page (10106) is added after the warnings already shown.
					if (activity.loadStateType == 10104)
						activity.receiveInfoList.clear();
					if (currentList.size() == 0) {
						resultStateValue = 10107;
					}
					if (currentList.size() > 0) {
						if (activity.loadStateType == 10104)
							activity.firstTime = currentList.get(0).getCreatetime() + "";
						resultStateValue = 1001;
						activity.loadmoreCount = currentList.size();
						activity.receiveInfoList.addAll(currentList);
					}
				}
			} else {// 请求失败
				resultStateValue = 10103;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStateValue = 10103;
		}
	}

}
