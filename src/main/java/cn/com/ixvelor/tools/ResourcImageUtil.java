/*
 * Looks up a drawable's resource id by name at run time, within the app's own package, through
 * Resources.getIdentifier.
 */
package cn.com.ixvelor.tools;

import android.content.Context;

/**
 * 按名称取图片资源的编号。
 */
public class ResourcImageUtil {
	private final Context context;

	public ResourcImageUtil(Context context) {
		this.context = context;
	}

	/** 名为 name 的 drawable 的资源编号，没有时为 0。 */
	public int getResource(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
