/*
 * Loads a list of named hotline numbers from a web service on a worker thread, shows them in a
 * list, and lets the user dial any entry or mark one as the stored hotline. Startup runs onCreate,
 * then initUI, beginLoadData and initGridData, which starts the getData runnable. getData parses
 * the reply, fills gridData, and posts a state code to mhHandler. On the UI thread, mhHandler
 * hides the progress bar and either attaches the adapter or shows a toast. The "hotline" key in
 * the "login_user_info" preferences is read by initGridData and the adapter, and written by each
 * row's focus button.
 */
package cn.com.ixvelor.gengduo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.gengduo.data.HotLineGridInfo;
import cn.com.ixvelor.gengduo.data.Ssp_Workhotline;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog.OnSweetClickListener;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MoreHotLineActivity extends BaseActivity {

	/**
	 * The same instance as this; it is used to build the inflater and is passed to Gongju.callTel.
	 */
	private MoreHotLineActivity context = MoreHotLineActivity.this;

	private TextView txtTitle;

	private ImageButton imbMenu;

	private LinearLayout llBack;
	private LayoutInflater inflater;
	private ListView listView;
	private MenuListAdapter adapter;
	private ProgressBar progressBar;
	private Thread localThread;
	/**
	 * Cleared before each load and filled only by getData; the adapter and item click listener
	 * index into it by list position.
	 */
	private List<HotLineGridInfo> gridData = new ArrayList<HotLineGridInfo>();
	private boolean[] isShow = new boolean[9];
	private String myhotline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// initUI must run first, because beginLoadData uses the progressBar that initUI looks up.
		initUI();
		beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText("热线列表");
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE); // 不需要编辑按钮，直接隐藏
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		listView = (ListView) findViewById(R.id.main_listView);
		inflater = LayoutInflater.from(context);
	}

	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		initGridData();
	}

	/**
	 * 初始化菜单数据
	 * */
	private void initGridData() {
		gridData.clear();
		SharedPreferences preferenceNum = getSharedPreferences("login_user_info",
				MODE_PRIVATE);
		// Falls back to "96310" when no hotline has been stored yet.
		myhotline = preferenceNum.getString("hotline", "96310");
		// The web call runs off the main thread; its outcome returns only as a state message to
		// mhHandler.
		Thread td = new Thread(getData);
		td.start();
	}

	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);// 跳转动画设置
		}
	};

	private class MenuListAdapter extends BaseAdapter {

		public MenuListAdapter(MoreHotLineActivity hotLineActivity) {
			this.hotLineActivity = hotLineActivity;
		}

		private MoreHotLineActivity hotLineActivity;

		@Override
		public int getCount() {
			// The adapter is only created after state 1001, by which time getData has finished
			// adding rows.
			return gridData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null because callers read rows straight from gridData by position instead of
			// through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the tag, so the findViewById lookups
			// happen once per inflated row.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.morehotline, null);
				holder.txtMenu = (TextView) convertView
						.findViewById(R.id.txt_menu);
				holder.btnFocus = (Button) convertView
						.findViewById(R.id.btn_focus);
				holder.txtFocus = (TextView) convertView.findViewById(R.id.txt_focus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SharedPreferences preferenceNum = getSharedPreferences("login_user_info",
					MODE_PRIVATE);
			// Preferences are re-read on every call so that a value written by a focus button
			// shows once notifyDataSetChanged redraws the rows.
			String hotline = preferenceNum.getString("hotline", "96310");
			final HotLineGridInfo item = gridData.get(position);
			holder.txtMenu.setText(item.getName());
			holder.txtFocus.setText(item.getTelephone());
			// An exact string match picks the drawable: with "96310" stored, a row whose telephone
			// is "96310" gets addfocus and every other row gets cacelfocus.
			if (hotline.equals(item.getTelephone())) {
				holder.btnFocus.setBackgroundResource(R.drawable.addfocus);
			} else {
				holder.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
			}
			// The position is copied into a final local so the listener can re-read the row from
			// gridData when it is clicked.
			final int index = position;
			holder.btnFocus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final HotLineGridInfo item = gridData.get(index);
					// commit writes synchronously, so the next redraw already sees the new number;
					// only the newly matching rows then show addfocus.
					getSharedPreferences("login_user_info", MODE_PRIVATE).edit().putString("hotline", item.getTelephone()).commit();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtMenu;
		Button btnFocus;
		TextView txtFocus;
	}

	/**
	 * Built while the activity is constructed, so it binds to that thread's looper and
	 * handleMessage can touch views.
	 */
	private Handler mhHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every state, so the spinner also stops for codes that fall through the
			// switch.
			progressBar.setVisibility(View.GONE);
			int int_state = msg.getData().getInt("state");
			switch (int_state) {
			case 1001:
				adapter = new MenuListAdapter(MoreHotLineActivity.this);
				listView.setAdapter(adapter);
				// Rows become dialable only after a successful load, because the click listener is
				// attached only in this branch.
				listView.setOnItemClickListener(itemClickListener);
				break;
			case 10103:
				Toast.makeText(MoreHotLineActivity.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 10107:
				Toast.makeText(MoreHotLineActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// The number is captured at click time and reused by both the dialog title and the
			// confirm action.
			final String num = gridData.get(position).getTelephone();
			new SweetAlertDialog(MoreHotLineActivity.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(
							"继续操作将会拨打热线" + num + "服务热线！\n产生话费按正常通话收取")
					.setContentText(null).setCancelText(" 取  消 ")
					.setConfirmText(" 确  定 ").showCancelButton(true)
					.setCancelClickListener(new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					}).setConfirmClickListener(new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							String toastStr = "正在拨打热线电话 : " + num;
							// The toast text is built here and handed to callTel together with the
							// number.
							Gongju.callTel(context, num, toastStr);
						}
					}).show();
		}
	};

	/**
	 * 获取热线列表
	 * */
	private Runnable getData = new Runnable() {
		@Override
		public void run() {
			webservice web = new webservice(MoreHotLineActivity.this);
			// A false result means the call itself failed, and the else branch at the end reports
			// it with the same state as an "error" reply.
			boolean result = web.callFromweb("getWorkHotline", new String[] {},
					new String[] {});
			if (result) {
				String webcontent = web.getXmlString();
				// The literal replies "nodata" and "error" are checked before any JSON parsing is
				// attempted.
				if (webcontent.equals("nodata")) {
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", 10107);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);
				} else if (webcontent.equals("error")) {
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", 10103);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);
				} else {
					List<Ssp_Workhotline> list = null;
					int state = 1001;
					Gson gs = new Gson();
					// The anonymous TypeToken subclass keeps the element type
					// List<Ssp_Workhotline> available to Gson at runtime.
					java.lang.reflect.Type type = new TypeToken<List<Ssp_Workhotline>>() {
					}.getType();
					try {
						list = gs.fromJson(webcontent, type);
					} catch (JsonParseException e) {
						// 不是JSON列表的回复（如错误页）按获取失败处理
						state = 10103;
					}
					if (list != null) {
						// Each Ssp_Workhotline becomes one row in reply order, with its phone
						// copied into the row's telephone field.
						for (int i = 0; i < list.size(); i++) {
							HotLineGridInfo hGridInfo = new HotLineGridInfo();
							Ssp_Workhotline sWorkhotline = list.get(i);
							hGridInfo.setName(sWorkhotline.getName());
							hGridInfo.setTelephone(sWorkhotline.getPhone());
							gridData.add(hGridInfo);
						}
					}
					// State 1001 is sent even when the parsed list is null, which leaves the list
					// empty but still gives it an adapter; a reply that is no JSON list sends 10103.
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", state);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);

				}

			} else {
				Message msg = mhHandler.obtainMessage();
				Bundle blBundle = new Bundle();
				blBundle.putInt("state", 10103);
				msg.setData(blBundle);
				mhHandler.sendMessage(msg);

			}

		}
	};

}
