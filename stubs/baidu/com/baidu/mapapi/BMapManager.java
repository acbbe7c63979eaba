// Stand-in for the Baidu map SDK's engine manager: the map engine is not rebuilt here.
// It holds the context; init succeeds at once and calls nothing back.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		return context != null;
	}

	public void destroy() {
	}
}
