/*
 * Shows a paged news list with pull-to-refresh, a load-more footer and, for the bmgg type, a
 * category filter in a popup. Every load sets loadStateType and pageNum, then beginUpdateData runs
 * NewsRunnable on a new thread. The runnable reads these fields plus type, firstTime and
 * newstypes, updates receiveInfoList and posts a result to NewsHandler, which refreshes
 * NewsAdapter and the footer. loadStateType 10104 marks a first load or filter change, 10105 a
 * pull refresh and 10106 a load-more, and a page holds seven rows.
 */
package cn.com.ixvelor.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog.OnSweetClickListener;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.news.detail.NewsDetailActivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.view.GetPopWindow;
import cn.com.ixvelor.view.MoreInfoListAdapter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements PullDownView.onPullDownViewUpdateListener {

	private NewsActivity context = this;
	/**
	 * Master list changed by the worker thread; the adapter shows a copy taken by
	 * forSafeNotifyDataSetChanged.
	 */
	protected List<Ssp_newsnotes> receiveInfoList = new ArrayList<Ssp_newsnotes>();
	protected NewsAdapter adapter;
	/**
	 * loadmoreCount is the size of the last non-empty page that was appended and stays 0 until one
	 * arrives; newUpdateCount is the number of rows the last pull refresh added.
	 */
	protected int loadmoreCount = 0, newUpdateCount = 0;
	protected int pageNum = 1;
	
	protected PullDownView pullDownView;
	protected ListView listView;

	// 类型：更新,加载
	protected int loadStateType;
	protected boolean isLoadingmore = false;

	public View footview;
	RelativeLayout rlLoadMore;
	TextView txtLoadMore;

	// 处理线程
	private NewsRunnable runnable = new NewsRunnable(this);
	protected NewsHandler handler = new NewsHandler(this);
	private Thread updateThread = null;

	// 上次更新本地化数据的最后时间
	public String firstTime = "";

	/**
	 * Replaced by the intent's type extra in initUI. bmgg shows the filter row, and NewsRunnable
	 * sends 1 for cgdt and 2 for any other value.
	 */
	protected String type = "cgdt";
	private TextView txtTitle;
	private LinearLayout llBack;
	

	PopupWindow moreListPopWin;
	private View moreContentView;
	private LinearLayout typeline;
	int screenWidth, screenHeight;

	private Button btn_type;

	private ImageButton imbCancleFocus;

	/**
	 * Category code 0 to 4 sent with each request; onCreate sets 0 before the first load.
	 */
	public String newstypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		initUI();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		moreContentView = LayoutInflater.from(this).inflate(R.layout.more_info_list_popwin_layout, null);
		ListView moreInfoList = (ListView) moreContentView.findViewById(R.id.moreInfoList);
		// The popup is two thirds of the screen in each dimension.
		moreListPopWin = GetPopWindow.createPopWin(moreContentView, screenWidth * 2 / 3, screenHeight * 2 / 3);
		MoreInfoListAdapter moreInfoAdapter = new MoreInfoListAdapter(this, txtInfos);
		moreInfoList.setAdapter(moreInfoAdapter);
		moreInfoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow txtInfos: 0 to 3 map to their own code, and any later position
				// falls to 4.
				if(position == 0){
					newstypes = "0" ;
					btn_type.setText("全部");
				}else if(position ==1){
					newstypes = "1" ;
					btn_type.setText("水电气信息");
				}else if(position == 2){
					newstypes = "2" ;
					btn_type.setText("审批信息");
				}else if(position == 3){
					newstypes = "3" ;
					btn_type.setText("失物招领");
				}else{
					newstypes = "4" ;
					btn_type.setText("其它");
				}
				// A new filter starts at page 1, as a first load does, with the footer back.
				pageNum = 1;
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footview);
				}
				loadStateType = 10104;
				NewsActivity.this.beginUpdateData();
				moreListPopWin.dismiss();
			}
		});
		newstypes = "0";
		// initUI has already set loadStateType to 10104 and pageNum is still 1, so this is the
		// first-page load.
		beginUpdateData();

	}

	private void initUI() {
		type = getIntent().getStringExtra("type");
		txtTitle = ((TextView) findViewById(R.id.set_titleTextView));
		llBack = ((LinearLayout) findViewById(R.id.lefttitlebar));
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		typeline = (LinearLayout) findViewById(R.id.typeline);
		if (type.equals("bmgg")){
			txtTitle.setText(R.string.bmgg_title);
			typeline.setVisibility(View.VISIBLE);
		}else{
			txtTitle.setText(R.string.cgdt_title);
			typeline.setVisibility(View.GONE);
		}
			
		llBack.setOnClickListener(btnBackClickListener);
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setVisibility(View.GONE);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);
		btn_type = (Button) findViewById(R.id.btn_type);
		btn_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The x offset centres the popup under the button. With screenWidth 1080 the popup
				// is 720 wide, and a 200-wide button gives 100 - 360 = -260, which puts the
				// popup's middle at -260 + 360 = 100, the button's middle.
				moreListPopWin.showAsDropDown(btn_type,
						btn_type.getWidth() / 2 - screenWidth / 3, 5);
			}
		});
		// 下拉组件
		pullDownView = ((PullDownView) findViewById(R.id.main_pullDownView));
		listView = ((ListView) findViewById(R.id.main_listView));
		pullDownView.setUpdateHandle(context);

		// 上次更新的时间
		SharedPreferences sp = getSharedPreferences("news_update_time", MODE_PRIVATE);
		// A value of 0 means no refresh time has been saved yet, so the current time is shown
		// instead.
		long lDatetime = sp.getLong(NewsActivity.class.getName(), 0);
		Date lastUpdateDate;
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}
		
		footview = LayoutInflater.from(context).inflate(R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview
				.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview.findViewById(R.id.item_loadmore_textView);
		
		footview.setOnClickListener(footViewClickListener);
		// The footer follows the last item, so its list position equals receiveInfoList.size(),
		// which listViewItemClickListener relies on.
		listView.addFooterView(footview);
		pullDownView.setUpdateDate(lastUpdateDate);

		adapter = new NewsAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(listViewItemClickListener);

		pullDownView.setPulldownBeginLoading();
		// 初始加载
		loadStateType = 10104;

	}

	String[] txtInfos = {"全部","水电气信息","审批信息","失物招领","其它"}; 
	/**
	 * 启动异步线程，刷新或添加数据
	 */
	private void beginUpdateData() {
		// The old thread is interrupted and forgotten, and a new thread runs the same runnable
		// instance, so every field the runnable reads must be set before this call.
		if (updateThread != null) {
			Thread thread = updateThread;
			updateThread = null;
			thread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	/**
	 * 返回按钮
	 */
	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NewsActivity.this.finish();
		}
	};
	/***
	 * 加载更多按钮
	 */
	private OnClickListener footViewClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 上次返回不足一页（7条）时说明已无更多数据
			if (loadmoreCount < 7) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT)
						.show();
			} else {
				// isLoadingmore marks the pending request; NewsHandler clears it on success or
				// when an empty page comes back.
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				adapter.forSafeNotifyDataSetChanged();
				// 加载更多
				loadStateType = 10106;
				// pageNum advances before the request, for example from 1 to 2 after the first
				// seven rows.
				pageNum++;
				beginUpdateData();
			}
		}
	};
	private OnClickListener btnCancleFocusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirming only closes this screen, and cancelling only closes the dialog.
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			.setTitleText(" 确定移除该功能模块吗？ ").setContentText(null)
			.setCancelText(" 取  消 ").setConfirmText(" 确  定 ")
			.showCancelButton(true)
			.setCancelClickListener(new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.cancel();
				}
			}).setConfirmClickListener(new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					NewsActivity.this.finish();
				}
			}).show();
		}
	};

	// 更新或添加数据
	@Override
	public void onPullDownViewUpdate() {
		// 下拉刷新
		loadStateType = 10105;
		// A refresh asks for page 1 again; NewsRunnable adds the last saved refresh time to the
		// request and puts the returned rows in front of the list.
		pageNum = 1;
		beginUpdateData();
	}

	/***
	 * 单击listView项处理
	 */
	private OnItemClickListener listViewItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A position equal to the item count is the footer row and is handled like a footer
			// click, without showing the progress row; any other position indexes receiveInfoList.
			if (position == receiveInfoList.size()) {
				if (loadmoreCount < 7) {
					Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT)
							.show();
				} else {
					isLoadingmore = true;
					adapter.forSafeNotifyDataSetChanged();
					loadStateType = 10106;
					pageNum++;
					beginUpdateData();
				}
				
			} else {
				// 跳转到详情界面
				Intent intent = new Intent(context,NewsDetailActivity.class);
				intent.putExtra("id", context.receiveInfoList.get(position).getId());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		}
	};

}
