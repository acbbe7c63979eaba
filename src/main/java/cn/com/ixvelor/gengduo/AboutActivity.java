/*
 * Shows the about screen: a custom title bar with its menu button and progress spinner hidden, and
 * the installed version from GetSoftVersion shown after "软件版本V". The title bar's back area and the
 * hardware back key both close the screen with a left-to-right slide.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

public class AboutActivity extends BaseActivity {

	private LinearLayout llBack;
	private ImageButton imbMenu;
	private TextView txtTitle;
	private TextView txtVersion;
	private ProgressBar progressBar;

	private String version;

	private AboutActivity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 该Activity需要自己自定义Title
		setContentView(R.layout.about_view);
		// requestWindowFeature has to come before setContentView, and the title layout can only be
		// set after it; changing this order stops the custom title from being applied.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		initUI();
	}

	private void initUI() {

		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		txtTitle.setText(R.string.setting_about_title);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		progressBar.setVisibility(View.GONE);

		txtVersion = (TextView) findViewById(R.id.txt_version);

		GetSoftVersion gSoftVersion = new GetSoftVersion(context);
		version = gSoftVersion.getVersion();

		txtVersion.setText("软件版本V" + version);
	}

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true after finishing; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
