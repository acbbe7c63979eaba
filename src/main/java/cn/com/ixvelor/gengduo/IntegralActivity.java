/*
 * Shows the signed-in user's points history as a paged list fetched from the "getIntegralList" web
 * service call. Each fetch runs on a new background thread. That thread parses the JSON reply with
 * Gson, appends the page to receiveInfoList and posts a load_state code to the main-thread
 * handler. The handler copies the records gathered so far into the adapter, which adds a trailing
 * load-more row once at least maxcount records are shown. Tapping that row bumps pageNum and
 * starts the next fetch, so pages pile up in order. An empty first page or any failed fetch closes
 * the screen with a toast.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.gengduo.data.Ssp_integral;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntegralActivity extends BaseActivity{
	private IntegralActivity context = this;
	private ListView listView;
	private LinearLayout llBack;
	private TextView txtTitle;
	private ImageButton imbMenu;
	private LayoutInflater inflater;
	private ProgressBar progressBar;
	/**
	 * Page size sent as _pageCount, and also the threshold for showing the load-more row and for
	 * deciding that paging has ended.
	 */
	private int maxcount = 20;
	/**
	 * Written on the worker thread just before the message is posted; the handler reads the copy
	 * carried in the message, not this field.
	 */
	private int loadState;
	private Thread localThread;
	private IntegralAdapter adapter;
	private Reportuser loginUser;
	/**
	 * Every page fetched so far, in page order; the worker thread appends to it and the adapter
	 * reads it only through forSafeNotifyDataSetChanged.
	 */
	private List<Ssp_integral> receiveInfoList = new ArrayList<Ssp_integral>();
	private String firstTime = "";
	private int pageNum=1;
	/**
	 * Size of the most recently fetched page, compared with maxcount to tell whether another page
	 * can exist.
	 */
	private int loadmoreCount = 0;
	/**
	 * True from a load-more tap until the next successful fetch; it drives the spinner in the
	 * footer row and makes repeat taps do nothing.
	 */
	private boolean isLoadingmore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView and the title layout
        // set after it, or the title-bar views looked up in initUI would not exist.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.integral_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		initUI();
		beginLoadData();
	}

	private void initUI(){
	   	txtTitle = (TextView) this.findViewById(R.id.set_titleTextView);
	   	llBack = (LinearLayout) this.findViewById(R.id.lefttitlebar);
	   	imbMenu = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.setting_integral_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		imbMenu.setOnClickListener(btnShowClickListener);
		
		progressBar = (ProgressBar) this.findViewById(R.id.refresh_title_progressbar);
		listView = (ListView) this.findViewById(R.id.main_listView);
		adapter = new IntegralAdapter();
		listView.setAdapter(adapter);
		inflater = LayoutInflater.from(context);
		// The user id from here is sent with every page request; if no login user is set, the
		// worker's dereference throws, and the catch turns that into state 10103.
		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
	}


	private OnClickListener btnBackClickListener = new OnClickListener() {
		public void onClick(View v) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	private OnClickListener btnShowClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent integralex = new Intent(IntegralActivity.this,IntegralExchangActivity.class);
			startActivity(integralex);
		}
	};
	
	/**
	 * Any earlier worker is interrupted and dropped before a new one starts, so localThread always
	 * refers to the latest fetch; the progress bar stays visible until the handler receives a
	 * result.
	 */
	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		if (localThread != null) {
			Thread thread = localThread;
			localThread = null;
			thread.interrupt();
		}
		localThread = new Thread(runnable);
		localThread.start();
	}

	// load_state: 1001 加载成功, 10103 加载失败
	private Runnable runnable = new Runnable() {
		public void run() {
			webservice wfs = new webservice(context);
			try {
				// The reply is read with getXmlString but parsed below as a JSON array of
				// Ssp_integral.
				boolean flag=wfs.callFromweb("getIntegralList", new String[] { "_pageNum", "_pageCount", "userid", "firstTime" }, new String[] { String.valueOf(pageNum), String.valueOf(maxcount),loginUser.getId(), firstTime });
				if(flag){
				
					String resultXml = wfs.getXmlString();
					Gson gson = new Gson();
					List<Ssp_integral> list = gson.fromJson(resultXml, new TypeToken<List<Ssp_integral>>() {}.getType());
					// A null parse, such as from an empty reply, counts as a page of zero records
					// rather than an error.
					if (list == null) list = new ArrayList<Ssp_integral>();
					loadmoreCount=list.size();
					loadState = 1001;
					// Pages are appended, not replaced, so page 2 follows page 1 in the list.
					receiveInfoList.addAll(list);
					
				}else{
					loadState=10103;
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadState = 10103;
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", loadState);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			Bundle data = msg.getData();
			int state = data.getInt("load_state");
			switch (state) {
			case 1001:
				// Cleared before the adapter refresh so the footer row is redrawn with its idle
				// text.
				isLoadingmore = false;
				// Only the first page can reach this with no records; once earlier pages are held,
				// an empty later page just reports 0 loaded.
				if (receiveInfoList == null || receiveInfoList.size() == 0) {
					Toast.makeText(context, "当前暂无积分记录", Toast.LENGTH_LONG).show();
					context.finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else {
					adapter.forSafeNotifyDataSetChanged();
					String toastStr = "加载了" + loadmoreCount + "条积分记录";
					Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				}
				break;
			case 10103:
				Toast.makeText(context, "数据加载错误!", Toast.LENGTH_LONG).show();
				context.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			}
		}
	};

	/**
	 * Keeps its own copy of the records in allData, so the list sees changes only when
	 * forSafeNotifyDataSetChanged runs on the main thread.
	 */
	private class IntegralAdapter extends BaseAdapter {
		private List<Ssp_integral> allData = new ArrayList<Ssp_integral>();
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The position one past the last record is the footer row, which getCount adds only
			// when there are at least maxcount records.
			if (allData.size() == position) {
				view = inflater.inflate(R.layout.item_loadmore_view, null);
				RelativeLayout rlLoadMore = (RelativeLayout) view.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
				TextView txtLoadMore = (TextView) view.findViewById(R.id.item_loadmore_textView);
				if (!isLoadingmore) {
					rlLoadMore.setVisibility(View.GONE);
					txtLoadMore.setText(R.string.item_loadmore);
				} else {
					rlLoadMore.setVisibility(View.VISIBLE);
					txtLoadMore.setText(R.string.doing_update);
				}
				view.setOnClickListener(loadMoreClickListener);
			} else {
				view = inflater.inflate(R.layout.integral_item_view, null);
				TextView txtType = (TextView) view.findViewById(R.id.integral_item_type);
				TextView txtScore = (TextView) view.findViewById(R.id.integral_item_score);
				TextView txtCreatetime = (TextView) view.findViewById(R.id.integral_item_createtime);
				TextView txtReason = (TextView) view.findViewById(R.id.integral_item_reason);
				LinearLayout reLinearLayout = (LinearLayout) view.findViewById(R.id.scorereason);
				
					Ssp_integral item = allData.get(position);
					// Types 5 and 7 also reveal the reason row with the advice text; any other
					// type code leaves the type label as laid out.
					if(item.getType().equals("1"))
					{
						txtType.setText("上报");
					}else if(item.getType().equals("2"))
					{
						txtType.setText("每日一题");
					}else if(item.getType().equals("3"))
					{
						txtType.setText("立案");
					}else if(item.getType().equals("5"))
					{
						txtType.setText("积分赠送");
						reLinearLayout.setVisibility(View.VISIBLE);
						txtReason.setText("赠送说明:"+item.getAdvice());
					}else if(item.getType().equals("7"))
					{
						txtType.setText("积分兑换");
						reLinearLayout.setVisibility(View.VISIBLE);
						txtReason.setText("兑换说明:"+item.getAdvice());
					}
					txtScore.setText(item.getScore()+"");
					// createtime is taken as epoch milliseconds and formatted in the device's
					// default time zone.
					String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getCreatetime()));
					txtCreatetime.setText(createtime);
				}
			return view;
		}
		
		public void forSafeNotifyDataSetChanged() {
			allData.clear();
			allData.addAll(receiveInfoList);
			notifyDataSetChanged();
		}

		public int getCount() {
			// With maxcount 20, 12 records give 12 rows and no footer, and 20 give 21 rows. After
			// a second page of 15, the 35 records give 36 rows, and tapping that footer reports
			// the end because the last page held 15.
			if (allData.size() < maxcount) return allData.size();
			else return allData.size() + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	}
	
	private OnClickListener loadMoreClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A page shorter than maxcount means the server has run out of records. For example, a
			// last page of 7 with maxcount 20 stops paging. A tap while a page is loading does nothing.
			if (loadmoreCount < maxcount) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else if (!isLoadingmore) {
				// Set and redrawn before the fetch starts, so the footer shows its spinner while
				// the page loads.
				isLoadingmore = true;
				adapter.forSafeNotifyDataSetChanged();
				pageNum++;
				beginLoadData();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen closes with the same slide-out animation as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
