/*
 * Lists the locally stored records that have an empty parentid and sendstate '1', newest first,
 * and keeps their status columns current by polling a web service in the background. onStart calls
 * initListView, which rebuilds listitem from the database, joins the qualifying msgsrcid values
 * into one string and hands it to frushEventState, which replaces the running poller. The poller
 * parses each XML reply and posts the state list to thhandler, which merges states into matching
 * rows on the main thread. A long press toggles delete mode: in that mode a tap deletes the row,
 * otherwise it opens the detail screen. Clearing isrun in onStop ends polling.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.adapter.LsjlAdapter;
import cn.com.ixvelor.wybl.handler.MsgStateHandler;
import cn.com.ixvelor.wybl.tool.EventState;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <b>项目名：</b>ssp<br/>
 * <b>包名：</b>cn.com.ixvelor.wybl<br/>
 * <b>文件名：</b>WtzzActivity<br/>
 * <br/>
 */
public class WtzzActivity extends BaseActivity {
	/**
	 * List, back button and title views, bound once in onCreate.
	 */
	private ListView listView;
	private LinearLayout backline;
	private TextView titletv;

	private DbAdapter dbAdapter;
	/**
	 * The adapter renders listitem directly, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private LsjlAdapter lAdapter;
	private ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
	private static final int REFURUSHLIST = 1;
	/**
	 * True while taps delete rows instead of opening them; a long press toggles it and
	 * initListView resets it.
	 */
	private boolean isdel = false;
	/**
	 * The poll loop's run flag: set by initListView, cleared by onStop.
	 */
	private boolean isrun = false;
	// The one polling thread that may run; a reload replaces it.
	private volatile GetEventStateTh stateTh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt only afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lsjlf);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("反馈互动");
		backline = (LinearLayout) findViewById(R.id.lefttitlebar);
		backline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		listView = (ListView) findViewById(R.id.lslist);
		lAdapter = new LsjlAdapter(WtzzActivity.this, listitem);

		dbAdapter = new DbAdapter(this);
		// Opened here and closed in onDestroy, so it stays usable for every reload between them.
		dbAdapter.open();
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(listitemlistener);
		listView.setOnItemLongClickListener(itemlonglistener);
	}

	@Override
	public void onStart() {
		super.onStart();

		initListView();
	}

	/*
	 * 活动不再显示的时候,停止状态同步线程
	 */
	@Override
	public void onStop() {
        isrun = false;
		super.onStop();
	}

	/**
	 * 关闭窗口时,关闭数据库
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
	}

	private AdapterView.OnItemClickListener listitemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			if (isdel) {
				// In delete mode the row is removed from t_blinfo by its id and the list reloads,
				// which also clears delete mode.
				String id = listitem.get(i).get("id").toString();
				if (id != null) {
					WyblData wData = new WyblData(dbAdapter);
					wData.delData(id);
					initListView();
				}
			} else {
				HashMap<String, Object> map = listitem.get(i);

				String id = map.get("id").toString();
				String eventstate = map.get("righttext").toString();
				Bundle bl = new Bundle();
				bl.putString("id", id);
				bl.putString("state", eventstate);
				bl.putString("fqtype", map.get("fqtype").toString());
				bl.putString("fqreason", map.get("fqreason").toString());
				// msgresult is only put once a status reply for this row has arrived, so
				// concatenating with "" passes the text null instead of failing as toString would
				// on the missing value.
				bl.putString("msgresult", map.get("msgresult") + "");
				Intent it = new Intent(WtzzActivity.this, LsjlInfoActivity.class);
				it.putExtra("bundle", bl);
				startActivityForResult(it, 0);
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

			if (isdel) {
				// Returning true consumes the long press, so the same gesture does not also
				// trigger the item click.
				isdel = false;
			} else {
				isdel = true;
			}
			lAdapter.setIsdel(isdel);
			lAdapter.notifyDataSetChanged();
			return true;
		}
	};

	/**
	 * Rebuilds the list from scratch, so each reload resets righttext, fqtype and fqreason to
	 * empty until the next status reply fills them.
	 */
	public void initListView() {
		String statelist = "";

		listitem.clear();
		Cursor cr = dbAdapter.getSomedata("select * from t_blinfo t where t.parentid = '' and t.sendstate = '1' order by t.createdate desc");

		if (cr != null) {
			while (!cr.isAfterLast()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// lefttext is the row's createdate converted for display by Gongju.longtoString.
				map.put("lefttext", Gongju.longtoString(cr.getString(cr.getColumnIndex("createdate"))));
				map.put("id", cr.getString(cr.getColumnIndex("id")));
				map.put("msgsrcid", cr.getString(cr.getColumnIndex("msgsrcid")));
				map.put("righttext", "");
				map.put("fqtype", "");
				map.put("fqreason", "");
				/**
				 * 统计图片数
				 */
				String pic = cr.getString(cr.getColumnIndex("picpath"));
				if (pic.contains(".jpg")) {
					String[] picay = pic.split(";");
					int i = 0;
					for (@SuppressWarnings("unused")
					String s : picay) {
						i += 1;
					}
				}
				String title = cr.getString(cr.getColumnIndex("eventtype"));
				// A null or empty eventtype falls back to a fixed label so no row shows a blank
				// title.
				if (title == null || title.equals(""))
					title = "其他";
				String desc = cr.getString(cr.getColumnIndex("desc"));
				if (desc == null)
					desc = "";
				map.put("title", title);
				map.put("desc", desc);
				listitem.add(map);

				String srcid = cr.getString(cr.getColumnIndex("msgsrcid"));
				// Only ids of at least 32 characters are polled, each followed by ';'; for two
				// such ids the string ends in a trailing ';'.
				if (!srcid.equals("") && srcid.length() >= 32) {
					statelist += srcid + ";";
				}

				cr.moveToNext();
			}
			cr.close();
		}

		// Set before the thread starts so that its loop condition holds on the first check.
		isrun = true;
		// 状态同步
		frushEventState(statelist);
		// Reloading always leaves delete mode, in the adapter and in the activity's own isdel.
		lAdapter.setIsdel(isdel = false);
		lAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取信息状态
	 * 
	 * @param msglist
	 */
	private void frushEventState(String msglist) {
		// The previous thread stops, so a restart or a deletion leaves one poller running.
		GetEventStateTh old = stateTh;
		stateTh = null;
		// Interrupting wakes the old thread from its sleep; it then sees stateTh is no longer
		// itself and leaves its loop.
		if (old != null) {
			old.interrupt();
		}
		// With no qualifying ids no new thread starts, so polling stops until a reload finds some.
		if (msglist != null && !msglist.equals("")) {
			stateTh = new GetEventStateTh(msglist);
			stateTh.start();
		}
	}

	/**
	 * 获取事件状态线程
	 */
	class GetEventStateTh extends Thread implements Runnable {
		/**
		 * Calls getMsgstate with the ';'-joined id list and posts the parsed states to the UI
		 * handler. It repeats while isrun is true and it is still the screen's poller, sleeping
		 * 10 seconds after each call.
		 */
		private String msgidString;

		public GetEventStateTh(String msgids) {
			msgidString = msgids;
		}

		@Override
		public void run() {
			// Checked before each call, so after onStop or a replacement the thread ends once its
			// current request or sleep finishes.
			while (isrun && stateTh == this) {
				webservice webservice = new webservice(SspApplication
						.getInstance());

				String methodname = "getMsgstate";
				String[] parname = new String[] { "msgidlist" };
				String[] parvalue = new String[] { msgidString };

				boolean resultxml = webservice.callFromweb(methodname, parname,
						parvalue);

				// WebService访问成功时解析返回结果
				if (resultxml) {
					String xml = webservice.getXmlString();

					try {
						// 把含有XML格式的字符串转换化成二进制数据
						byte[] xmlBytes = xml.getBytes();
						// 创建字节输入流
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(
								xmlBytes);
						// 创建解析SAX解析器对象
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						// 禁止解析外部实体
						try {
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持这些特性时沿用默认设置
						}

						SAXParser parser = factory.newSAXParser();

						// 创建SAX解析的MsgStateHandler对象
						MsgStateHandler handler = new MsgStateHandler();

						// 开始解析数据
						parser.parse(oInputStream, handler);

						// Only a result code of "1" posts states; any other reply is dropped and
						// the loop retries after sleeping.
						if (handler.getresultCode().equalsIgnoreCase("1")) {
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("state", REFURUSHLIST);
							b.putSerializable("statelist", handler.getStateList());

							msg.setData(b);

							thhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any failure in parsing or in the result handling is only logged, and the
						// loop still sleeps and retries.
						Log.i("fetchTaskListBypatrol1", webservice.toString());

					}
				}
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A bundle without "state" reads as 0 and falls to the default case, leaving the list
			// untouched.
			int state = msg.getData().getInt("state");
			switch (state) {
			case REFURUSHLIST:
				ArrayList<EventState> list = (ArrayList<EventState>) msg
						.getData().getSerializable("statelist");

				if (list != null) {
					for (EventState eventState : list) {
						for (int i = 0; i < listitem.size(); i++) {
							HashMap<String, Object> map = listitem.get(i);
							// A row matches when any of its values, such as msgsrcid, equals the
							// state's msgid; break stops at the first matching row, so each state
							// updates at most one row.
							if (map.containsValue(eventState.getMsgid())) {
								map.put("righttext", eventState.getState());
								map.put("fqtype", eventState.getFqtype());
								map.put("fqreason", eventState.getFqreason());
								map.put("msgresult", eventState.getMsgresult());
								break;
							}
						}
					}
				}

				// Runs even when the list is null, redrawing with unchanged data.
				lAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
}
