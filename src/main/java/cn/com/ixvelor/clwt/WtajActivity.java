/*
 * Looks up a plate's parking-violation records for a chosen period, ten rows per page. A search or
 * a period change resets paging and starts a wtajThtread. That thread calls the web method
 * "getWtaj" and posts the parsed WtajInfo rows into list on the main thread before sending a state
 * message. mHandler then refreshes WtajAdapter, shows or hides the load-more footer and saves the
 * plate in the t_carno table, which feeds the AutoAdapter suggestions.
 */
package cn.com.ixvelor.clwt;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WtajActivity extends BaseActivity {

	private ListView main_listView;
	private WtajAdapter wtajAdapter;
	private List<WtajInfo> list = new ArrayList<WtajInfo>();
	
	private TextView txtTitle;
	
	private LinearLayout llBack;
	
	private Button timebtn;
	private Button keybtn;
	private AutoCompleteTextView keytext;
	/**
	 * Period labels; the chosen index plus one is sent as the starttime value, so these map to
	 * "1", "2" and "3".
	 */
	private String[] arrayname = { "一个月", "三个月", "六个月" };
	private ArrayAdapter<String> adapter;
	private PopupWindow popupwindow;
	private ListView popListView;
	/**
	 * Plate and period of the current query, reused by load-more and by period changes.
	 */
	private String searchcarno;
	private String searchtime;
	
	private DbAdapter dbAdapter;
	SspApplication application ;
	AutoAdapter autoAdapter;
    private ArrayList<String> carnos;

	private RelativeLayout footlayout;
	private View footView;
    /**
     * The 1-based page number and page size are sent with each request; mHandler compares list
     * size with their product to tell whether a full page came back.
     */
    private int pageindex=1;
    private int pagecount=10;
    /**
     * Set when the service answers "nodata"; then the footer shows a message instead of requesting
     * another page.
     */
    private boolean isnomore = false;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView and set after it; the title views
		// that initUI looks up come from the titlebar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wtaj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		application = (SspApplication)getApplication();
		pd = new ProgressDialog(this,0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候");
		pd.setMessage("数据获取中...");
		pd.setCancelable(false);
		// One connection kept for the activity's lifetime and closed in onDestroy; the plate load
		// and save methods use it.
		dbAdapter = new DbAdapter(WtajActivity.this);
		dbAdapter.open();
		initUI();
	}

	@Override
	protected void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	/**
	 * Fills carnos with every saved plate, first creating the one-column t_carno table if it is
	 * absent; this list becomes AutoAdapter's initial data.
	 */
	private void getUserOfCarno() {
		
		carnos = new ArrayList<String>();
			
			if (!dbAdapter.tabIsExist("t_carno")) {
				dbAdapter.exeSql("create table t_carno(name text);");
			}
			
			String sql = "select * from t_carno ";
			Cursor cr = dbAdapter.getSomedata(sql);
			if (cr != null) {
				// Reads from the cursor's current position until it is past the last row, then
				// closes it.
				while (!cr.isAfterLast()) {
					
					String carno = cr.getString(cr.getColumnIndex("name"));
					
					carnos.add(carno);
					cr.moveToNext();
				}
				cr.close();
			}
	}
	
	/**
	 * Stores each plate once: returns early if a row with the upper-cased name exists, otherwise
	 * inserts it and appends it to carnos. For example, "za123" is checked and inserted as
	 * "ZA123".
	 */
	private void saveUserOfCarno(String carno) {
	
		String sql = "select * from t_carno where name = '" + carno.toUpperCase().replace("'", "''") + "' ";
		Cursor cr = dbAdapter.getSomedata(sql);
		if (cr != null && cr.getCount() > 0) {
				String no = cr.getString(cr.getColumnIndex("name"));
				if (no != null) {
					cr.close();
					return;
				}else {
					cr.close();
				}
			} else if (cr != null) {
				cr.close();
			}
			
		 sql = "insert into t_carno values('"
					+ carno.toUpperCase().replace("'", "''") + "') ";
			dbAdapter.exeSql(sql);
			carnos.add(carno.toUpperCase());
		
	}
	
	private View.OnClickListener timeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the popup: a tap while it is showing closes it, otherwise a new popup is
			// built and shown centred.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView(v);
				popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		}
	};

	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position becomes the period code; for example, picking the third item (arg2 2) sends
			// "3" and labels the button with arrayname[2].
			searchtime = String.valueOf(arg2 + 1);
			if (arg2 == 0) {
				timebtn.setText(arrayname[0]);
			} else if (arg2 == 1) {
				timebtn.setText(arrayname[1]);
			} else if (arg2 == 2) {
				timebtn.setText(arrayname[2]);
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			
			// Re-queries only if a plate was already searched; otherwise the period is just kept
			// for the next search.
			if (searchcarno != null && !searchcarno.equals("")) {
				// Clearing the rows, returning to page 1 and dropping the footer first keeps old
				// results and the old load-more link from mixing with the new query.
				list.clear();
				wtajAdapter.notifyDataSetChanged();
				pageindex = 1;
				main_listView.removeFooterView(footView);
				pd.show();
				new wtajThtread(searchcarno, searchtime, pageindex+"",pagecount+"").start();
			}
		}
	};
	
	private View.OnClickListener searchBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
						
			searchcarno = keytext.getText().toString();
			if (searchcarno != null && !searchcarno.equals("")) {
				// Defaults to the first period when none was picked.
				if (searchtime == null||searchtime.equals("")) {
					searchtime = "1";
				}
				list.clear();
				wtajAdapter.notifyDataSetChanged();
				pageindex = 1;
				main_listView.removeFooterView(footView);
				pd.show();
				new wtajThtread(searchcarno, searchtime, pageindex+"",pagecount+"").start();
			}
			else {
				Toast.makeText(WtajActivity.this, "先输入车牌吧", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private View.OnClickListener footViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isnomore) {
				Toast.makeText(WtajActivity.this, "您没有人行道违章停车记录", Toast.LENGTH_LONG).show();
			}
			else {
			// Requests the next page without the progress dialog; the new rows are appended after
			// the existing ones.
			pageindex++;
			new wtajThtread(searchcarno, searchtime, pageindex+"",pagecount+"").start();
			}
		}
	};
	
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Handles the single message each wtajThtread sends. State 0 means a parameter error, 1 no
	 * data, 2 rows received and 3 a failed call. Every state except 0 saves the searched plate.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {// 页面已关闭，数据库已关
				return;
			}
			if (pd.isShowing()) {
				pd.cancel();
			}
			int state = msg.getData().getInt("state");
			if (state == 0) {// 参数有误
				Toast.makeText(WtajActivity.this, "参数录入错误", Toast.LENGTH_SHORT).show();
			} else if (state == 1) {// 无记录
				Toast.makeText(WtajActivity.this, "您没有人行道违章停车记录", Toast.LENGTH_LONG).show();
				main_listView.removeFooterView(footView);
				isnomore=true;
				saveUserOfCarno(searchcarno);
			} else if (state == 2) {
				isnomore=false;
				wtajAdapter.notifyDataSetChanged();
				// The rows were posted to this same handler before the message, so list is already
				// updated here. The footer is added only for a full page and only once; for
				// example, page 2 with 20 rows (2*10) adds it, while 17 rows means the last page
				// was short.
				if (list.size() == pageindex * pagecount && main_listView.getFooterViewsCount() == 0) {
					main_listView.addFooterView(footView);
				}
				saveUserOfCarno(searchcarno);
			} else if (state == 3) {// 服务调用失败
				Toast.makeText(WtajActivity.this, "服务调用错误", Toast.LENGTH_SHORT).show();
				saveUserOfCarno(searchcarno);
			}
		}
	};
	
	private void initUI() {
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		txtTitle.setText("违停查询");
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(btnBackClickListener);
		main_listView = (ListView) findViewById(R.id.main_listView);
		footView = LayoutInflater.from(this).inflate(R.layout.item_loadmore_view, null);
		footlayout = (RelativeLayout) footView.findViewById(R.id.more_relativelayout);
		footlayout.setOnClickListener(footViewClickListener);
		wtajAdapter = new WtajAdapter(this, list);// 初始化适配器
		main_listView.setAdapter(wtajAdapter);// 将适配器addView到listview

		timebtn = (Button) findViewById(R.id.timebtn);
		timebtn.setOnClickListener(timeBtnClickListener);
		keybtn = (Button) findViewById(R.id.keybtn);
		keybtn.setOnClickListener(searchBtnClickListener);
		
		keytext = (AutoCompleteTextView) findViewById(R.id.keytext);

		// 以下实现车牌号码自动提示功能
		getUserOfCarno();
		// Starts with carnos; the adapter's filter later replaces its shown list with prefix
		// matches.
		autoAdapter = new AutoAdapter(carnos, this, dbAdapter, "t_carno",application);
		keytext.setAdapter(autoAdapter);
		// Suggestions appear after one typed character.
		keytext.setThreshold(1);
		keytext.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes the adapter's filtered list, which publishResults also gave to the
				// application, so the plate text is read from there.
				keytext.setText(application.getListCarNo().get(arg2));
			}
			
		});
	
	}

	// 利用PopupWindow实现下拉菜单功能
	public void initmPopupWindowView(View view) {
		// One map per period label under the key "gongnengtv", which the SimpleAdapter binds to
		// the gongnengtv TextView.
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("gongnengtv", arrayname[0]);
		listitem.add(newmap);
		HashMap<String, Object> mainmap = new HashMap<String, Object>();
		mainmap.put("gongnengtv", arrayname[1]);
		listitem.add(mainmap);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gongnengtv", arrayname[2]);
		listitem.add(map);
		cn.com.ixvelor.wybl.view.PopWindow pop = new cn.com.ixvelor.wybl.view.PopWindow(WtajActivity.this, listitem);
		// The popup and its list come from this PopWindow; the list then gets the label adapter
		// and the period click handler.
		popupwindow = pop.getPopupwindow();
		popListView = pop.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(WtajActivity.this,
				listitem, R.layout.popwindowitem,
				new String[] { "gongnengtv" }, new int[] { R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);
	}
	
	/**
	 * Fetches one page in the background; the constructor keeps string copies of plate, period,
	 * page index and page size, so later changes to the activity fields don't affect a running
	 * request.
	 */
	class wtajThtread extends Thread implements Runnable {
		private String carno;
		private String starttime;
		private String pageindex;
		private String pagecount;
		public wtajThtread(String carid,String stime,String pindex,String pcount) {
			this.carno = carid;
			this.starttime = stime;
			this.pageindex = pindex;
			this.pagecount =pcount;
		}
		@Override
		public void run() {
			// Obtained from mHandler so that sendMessage delivers it to handleMessage.
			Message msg = mHandler.obtainMessage();
			Bundle blBundle = new Bundle();
			String reString;
			webservice webservice = new webservice(WtajActivity.this);
			boolean result = webservice.callFromweb("getWtaj", new String[] {
					"carNo","starttime","pageindex","pageCount_str" }, new String[] { carno.toUpperCase(),starttime, pageindex,pagecount });
			if (result) {
				reString = webservice.getXmlString();
				// Two fixed replies mark a bad request or no records; any other text is parsed as
				// a JSON array of WtajInfo.
				if (reString.equals("parameter_error")) {
					blBundle.putInt("state", 0);
				} else if (reString.equals("nodata")) {
					blBundle.putInt("state", 1);
				} else {
					blBundle.putInt("state", 2);
					
					// TypeToken supplies the generic List<WtajInfo> type that Gson needs to build
					// the elements.
					final List<WtajInfo> templist = new Gson().fromJson(reString,new TypeToken<List<WtajInfo>>(){}.getType()); 
					if (templist != null) {
						// Posted before the state message on the same handler, so the rows are in
						// list before handleMessage reads its size.
						mHandler.post(new Runnable() {// 列表只在主线程改动
							@Override
							public void run() {
								for (int i = 0;i< templist.size();i++) {
									list.add(templist.get(i));
								}
							}
						});
					}
				}
			} else {
				// callFromweb returned false.
				blBundle.putInt("state", 3);
			}
			msg.setData(blBundle);
			mHandler.sendMessage(msg);
		}
	}
}
