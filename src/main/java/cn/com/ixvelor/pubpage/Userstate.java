/*
 * Asks a web service in the background whether the logged-in user has been closed remotely, and
 * reports the answer to a UserInterface. showIsClose stores the callback and starts a thread that
 * calls getUserState with the phone number saved under calltel in the login_user_info preferences.
 * The worker turns the reply into a Bundle flag and posts it to mHandler. The handler then calls
 * getUserdate with the flag, the close reason and the from value. If the web call fails, no
 * message is posted and the callback is not called.
 */
package cn.com.ixvelor.pubpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.ixvelor.interfacepage.UserInterface;
import cn.com.ixvelor.webservices.webservice;

public class Userstate {

	/**
	 * 用户被关闭的原因
	 * */
	private String closereason = "";
	private String from = "";

	private Context mContext;
	private SharedPreferences sPreferences;

	private UserInterface userInterface;

	public Userstate(Context mContext, String from) {
		this.from = from;
		this.mContext = mContext;
		// An empty string is sent as the phone number when calltel was never saved.
		sPreferences = mContext.getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
		
	}

	// 用户登录后需要判断是否被远程关闭
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only a true close flag passes closereason; otherwise an empty reason goes out.
			if (bundle.getBoolean("close")) {
				userInterface.getUserdate(true, closereason, from);
			} else {
				userInterface.getUserdate(false, "", from);
			}
		}

	};

	private Runnable getUserRunnable = new Runnable() {

		@Override
		public void run() {
			webservice web = new webservice(mContext);
			boolean result = web.callFromweb("getUserState", new String[] {
					"telphone" }, new String[] {
							sPreferences.getString("calltel", "") });

			if (result) {
				String xmlString = web.getXmlString();
				Message message = mHandler.obtainMessage();
				// 消息不为空时，用消息传值传过去，方便用户判断
				Bundle blBundle = new Bundle();
				// Any reply containing CLOSE_USER anywhere counts as closed, not only one that
				// starts with it.
				if (xmlString.contains("CLOSE_USER")) {
					blBundle.putBoolean("close", true);
					// Keeps the text after the first colon, so CLOSE_USER:abc gives abc; with no
					// colon, indexOf is -1 and the whole reply is kept.
					closereason = xmlString.substring(
							xmlString.indexOf(":") + 1, xmlString.length());
				} else {
					blBundle.putBoolean("close", false);
				}
				message.setData(blBundle);
				mHandler.sendMessage(message);
			}
		}
	};

	public String getClosereason() {
		return closereason;
	}

	public void setClosereason(String closereason) {
		this.closereason = closereason;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void showIsClose(UserInterface userInterface) {
		// The callback is stored before the thread starts, so the handler always has a listener
		// when the posted message arrives.
		this.userInterface = userInterface;
		Thread tdThread = new Thread(getUserRunnable);
		tdThread.start();
	}

}
