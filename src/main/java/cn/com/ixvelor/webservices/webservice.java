/*
 * Posts form-encoded parameters to the configured base address followed by the method name. It
 * keeps the reply body for getXmlString and a failure message for toString. Each callFromweb call
 * overwrites both, so read them before the next call on the same instance.
 */
package cn.com.ixvelor.webservices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 调用服务端接口：以表单方式把参数提交到 webservice_url + 方法名，取回应答文本。
 */
public class webservice {
	private final String serviceUrl;
	private String xmlString;
	private String error = "";

	public webservice(Context context) {
		serviceUrl = context.getString(R.string.webservice_url);
	}

	/**
	 * 调用方法 method，names 与 values 一一对应。应答 200 时返回 true，应答正文由 getXmlString 取得。
	 */
	public boolean callFromweb(String method, String[] names, String[] values) {
		xmlString = null;
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					form.append('&');
				}
				// A name with no matching value, or with a null value, is sent empty, and values
				// beyond the last name are ignored. For example, names {a,b} with values {x} send
				// "a=x&b=".
				String value = i < values.length && values[i] != null ? values[i] : "";
				form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(serviceUrl + method).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// On any status other than 200 the body is not read, and getXmlString stays null from
			// the reset above.
			if (code != HttpURLConnection.HTTP_OK) {
				error = method + ": HTTP " + code;
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			xmlString = new String(body.toByteArray(), "UTF-8");
			error = "";
			return true;
		} catch (Exception e) {
			error = method + ": " + e;
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getXmlString() {
		return xmlString;
	}

	@Override
	public String toString() {
		return error;
	}
}
