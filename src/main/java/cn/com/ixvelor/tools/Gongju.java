/*
 * Mostly static helpers for dialling, network checks, date formatting and conversion, JSON
 * parsing, unique names and HTTP downloads. The network checks share activeNetwork. The two
 * downloads share open, which sends a GET with a 10-second connect timeout and a 30-second read
 * timeout and returns null unless the status is 200. The date helpers create a new
 * SimpleDateFormat on each call, using the default time zone.
 */
package cn.com.ixvelor.tools;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * 工具类：时间格式、网络、拨号、下载等。
 */
public class Gongju {
	/**
	 * Last timestamp handed out by file_name, read and written only under the class lock.
	 */
	private static long lastName = 0;

	/** 拨打电话 number，并提示 toastText。 */
	public static void callTel(Context context, String number, String toastText) {
		// Places the call directly when CALL_PHONE is granted; otherwise it opens the dialer with
		// the number filled in.
		String action = context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		Intent intent = new Intent(action, Uri.parse("tel:" + number));
		// Required when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}

	public static boolean isConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络的接入点名称（小写），无网络时为空串。 */
	public static String netType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		// Prefers the network's extra info and falls back to the type name; the result is
		// lowercased so callers can compare it without regard to case.
		String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return name == null ? "" : name.toLowerCase();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 系统日期，yyyy-MM-dd。 */
	public static String getSystemtime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 系统时间，yyyy-MM-dd HH:mm:ss。 */
	public static String GetSystime() {
		return getDateTimeByLong(System.currentTimeMillis());
	}

	public static <T> T JsonToBean(String json, Class<T> cls) {
		try {
			// Any parse error, including malformed JSON, returns null instead of throwing.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 以时间生成的唯一名称，用作记录编号和文件名。 */
	public static synchronized String file_name() {
		// Keeps the values strictly increasing: two calls in the same millisecond T get T and T+1,
		// so names stay distinct even if the clock stalls or steps back.
		long now = Math.max(System.currentTimeMillis(), lastName + 1);
		lastName = now;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(now));
	}

	/** 时间文本（毫秒数或 yyyy-MM-dd HH:mm:ss）转为毫秒数文本。 */
	public static String stringtoLong(String time) {
		try {
			// Numeric input comes back normalized, so "007" becomes "7". Other input is parsed as
			// yyyy-MM-dd HH:mm:ss, and if that also fails the input is returned unchanged.
			return String.valueOf(Long.parseLong(time));
		} catch (NumberFormatException e) {
			try {
				return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
			} catch (Exception e1) {
				return time;
			}
		}
	}

	public static String longtoString(long time) {
		return getDateTimeByLong(time);
	}

	public static String longtoString(String time) {
		// Throws NumberFormatException on non-numeric text.
		return getDateTimeByLong(Long.parseLong(time));
	}

	public static String getDateByLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String getDateTimeByLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 从服务器取图片，失败时返回 null。 */
	public static Bitmap getBitmapFromServer(String url) {
		try {
			HttpURLConnection conn = open(url);
			if (conn == null) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 下载 url 到 dir + fileName：-1 出错，0 下载成功，1 文件已存在。
	 */
	public int downFile(String url, String dir, String fileName) {
		FileUtil fileUtil = new FileUtil();
		// An existing file returns 1 without any network request.
		if (fileUtil.isFileExist(dir + fileName)) {
			return 1;
		}
		try {
			HttpURLConnection conn = open(url);
			if (conn == null) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			File file = fileUtil.write2SDFromInput(dir, fileName, in);
			in.close();
			conn.disconnect();
			// A missing or empty result file counts as a failure.
			return file == null || file.length() == 0 ? -1 : 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** 以 GET 打开 url，应答不是 200 时返回 null。 */
	private static HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// getResponseCode sends the request, so connection errors come out here as IOException.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn;
	}
}
