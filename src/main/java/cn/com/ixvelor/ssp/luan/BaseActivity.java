/*
 * Base screen that applies the user's saved theme. It reads the style and theme number from the
 * private "them" preferences into static fields that every screen shares.
 */
package cn.com.ixvelor.ssp.luan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

public class BaseActivity extends Activity {
	public static int THEMEID = -1;
	public static int THEMNUM = -1; // 用户设置的皮肤编号

	public SharedPreferences sPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sPreferences = this.getSharedPreferences("them", MODE_PRIVATE);
		THEMEID = sPreferences.getInt("them_style", R.style.titlebarstyle);
		THEMNUM = sPreferences.getInt("them_number", 0);
		// `setTheme` runs before `super.onCreate` so the theme is in place before any views are
		// built. If nothing is saved, the style falls back to `R.style.titlebarstyle` and the
		// number to 0.
		setTheme(THEMEID);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
