/*
 * Fetches the daily topic from the server on a worker thread and reports the outcome to the
 * activity's handler. run first calls doReceiveAction, which sets resultStateValue and, on
 * success, fills the activity's nowData and resultimgbitmap, then packs the code under
 * "load_state" into a Message for the UI thread.
 */
package cn.com.ixvelor.mryt;

import android.os.Bundle;
import android.os.Message;

import cn.com.ixvelor.mryt.data.Ssp_Daytopic;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

/**
 * 功能：每日话题runnable
 * 
 */
public class DayTopicRunnable implements Runnable {

	// 上下文
	private DayTopicActivity activity;

	// 返回值
	private int resultStateValue;

	/**
	 * 每日话题初始化
	 * 
	 * @param context
	 */
	public DayTopicRunnable(DayTopicActivity context) {

		this.activity = context;
	}

	@Override
	public void run() {

		// 访问服务端
		this.doReceiveAction();

		// 线程引用Handler 子线程中无法对UI组件进行访问但可以使用Handle对象来实现对UI组件的访问
		Message msg = this.activity.handler.obtainMessage();
		Bundle b = new Bundle();
		// The handler reads the outcome from this key, using the value doReceiveAction set just
		// before.
		b.putInt("load_state", this.resultStateValue);
		msg.setData(b);

		this.activity.handler.sendMessage(msg);
	}

	/**
	 * 功能：访服务端
	 * 
	 */

	private void doReceiveAction() {
		webservice service = new webservice(this.activity);

		// 调用服务端
		boolean resultFlag = service.callFromweb("getDayTopic", new String[] {},	new String[] {});

		// A failed call skips parsing and falls through to the final 10103.
		if (resultFlag) {
			String resultJson = service.getXmlString();
			// "nodata" returns early with 10107 and leaves nowData and the bitmap untouched.
			if ("nodata".equals(resultJson)) {
				resultStateValue = 10107;
				return;
			} else if ("error".equals(resultJson)) {
				resultStateValue = 10103;
			}
			Ssp_Daytopic daytopic = Gongju.JsonToBean(resultJson,	Ssp_Daytopic.class);
			System.out.println("daytopicId========>" + (daytopic == null ? 0 : daytopic.getId()));
			
			if (daytopic != null) {
				this.activity.nowData = daytopic;
				resultStateValue = 1001;

				// 获取服务器路径
				String serverPath = this.activity.getResources().getString(R.string.sspwebservice_serverpath);
				// 有说明图片路径时加载图片
				if (this.activity.nowData.getExplainpath() != null
						&& !this.activity.nowData.getExplainpath().equals("")) {
					this.activity.resultimgbitmap = Gongju
							.getBitmapFromServer(serverPath
									+ this.activity.nowData.getExplainpath());
				} else {
					this.activity.resultimgbitmap = null;
				}
				return;
			}

		}
		// Reached when the call fails or parsing yields null.
		resultStateValue = 10103;
	}
}
