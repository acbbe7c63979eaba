/*
 * Shows a list of service hotlines and dials one after the user confirms. onCreate shows a
 * progress dialog, opens the local database and starts a worker thread. The worker fills the
 * tongxunlu table from the getWorkHotline web service only when the table is empty, then reads the
 * table back into listData. Workers report by posting a state code to mhHandler. The handler
 * dismisses the dialog and then binds listData or relistData to the ListView, or shows a toast.
 * Clicking a row opens a confirm dialog, then dials the number at that position in listData.
 */
package cn.com.ixvelor.servicetel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.gengduo.data.HotLineGridInfo;
import cn.com.ixvelor.gengduo.data.Ssp_Workhotline;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.Pinyin4j;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 便民热线类
 */
public class ServiceTelActivity extends BaseActivity {
	private ServiceTelActivity context = this;

	private EditText search_edit;

	private LayoutInflater inflater;

	protected ListView listView;

	private HotlineAdapter adapter;

	private DbAdapter dbAdapter;
	private TextView txtTitle;
	private LinearLayout llBack;
	protected ProgressBar refreshProgressBar;
	private ImageButton imbCancleFocus;

	/**
	 * listData holds rows in table order; relistData is filled by tranData with the same beans
	 * grouped by initial letter.
	 */
	private List<HotLineGridInfo> listData = new ArrayList<HotLineGridInfo>();
	private List<HotLineGridInfo> relistData = new ArrayList<HotLineGridInfo>();

	private SweetAlertDialog pDialog;

	/**
	 * Maps an index letter to the position in relistData of the first entry with that initial.
	 */
	Map<String, Integer> selector;

	// 首字母集
	private String[] indexLetters = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.hotline);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// The dialog is built before any worker starts, because mhHandler dismisses it on every
		// message.
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("正在进行查询...");
		pDialog.setCancelable(false);

		dbAdapter = new DbAdapter(this);
		// Opened before beginLoadData, since both worker paths query this adapter; onDestroy
		// closes it.
		dbAdapter.open();

		initUI();
		beginLoadData();

	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		txtTitle.setText("便民热线");
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		refreshProgressBar.setVisibility(View.GONE);

		llBack.setOnClickListener(btnBackClickListener);
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		// The remove-module button starts hidden, so its listener only runs if something makes it
		// visible.
		imbCancleFocus.setVisibility(View.GONE);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);

		listView = (ListView) findViewById(R.id.line_listView);
		search_edit = (EditText) findViewById(R.id.search_edit);
		inflater = LayoutInflater.from(context);

		listView.setOnItemClickListener(lineOnItemClickListener);
	}

	private void beginLoadData() {
		pDialog.show();
		initGridData();
	}

	/**
	 * A filled listData takes the grouping path and posts 10102; an empty one fetches or loads the
	 * table and posts 1001.
	 */
	private void initGridData() {

		if (listData.size() > 0) {
			getSqlData();
		} else {
			listData.clear();
			Thread td = new Thread(getData);
			td.start();
		}

	}

	private Runnable getData = new Runnable() {

		@Override
		public void run() {

			// The web service is only queried while the local table is empty, so later launches
			// read the saved rows without a network call.
			if (dbAdapter.tableIsEmpty("tongxunlu")) {// 判断表是否为空
				getHotnum();
			}

			// This runs even after getHotnum posted 10103 or 10107. The handler can then get a
			// toast state followed by 1001, which binds whatever the table holds.
			getTongxunlu();

			Message msg = mhHandler.obtainMessage();
			Bundle blBundle = new Bundle();

			blBundle.putInt("state", 1001);
			msg.setData(blBundle);
			mhHandler.sendMessage(msg);

		}
	};

	private void getSqlData() {

		Thread td = new Thread() {
			public void run() {

				// The regrouping runs off the main thread and only hands relistData to the UI
				// through the 10102 message.
				tranData(listData);

				Message msg = mhHandler.obtainMessage();
				Bundle blBundle = new Bundle();

				blBundle.putInt("state", 10102);
				msg.setData(blBundle);
				mhHandler.sendMessage(msg);

			}
		};
		td.start();
	}

	/**
	 * Sorts the beans into relistData by the first character of Pinyin4j.getHanyuPinyin for each
	 * name, in the order of indexLetters: # first, then A to Z. A bean whose first character is
	 * none of these lowercased letters is not added. The second pass then records, in selector,
	 * where each letter's group begins.
	 */
	private void tranData(List<HotLineGridInfo> list) {

		selector = new HashMap<String, Integer>();

		for (int j = 0; j < indexLetters.length; j++) {

			for (int i = 0; i < list.size(); i++) {

				HotLineGridInfo tb = list.get(i);

				// The index is recomputed on each of the 27 letter passes, overwriting the same
				// value each time.
				tb.setIndex(String.valueOf(Pinyin4j.getHanyuPinyin(
						list.get(i).getName()).charAt(0)));

				if (tb.getIndex().equals(indexLetters[j].toLowerCase())) {

					relistData.add(tb);

				}
			}

		}

		List<HotLineGridInfo> tblist = new ArrayList<HotLineGridInfo>();
		tblist = relistData;
		// Example: relistData with initials a, a, b gives selector {A: 0, B: 2}; letters with no
		// entries get no key.
		for (int j = 0; j < indexLetters.length; j++) {

			String strabc = indexLetters[j];

			for (int i = 0; i < tblist.size(); i++) {

				HotLineGridInfo tb = tblist.get(i);

				if (tb.getIndex().equals(strabc.toLowerCase())) {
					// Changing strabc means later beans with the same initial no longer match, so
					// only the first position is kept.
					strabc = "0";
					selector.put(indexLetters[j], i);
				}

			}

		}
	}

	/**
	 * Runs on the worker thread. It posts 10107 for "nodata", 10103 for "error" or a failed call,
	 * and otherwise saves the parsed rows and posts 1001, or 10103 when the reply is no JSON list.
	 */
	protected void getHotnum() {
		webservice web = new webservice(this);
		boolean result = web.callFromweb("getWorkHotline", new String[] {},
				new String[] {});
		if (result) {
			String xmlString = web.getXmlString();
			if (xmlString.equals("nodata")) {

				Message msg = mhHandler.obtainMessage();
				Bundle blBundle = new Bundle();

				blBundle.putInt("state", 10107);
				msg.setData(blBundle);
				mhHandler.sendMessage(msg);
			} else if (xmlString.equals("error")) {
				Message msg = mhHandler.obtainMessage();
				Bundle blBundle = new Bundle();

				blBundle.putInt("state", 10103);
				msg.setData(blBundle);
				mhHandler.sendMessage(msg);
			} else {
				List<Ssp_Workhotline> list = new ArrayList<Ssp_Workhotline>();
				int state = 1001;
				Gson gson = new Gson();
				try {
					list = gson.fromJson(xmlString,
							new TypeToken<List<Ssp_Workhotline>>() {
							}.getType());
				} catch (JsonParseException e) {
					// 不是JSON列表的回复（如错误页）按获取失败处理
					state = 10103;
				}

				// 判断集合
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						HotLineGridInfo hGridInfo = new HotLineGridInfo();
						Ssp_Workhotline sWorkhotline = list.get(i);
						hGridInfo.setName(sWorkhotline.getName());
						hGridInfo.setTelephone(sWorkhotline.getPhone());
						listData.add(hGridInfo);

					}
				}

				// Runs even when parsing failed and the state is 10103; the rows already in
				// listData are still written.
				save(listData);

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

	/**
	 * Reads the table into a new list that then replaces listData, so rows added by getHotnum are
	 * replaced by what is read back from the table, and the list that an adapter may already show
	 * is not changed on this worker thread. A column that is missing or NULL leaves that field
	 * unset on the bean.
	 */
	protected void getTongxunlu() {
		List<HotLineGridInfo> rows = new ArrayList<HotLineGridInfo>();
		try {

			String sql = "select * from tongxunlu";
			Cursor cr = dbAdapter.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					HotLineGridInfo hotBean = new HotLineGridInfo();

					int index = cr.getColumnIndex("name");
					if (index != -1 && !cr.isNull(index)) {
						hotBean.setName(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("telephone");
					if (index1 != -1 && !cr.isNull(index1)) {
						hotBean.setTelephone(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("cardid");
					if (index2 != -1 && !cr.isNull(index2)) {
						hotBean.setId(cr.getString(index2));
					}
					rows.add(hotBean);
					cr.moveToNext();
				}
				cr.close();

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listData = rows;

	}

	// 转义SQL字符串中的单引号
	private static String sqlEscape(String value) {
		// Doubles each single quote so a'b becomes a''b inside the SQL literal. String.valueOf
		// turns a null field into the text null, which is then stored.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Inserts positional values in the order name, telephone, id. Returns true only if every
	 * insert ran without throwing; the first exception stops the loop and leaves earlier rows
	 * inserted.
	 */
	private boolean save(List<HotLineGridInfo> hotList) {
		boolean result = false;

		try {
			for (int i = 0; i < hotList.size(); i++) {

				HotLineGridInfo hotBean = hotList.get(i);

				String sql = "insert into " + "tongxunlu" + " values('"
						+ sqlEscape(hotBean.getName()) + "','"
						+ sqlEscape(hotBean.getTelephone()) + "','"
						+ sqlEscape(hotBean.getId()) + "')";

				// 操作本地数据库
				dbAdapter.exeSql(sql);
				Log.i("insert sql", sql);
			}
			result = true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 界面上的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first for every state, including error toasts.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			int state = msg.getData().getInt("state");
			switch (state) {
			case 1001:
				// A new adapter is made on each 1001. It shares the listData list object, so it
				// shows the rows read by getTongxunlu.
				adapter = new HotlineAdapter(ServiceTelActivity.this, listData);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(lineOnItemClickListener);
				break;
			case 10102:
				// This adapter shows relistData, while row clicks still read from listData.
				adapter = new HotlineAdapter(ServiceTelActivity.this,
						relistData);
				listView.setAdapter(adapter);
				break;
			case 10103:
				Toast.makeText(ServiceTelActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			case 10107:
				Toast.makeText(ServiceTelActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 拨号方法
	 */
	private OnItemClickListener lineOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The number comes from listData by list position, not from the adapter, whose getItem
			// returns null.
			final String num = listData.get(position).getTelephone();

			new SweetAlertDialog(ServiceTelActivity.this,
					SweetAlertDialog.WARNING_TYPE)
							.setTitleText("继续操作将会拨打热线" + num
									+ "服务热线！\n产生话费按正常通话收取")
							.setContentText(null).setCancelText(" 取  消 ")
							.setConfirmText(" 确  定 ").showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											String toastStr = "正在拨打热线电话 : "
													+ num;
											// Gongju.callTel gets the activity and the toast text
											// shown while dialling.
											Gongju.callTel(context, num,
													toastStr);
										}
									})
							.show();
		}
	};

	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener btnCancleFocusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(" 确定移除该功能模块吗？ ").setContentText(null)
					.setCancelText(" 取  消 ").setConfirmText(" 确  定 ")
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
									sDialog.dismiss();

									SharedPreferences sp = getSharedPreferences(
											"main_menu_is_show",
											Context.MODE_PRIVATE);

									// Writes false under main_menu_number: plus
									// MainAcitivity.text[7] in main_menu_is_show. commit writes at
									// once, so the flag is stored before the activity finishes.
									sp.edit()
											.putBoolean(
													"main_menu_number:"
															+ MainAcitivity.text[7],
													false)
											.commit();
									ServiceTelActivity.this.finish();
								}
							}).show();

		}
	};

	protected void onDestroy() {

		super.onDestroy();
		// Closed after super.onDestroy; a worker thread started earlier may still be running when
		// this happens.
		dbAdapter.close();

	};

	/**
	 * Binds a list of beans to hotline_item rows showing the name and the telephone.
	 */
	private class HotlineAdapter extends BaseAdapter {
		private ServiceTelActivity activity;
		private List<HotLineGridInfo> gridData = new ArrayList<HotLineGridInfo>();

		public HotlineAdapter(ServiceTelActivity activity,
				List<HotLineGridInfo> gridData) {
			this.activity = activity;
			// Keeps the caller's list object, not a copy, so getCount and getView follow that
			// list.
			this.gridData = gridData;
		}

		@Override
		public int getCount() {
			return gridData.size();
		}

		@Override
		public Object getItem(int position) {
			// Row lookups go through listData by position in the click listener, so these values
			// are not used there.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// New rows are inflated once and tagged with a ViewHolder; recycled rows reuse the
			// cached views and only get new text.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.hotline_item, null);
				holder.txtname = (TextView) convertView
						.findViewById(R.id.call_name);
				holder.txtnumber = (TextView) convertView
						.findViewById(R.id.call_number);
				holder.imageCall = (ImageView) convertView
						.findViewById(R.id.call_image);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HotLineGridInfo item = gridData.get(position);
			holder.txtname.setText(item.getName());
			holder.txtnumber.setText(item.getTelephone());

			return convertView;
		}

	}

	/**
	 * Caches the child views of one row so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView txtname;
		TextView txtnumber;
		ImageView imageCall;

	}
}
