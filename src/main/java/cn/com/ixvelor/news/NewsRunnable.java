/*
 * Fetches one page of news on a worker thread and hands the outcome to NewsActivity's handler. It
 * reads pageNum, loadStateType, type, firstTime and newstypes from the activity and calls the
 * getNewsnotesList web service. The JSON reply is parsed with Gson into Ssp_newsnotes, and
 * receiveInfoList is changed before a load_state code is posted: 10101 for a finished refresh,
 * 1001 for an added page, 10107 for an empty page and 10103 for a failure.
 */
package cn.com.ixvelor.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsRunnable implements Runnable {

	private NewsActivity activity;
	/**
	 * Every path of doReceiveAction sets this before run posts it, so no value carries over from a
	 * previous run.
	 */
	private int resultStateValue;

	public NewsRunnable(NewsActivity context) {
		this.activity = context;
	}

	@Override
	public void run() {
		// 收取数据
		doReceiveAction();
		// 把消息的处理结果加入到消息队列
		Message msg = activity.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("load_state", resultStateValue);
		msg.setData(b);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction() {
		// 每页数据条数
		int pageCount = 7;
		String curtimeString = "";
		String type;
		// pageNum is copied once, so the request uses the value current when this run begins.
		int pageNum = activity.pageNum;
		// 下拉刷新
		if (activity.loadStateType == 10105) {
			// 上次更新本地化数据的最后时间
			SharedPreferences sp = activity.getSharedPreferences("news_update_time", Activity.MODE_PRIVATE);
			long lDatetime = sp.getLong(NewsActivity.class.getName(), 0);
			// Only a pull refresh sends the last saved refresh time; other loads send an empty
			// string.
			curtimeString = lDatetime + "";
		}
		
		type = activity.type;
		
		boolean isCGDT = true;
		if (type.equals("cgdt")) {
			isCGDT = true;
		} else {
			isCGDT = false;
		}
		
		
		try {
			// 调用web服务
			if (isCGDT) {
				type = "1";
			} else {
				type = "2";
			}
			 
			webservice service = new webservice(activity);
			// Parameter names and values are matched by index, and _pageCount is always 7.
			boolean isTrue = service.callFromweb(
					"getNewsnotesList",
					new String[] { "_pageNum", "_pageCount", "curtimeString",
							"firstTime", "type", "newstypes" },
					new String[] { pageNum + "", pageCount + "", curtimeString,
							activity.firstTime, type , activity.newstypes});
			
			if (isTrue) {
				String xml = service.getXmlString();
				// 解析json
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Ssp_newsnotes>>() {
				}.getType();
				List<Ssp_newsnotes> otherList = gson.fromJson(xml, listType);
				// Gson returns null for an empty reply, which is treated as an empty page.
				if (otherList == null) {
					otherList = new ArrayList<Ssp_newsnotes>();
				}
				// 如果在刷新状态
				if (activity.loadStateType == 10105) {
					resultStateValue = 10101;
					if (otherList.size() > 0) {
						// Refresh rows go to the front of the list and leave loadmoreCount
						// unchanged.
						activity.receiveInfoList.addAll(0, otherList);
					}
					activity.newUpdateCount = otherList.size();
				} else {
					// A first load or a new filter (10104) replaces the list, even with an empty
					// page; a load-more page (10106) is added after the news already shown.
					if (activity.loadStateType == 10104) {
						activity.receiveInfoList.clear();
					}
					if (otherList.size() == 0) {
						resultStateValue = 10107;
					}
					if (otherList.size() > 0) {
						// 如果是在初始状态
						if (activity.loadStateType == 10104) {
							// The first row's createtime becomes firstTime, which is sent with
							// every later request.
							activity.firstTime = otherList.get(0).getCreatetime() + "";
						}
						resultStateValue = 1001;
						activity.loadmoreCount = otherList.size();
						activity.receiveInfoList.addAll(otherList);
					}
				}
			} else {
				resultStateValue = 10103;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStateValue = 10103;
		}
	}
}
