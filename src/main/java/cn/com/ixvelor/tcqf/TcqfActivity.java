/*
 * Screen that looks up parking arrears for a plate number. The search button shows a progress
 * dialog and starts a `wtajThtread`, which calls the `getIllegalParking` web service and parses
 * the XML with `TcqfHandler`. The thread then posts a state code to `mHandler` on the main thread.
 * `mHandler` fills the list and header text and stores the plate in the local `t_tcqfcarno` table,
 * which feeds the autocomplete suggestions. The worker and the click listener write `list`,
 * `totalfee` and `searchcarno`, and `mHandler` reads them later.
 */
package cn.com.ixvelor.tcqf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.clwt.AutoAdapter;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.webservices.webservice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 
 * 停车欠费页面
 *
 */
public class TcqfActivity extends BaseActivity {

	private TextView txtTitle;
	private LinearLayout llBack;
	SspApplication application;

	private ListView main_listView;

	private Button timebtn;
	private Button keybtn;
	private ProgressDialog pd;
	private String totalfee;
	
	private RelativeLayout footlayout;
	private TextView foottexTextView;
	private View footView;
	
	private String searchcarno;
	private AutoCompleteTextView keytext;
	private List<TcqfBean> list = new ArrayList<TcqfBean>();
	AutoAdapter autoAdapter;

	private TcqfAdapter tcqfAdapter;

	private DbAdapter dbAdapter;
	private ArrayAdapter<String> adapter;

	private ArrayList<String> carnos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before `setContentView`, and `setFeatureInt`
		// must come after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wtaj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		application = (SspApplication) this.getApplication();
		pd = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候");
		pd.setMessage("数据上报中...");
		pd.setCancelable(false);
		// 调用数据库操作类
		dbAdapter = new DbAdapter(this);
		// The database stays open for the screen's lifetime and is closed in `onDestroy`;
		// `mHandler` checks `isDestroyed` so it never writes after that.
		dbAdapter.open();

		initUI();

	}

	@Override
	protected void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	/**
	 * Creates `t_tcqfcarno` on first use, then loads every stored name into a fresh `carnos` list
	 * by walking the cursor until it is past the last row.
	 */
	private void getUserOfCarno() {
		carnos = new ArrayList<String>();
        if(dbAdapter.tabIsExist("t_tcqfcarno")){  //判断表是否存在
        }else{
        	String sql = "create table t_tcqfcarno(name text);";
       	 	dbAdapter.exeSql(sql); 
        }
		String sql = "select * from t_tcqfcarno ";
		Cursor cr = dbAdapter.getSomedata(sql);
		if(cr != null) {
			while (!cr.isAfterLast()) {
				String carno = cr.getString(cr.getColumnIndex("name"));
				carnos.add(carno);
				cr.moveToNext();
			}
			cr.close();
		}
	}
	/**
	 * Upper-cases the plate and doubles any single quote before building the SQL, so O'B becomes
	 * O''B inside the literal. The plate is inserted only when no row with that name exists. The
	 * upper-cased, unescaped plate is also appended to `carnos`, so suggestions include it without
	 * a reload.
	 */
	private void saveUserOfCarno(String carno) {
		// 单引号转义后再拼入SQL
		String safeCarno = carno.toUpperCase().replace("'", "''");
		String sql = "select * from t_tcqfcarno where name = '"+safeCarno+"' ";
		Cursor cr = dbAdapter.getSomedata(sql);
		if(cr != null && cr.getCount() > 0) {
			String no = cr.getString(cr.getColumnIndex("name"));
			if(no != null) {
				cr.close();
				return;
			}else{
				cr.close();
			}
		}else if(cr != null) {
			cr.close();
		}
		sql = "insert into t_tcqfcarno values('"+safeCarno+"') ";
		dbAdapter.exeSql(sql);
		carnos.add(carno.toUpperCase());
	}

	private OnClickListener searchBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			searchcarno = keytext.getText().toString();
			// Empty input only shows a prompt, and no request is started.
			if (searchcarno == null || searchcarno.equals("")) {
				Toast.makeText(TcqfActivity.this, "先输入车牌吧", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog is shown before the thread starts and is dismissed by `mHandler` once
				// the result message arrives.
				pd.show();
				wtajThtread wtThtread = new wtajThtread(searchcarno);
				wtThtread.start();
			}
		}
	};

	private OnClickListener btnBackClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private void initUI() {

		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		txtTitle.setText("停车欠费");
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);// 返回
		llBack.setOnClickListener(btnBackClickListener);
		main_listView = (ListView) findViewById(R.id.main_listView);

        footView=LayoutInflater.from(this).inflate(R.layout.item_loadmore_view, null);  
        footlayout=(RelativeLayout)footView.findViewById(R.id.more_relativelayout);  
        foottexTextView=(TextView)footView.findViewById(R.id.item_loadmore_textView);  
  
        // The inflated "load more" row is used as a list header that shows the total fee or the
        // no-record message. It is added before any adapter is set, which older Android versions
        // require.
        main_listView.addHeaderView(footView);
		
        
		timebtn = (Button) findViewById(R.id.timebtn);
		timebtn.setVisibility(View.GONE);
		keybtn = (Button) findViewById(R.id.keybtn);
		keybtn.setOnClickListener(searchBtnClickListener);

		keytext = (AutoCompleteTextView) findViewById(R.id.keytext);
		getUserOfCarno();
		autoAdapter = new AutoAdapter(carnos,this,dbAdapter,"t_tcqfcarno",application);
		keytext.setAdapter(autoAdapter);
		// A threshold of 1 shows suggestions after the first typed character.
		keytext.setThreshold(1);
		keytext.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The text is taken from the application's plate list at the clicked position, so
				// that list must be in the same order as the adapter's items.
				keytext.setText(application.getListCarNo().get(arg2));
				
			}
			
		} );

	}

	/**
	 * Created on the main thread, so result handling and view updates run there. The states are: 0
	 * when the service returned "error", 1 when records were found, 2 when there were none, and 3
	 * when the call or the parsing failed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After `onDestroy` the database is closed and the views are gone, so a late result is
			// dropped.
			if(isDestroyed()){// 页面已关闭，数据库已关
				return;
			}
			if(pd.isShowing()){
				pd.cancel();
			}
			int state = msg.getData().getInt("state");
			if (state == 0) {
				Toast.makeText(TcqfActivity.this, "参数录入错误", Toast.LENGTH_SHORT)
						.show();
			} else if (state == 1) {
				foottexTextView.setText("您共计欠费"+totalfee+"元");
				// A new adapter is built around the `list` that the worker replaced.
				tcqfAdapter = new TcqfAdapter(TcqfActivity.this, list);
				main_listView.setAdapter(tcqfAdapter);
				saveUserOfCarno(searchcarno);
			} else if (state == 2) {
				
				foottexTextView.setText("您没有停车欠费记录");
				// The previous search's records are cleared so the list shows empty.
				list.clear();
				tcqfAdapter = new TcqfAdapter(TcqfActivity.this, list);
				main_listView.setAdapter(tcqfAdapter);
				saveUserOfCarno(searchcarno);
			} else if (state == 3) {
				Toast.makeText(TcqfActivity.this, "服务调用错误",
						Toast.LENGTH_SHORT).show();
				// The plate is remembered for states 1, 2 and 3, but not for state 0.
				saveUserOfCarno(searchcarno);
			}
		}
	};

	/**
	 * One thread per search. `list` and `totalfee` are assigned before the message is sent, so
	 * `mHandler` reads them only after they are set.
	 */
	class wtajThtread extends Thread implements Runnable {
		private String carno;

		public wtajThtread(String carid) {
			carno = carid;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle blBundle = new Bundle();

			webservice webServiceCaller = new webservice(TcqfActivity.this);
			String methodName = "getIllegalParking";
			String[] names = new String[] { "carcode" };
			// The plate is sent upper-cased, matching the form stored for suggestions.
			String[] values = new String[] { carno.toUpperCase() };
			if (webServiceCaller.callFromweb(methodName, names, values)) {

				String reString = webServiceCaller.getXmlString();
				// The literal "error" is treated as a parameter error and is not parsed.
				if (reString.equals("error")) {
					blBundle.putInt("state", 0);
				} else {
					try {
						// `getBytes` uses the platform default charset, which is UTF-8 on Android.
						byte[] xmlBytes = reString.getBytes();
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(
								xmlBytes);
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						SAXParser parser = factory.newSAXParser();
						TcqfHandler handler = new TcqfHandler();
						parser.parse(oInputStream, handler);

						String resultCode = handler.getresultMsg();
						// Only "1", in any letter case, means records were found. Any other
						// message means none. A null message throws here and is reported as state
						// 3 by the catch.
						if (resultCode.equalsIgnoreCase("1")) {
							list = handler.getTasklist();
							totalfee = handler.getTotalfee();
							blBundle.putInt("state", 1);
						} else {
							blBundle.putInt("state", 2);
						}
						
					} catch (Exception e) {
						Log.i("fetchTaskListBypatrol1",
								webServiceCaller.toString());
						blBundle.putInt("state", 3);
					}
				}
			} else {	
				// A failed web service call is reported the same way as a parse failure.
				blBundle.putInt("state", 3);
			}
			msg.setData(blBundle);
			mHandler.sendMessage(msg);
		}

	}
}
