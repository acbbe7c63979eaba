/*
 * Shows law books as a shelf and loads them on a background thread. onCreate builds the UI, then
 * beginLoadData starts a thread running PolicyLawsRunnable, which stores the fetched beans in
 * lawListBeans and posts a state message to PolicyLawsHandler. The handler runs on the main
 * thread, since it is created with the activity. It hides the spinner and, on success, has
 * PolicyLawsBookAdapter regroup the beans into rows of three. Tapping a book button or a row
 * passes the chosen LawListBean to PolicyLawsActivity under the "lawlistbean" extra.
 */
package cn.com.ixvelor.zcfg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.zcfg.bean.LawListBean;

import java.util.ArrayList;
import java.util.List;

public class PolicyLawsBook extends BaseActivity {
	/**
	 * Public so PolicyLawsHandler can ask it to rebuild its rows after a load.
	 */
	public PolicyLawsBookAdapter adapter;
	protected ImageButton imbCancleFocus;
	protected ProgressBar refreshProgressBar;
	private PolicyLawsBook context = this;
	private LinearLayout llBack;
	private TextView txtTitle;
	/**
	 * The loader thread replaces this whole list. It starts empty, so row taps before loading
	 * finishes open nothing.
	 */
	public List<LawListBean> lawListBeans = new ArrayList<LawListBean>();
	protected ListView listView;
	/**
	 * Keeps the current loader so that a later call to beginLoadData can interrupt it before
	 * starting a new one.
	 */
	private Thread updateThread = null;
	/**
	 * Both are built while the activity is constructed and share this instance, so they read and
	 * write its fields directly.
	 */
	private PolicyLawsRunnable runnable = new PolicyLawsRunnable(this);
	protected PolicyLawsHandler handler = new PolicyLawsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lawsbook);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initUI();
		beginLoadData();
	}

	// 定义titlebar上面的返回按钮的响应事件
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 定义titlebar上面的移除按钮的响应事件
	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(" 确定移除该功能模块吗？ ").setContentText(null)
					.setCancelText(" 取  消 ").setConfirmText(" 确  定 ")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							// Stores false in the "main_menu_is_show" preferences under
							// "main_menu_number:" plus MainAcitivity.text[8], then closes the
							// screen. commit writes synchronously, so the value is saved before
							// finish runs.
							SharedPreferences sp = getSharedPreferences(
									"main_menu_is_show", MODE_PRIVATE);
							sp.edit()
									.putBoolean(
											"main_menu_number:"
													+ MainAcitivity.text[8],
											false).commit();
							finish();
						}
					}).show();
		}
	};

	// 初始化界面控件
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.zcfg_title);
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		// Hidden: this screen has no entry in the main grid to remove.
		imbCancleFocus.setVisibility(View.GONE);
		llBack.setOnClickListener(btnBackClickListener);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);
		listView = (ListView) findViewById(R.id.main_listView);
		adapter = new PolicyLawsBookAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClickListener);
	}

	public void openLawsActivity(LawListBean lawListBean) {
		// A null bean is ignored, so PolicyLawsActivity is never started without the extra it
		// reads in onCreate.
		if (lawListBean != null) {
			Intent itIntent = new Intent(this, PolicyLawsActivity.class);
			Bundle blBundle = new Bundle();
			blBundle.putSerializable("lawlistbean", lawListBean);
			itIntent.putExtras(blBundle);
			startActivity(itIntent);
		}
	}

	// 开始加载数据
	private void beginLoadData() {
		imbCancleFocus.setVisibility(View.GONE);
		refreshProgressBar.setVisibility(View.VISIBLE);

		// Any earlier loader is dropped and interrupted before the new thread starts. Both threads
		// run the same runnable instance.
		if (updateThread != null) {
			Thread t = updateThread;
			updateThread = null;
			t.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	// 获取listview每个条目根据position的事件监听
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each row holds up to three beans, so a row opens its first book; a padding row opens nothing.
			LawListBean lawbean = position * 3 < lawListBeans.size() ? lawListBeans.get(position * 3) : null;
			if (lawbean != null) {
				Intent itIntent = new Intent(PolicyLawsBook.this,
						PolicyLawsActivity.class);
				Bundle blBundle = new Bundle();
				blBundle.putSerializable("lawlistbean", lawbean);
				itIntent.putExtras(blBundle);
				startActivity(itIntent);
			}
		}
	};

}
