/*
 * Shows a pull-to-refresh list of early-warning records that can be filtered by type, paged with a
 * footer row, and opened into a detail screen. Every fetch goes through beginUpdateData, which
 * runs the one EarlyWarningRunnable on a fresh thread after the caller has set pageNum,
 * loadStateType and newstypes. The runnable and EarlyWarningHandler are both built with this
 * activity. The first load and a type change use loadStateType 10104, pull-down uses 10105 and
 * load-more uses 10106. Only load-more keeps the page count going up; the other paths reset
 * pageNum to 1.
 */
package cn.com.ixvelor.yjxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.view.GetPopWindow;
import cn.com.ixvelor.view.MoreInfoListAdapter;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;
import cn.com.ixvelor.yjxx.detail.EarlyWarningDetailActivity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class EarlyWarningActivity extends BaseActivity implements
		PullDownView.onPullDownViewUpdateListener {
	// 上下文对象
	private EarlyWarningActivity context = this;
	private Button btn_type;
	protected PullDownView pullDownView;
	protected ListView listView;
	// 数据列表的适配器
	protected EarlyWarningAdapter adapter;
	// 要展示的数据
	protected List<Ssp_earlywarning> receiveInfoList = new ArrayList<Ssp_earlywarning>();
	/**
	 * Gates paging: while this is under 7, the footer and footer-row clicks only show a toast and
	 * fetch nothing.
	 */
	protected int loadmoreCount = 0;
	protected int newUpdateCount = 0;
	// 要加载数据的页数
	protected int pageNum = 1;

	protected boolean isLoadingmore = false;
	// 当前的加载类型
	protected int loadStateType;

	public View footview;
	public RelativeLayout rlLoadMore;
	public TextView txtLoadMore;
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbCancleFocus;

	/**
	 * One runnable instance is shared by every update thread that beginUpdateData creates.
	 */
	private EarlyWarningRunnable runnable = new EarlyWarningRunnable(this);
	protected EarlyWarningHandler handler = new EarlyWarningHandler(this);

	/**
	 * 更新数据的线程
	 */
	private Thread updateThread = null;

	PopupWindow moreListPopWin;
	private View moreContentView;
	int screenHeight, screenWidth;
	public String firstTime = "";
	public String newstypes;
	/**
	 * The order of these labels matches the positions that the popup's item listener maps to
	 * newstypes "0" to "4".
	 */
	String[] txtInfos = new String[] { "全部", "紧急预警", "天气预报", "天气预警", "其他预警" };

	/**
	 * 点击加载更多
	 */
	private View.OnClickListener footViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Load-more increments pageNum and keeps the current filter, so it fetches the next
			// page of the same type.
			if (loadmoreCount < 7) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 加载更多的数据
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				// The adapter is refreshed before the fetch so it re-copies receiveInfoList while
				// the footer shows its loading state.
				adapter.forSafeNotifyDataSetChanged();
				loadStateType = 10106;
				pageNum++;
				beginUpdateData();
			}
		}
	};
	// 单击返回时的事件
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 销毁Activity
			EarlyWarningActivity.this.finish();
		}
	};
	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 弹出对话框提醒用户
			SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
			// Cancelling only closes the dialog. Confirming writes false for the key
			// "main_menu_number:" plus MainAcitivity.text[7] in the "main_menu_is_show"
			// preferences and then closes this screen.
			alertDialog
					.setTitleText(" 确定移除该功能模块吗？ ")
					.setContentText(null)
					.setCancelText(" 取  消 ")
					.setConfirmText(" 确  定 ")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									// 取消关注
									SharedPreferences sp = getSharedPreferences(
											"main_menu_is_show", MODE_PRIVATE);
									// commit() writes synchronously, so the flag is saved before
									// finish() runs.
									sp.edit()
											.putBoolean(
													"main_menu_number:"
															+ MainAcitivity.text[7],
													false).commit();
									// 销毁
									EarlyWarningActivity.this.finish();
								}
							}).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title bar is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_view);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initUI();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		moreContentView = LayoutInflater.from(this).inflate(
				R.layout.more_info_list_popwin_layout, null);
		ListView moreInfoList = (ListView) moreContentView
				.findViewById(R.id.moreInfoList);
		// The popup is two thirds of the screen in each direction.
		moreListPopWin = GetPopWindow.createPopWin(moreContentView,
				(screenWidth * 2 / 3), (screenHeight * 2 / 3));
		MoreInfoListAdapter moreInfoAdapter = new MoreInfoListAdapter(this,
				txtInfos);
		moreInfoList.setAdapter(moreInfoAdapter);
		moreInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int position, long arg3) {
				// Position 4, or any higher position, falls through to type "4".
				if (position == 0) {
					newstypes = "0";
					btn_type.setText("全部");
				} else if (position == 1) {
					newstypes = "1";
					btn_type.setText("紧急预警");
				} else if (position == 2) {
					newstypes = "2";
					btn_type.setText("天气预报");
				} else if (position == 3) {
					newstypes = "3";
					btn_type.setText("天气预警");
				} else {
					newstypes = "4";
					btn_type.setText("其他预警");
				}
				// A new type starts at page 1, as a first load does.
				pageNum = 1;
				loadStateType = 10104;
				beginUpdateData();
				moreListPopWin.dismiss();
			}
		});
		btn_type = (Button) findViewById(R.id.btn_type);
		btn_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Subtracting a third of the screen width from half the button width centres the
				// popup under the button. For example, with a 1080 px screen and a 300 px button,
				// the offset is 150 - 360 = -210, so the 720 px popup's middle lands at -210 + 360
				// = 150, which is the button's centre.
				moreListPopWin.showAsDropDown(btn_type, btn_type.getWidth() / 2
						- screenWidth / 3, 5);
			}
		});
		// The first fetch uses type "0", the same as the popup's first entry, "全部".
		newstypes = "0";
		beginUpdateData();
	}

	/**
	 * 初始化UI界面
	 */
	private void initUI() {
		// 标题控件
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		// 标题左侧布局
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);

		// 设置标题
		txtTitle.setText(R.string.yjxx_title);
		// 主界面没有预警信息的入口，隐藏取消关注按钮
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setVisibility(View.GONE);
		// 设置监听
		llBack.setOnClickListener(btnBackClickListener);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);

		pullDownView = (PullDownView) findViewById(R.id.main_pullDownView);
		listView = (ListView) findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(context);
		SharedPreferences sp = getSharedPreferences("earlywarning_update_time",
				Context.MODE_PRIVATE);
		// A stored value of 0 means no time has been saved under this class name, so the header
		// shows the current time instead.
		long lDatetime = sp.getLong(EarlyWarningActivity.class.getName(), 0);
		Date lastUpdateDate;
		if (0 == lDatetime) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}
		footview = LayoutInflater.from(context).inflate(
				R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview
				.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview
				.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter because older Android versions throw if a footer
		// is added after the adapter is set.
		listView.addFooterView(footview);
		pullDownView.setUpdateDate(lastUpdateDate);
		adapter = new EarlyWarningAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClickListener);
		pullDownView.setPulldownBeginLoading();
		// Marks the initial load, which onCreate starts after initUI returns.
		loadStateType = 10104;
	}

	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The footer row sits right after the last record, so a position equal to the list
			// size means the footer was tapped.
			if (position == receiveInfoList.size()) {
				// 加载更多的数据
				if (loadmoreCount < 7) {
					Toast.makeText(context, "已经加载完毕，没有更多数据",
							Toast.LENGTH_SHORT).show();
				} else {
					isLoadingmore = true;
					adapter.forSafeNotifyDataSetChanged();
					loadStateType = 10106;
					pageNum++;
					beginUpdateData();
				}
			} else {
				// 打开详情页
				Intent intent = new Intent(context,
						EarlyWarningDetailActivity.class);
				// The detail screen receives only the record id; the row is looked up in
				// receiveInfoList, not through the adapter, whose getItem returns null.
				intent.putExtra("id",
						context.receiveInfoList.get(position).getId());
				startActivity(intent);
			}
		}
	};

	private void beginUpdateData() {// 开始更新
		// The old thread is detached and interrupted, but an interrupt does not stop a thread by
		// itself, so it may still finish its run alongside the new one.
		if (updateThread != null) {
			Thread tempThread = updateThread;
			updateThread = null;
			tempThread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	@Override
	public void onPullDownViewUpdate() {
		// A pull-down reloads page 1 of the current newstypes.
		loadStateType = 10105;
		pageNum = 1;
		beginUpdateData();
	}
}
