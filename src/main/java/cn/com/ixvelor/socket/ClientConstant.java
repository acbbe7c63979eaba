/*
 * Reads the upload host and port from string resources. getPort throws NumberFormatException if
 * the port string is not an integer.
 */
package cn.com.ixvelor.socket;

import android.content.Context;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 附件上传服务器的地址和端口
 */
public class ClientConstant {
	private Context mContext;

	public ClientConstant(Context context) {
		mContext = context;
	}

	public String getServerip() {
		return mContext.getString(R.string.upload_ip);
	}

	public int getPort() {
		return Integer.parseInt(mContext.getString(R.string.upload_port));
	}
}
