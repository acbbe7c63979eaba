/*
 * Reads the app's versionName from the package manager, and returns an empty string instead of
 * throwing when the lookup fails.
 */
package cn.com.ixvelor.huanying;

import android.content.Context;

/**
 * 取本软件的版本号（versionName）。
 */
public class GetSoftVersion {
	private final Context context;

	public GetSoftVersion(Context context) {
		this.context = context;
	}

	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
