/*
 * Shows a help screen: a custom title bar with the how-to title and a back link, above a WebView
 * that loads an HTML page bundled in the app's assets. initUI finds the views in both the content
 * and the title layouts, sets up the bar, then starts the page load.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

public class CZActivity extends BaseActivity{
	private CZActivity context=this;
	private ImageButton imbMenu;
	private LinearLayout llBack;
	private TextView txtTitle;
	private ProgressBar progressBar;
	private WebView MyWebView;
	static final String mimeType ="text/html";
	static final String encoding ="utf-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be installed after the content is set, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.syshelp_html);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		initUI();
	}
	
	private void initUI(){
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton)findViewById(R.id.set_title_saveButton);
		
		llBack.setOnClickListener(btnBackClickListener);
		txtTitle.setText(R.string.setting_howtodo);
		// The title bar's action button and refresh spinner are not used on this screen, so both
		// are hidden.
		imbMenu.setVisibility(View.GONE);
		
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
		progressBar.setVisibility(View.GONE);
		MyWebView = (WebView)findViewById(R.id.webview);
		localHtml();
	}
	
	/**
	 * Closes the screen and plays a slide-to-the-right exit; overridePendingTransition has to
	 * follow finish to apply to this exit.
	 */
	private View.OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	private void localHtml(){
		try {
			MyWebView.loadUrl("file:///android_asset/test.html");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
