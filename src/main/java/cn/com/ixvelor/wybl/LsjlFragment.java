/*
 * Shows the sent reports stored in the local database, newest first, and keeps each row's
 * processing state current by polling a web service from a background thread. initListView
 * rebuilds the row maps from a cursor, gathers the source ids into a semicolon-separated string,
 * and passes it to frushEventState, which interrupts any earlier poller and starts a new one.
 * Every ten seconds the poller calls getMsgstate, parses the XML reply, and on success posts the
 * state list to thhandler, which copies the values into the matching rows. A long press toggles
 * delete mode, where a tap deletes the row; otherwise a tap opens the detail screen.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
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
 * 上报列表
 */
public class LsjlFragment extends Fragment {
	private ListView listView; // 列表控件
	/**
	 * Each map holds lefttext, id, msgsrcid, righttext, fqtype, fqreason, title and desc, plus
	 * msgresult once a state update arrives; the adapter shares this same list, which is only
	 * cleared and refilled, never replaced.
	 */
	private ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>(); // 列表核心数组，用以显示数据用
	private DbAdapter dbAdapter;
	private LsjlAdapter lAdapter;
	private boolean isdel = false; // 是否是删除模式
	private static final int REFURUSHLIST = 1;
	private boolean isrun = false; // 线程运行标志判断
	/**
	 * Volatile because the worker thread compares itself against this field in its loop condition.
	 */
	private volatile GetEventStateTh stateTh; // 唯一在运行的状态同步线程，重新加载时替换
	private AdapterView.OnItemClickListener listitemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			if (isdel) { // 删除单个记录
				// Deleting reloads the whole list, which replaces the status thread and leaves
				// delete mode.
				String id = listitem.get(position).get("id").toString();
				if (null != id) {
					WyblData wData = new WyblData(dbAdapter);
					wData.delData(id);
					initListView();
				}
			} else {
				HashMap<String, Object> map = listitem.get(position);
				String id = map.get("id").toString();
				String eventstate = map.get("righttext").toString();
				Bundle bl = new Bundle();
				bl.putString("id", id);
				bl.putString("state", eventstate);
				bl.putString("fqtype", map.get("fqtype").toString());
				bl.putString("fqreason", map.get("fqreason").toString());
				// Concatenation turns a missing msgresult, absent until the first state update,
				// into the text "null" rather than throwing as toString would.
				bl.putString("msgresult", "" + map.get("msgresult"));
				Intent it = new Intent(getActivity(), LsjlInfoActivity.class);
				it.putExtra("bundle", bl);
				startActivityForResult(it, 0);
			}
		}
	};
	private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (isdel) {
				isdel = false;
			} else {
				isdel = true;
			}
			lAdapter.setIsdel(isdel);
			lAdapter.notifyDataSetChanged();
			// Returning true consumes the long press so it is not also delivered as an ordinary
			// item click.
			return true;
		}
	};
	// 获取事件状态的子线程句柄
	private final Handler thhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that created the fragment, so it can change
			// listitem and the adapter, which the poller must not touch directly.
			int state = msg.getData().getInt("state");
			switch (state) {
			case REFURUSHLIST:
				@SuppressWarnings("unchecked")
				ArrayList<EventState> list = (ArrayList<EventState>) msg.getData().getSerializable("statelist");
				if (null != list) {
					for (EventState eventState : list) {
						for (int i = 0; i < listitem.size(); i++) {
							HashMap<String, Object> map = listitem.get(i);
							// containsValue checks the message id against every value in the row,
							// such as msgsrcid; break stops at the first matching row, so each
							// state updates at most one row.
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
				// The adapter is refreshed even when no state list came with the message.
				lAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.lsjlf, container, false);
		listView = (ListView) parentView.findViewById(R.id.lslist);
		lAdapter = new LsjlAdapter(getActivity(), listitem);
		dbAdapter = new DbAdapter(getActivity());
		// Opened here for the view's lifetime and closed in onDestroyView; onStart loads the list
		// through it, so it must be open first.
		dbAdapter.open();
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(listitemlistener);
		listView.setOnItemLongClickListener(itemlonglistener);
		return parentView;
	}

	/**
	 * 初始化view中的数据
	 */
	@Override
	public void onStart() {
		super.onStart();
		initListView();
	}

	@Override
	public void onStop() {
		// Clearing the flag lets the poller leave its loop after its current sleep; onStart sets
		// it again through initListView.
		isrun = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dbAdapter.close();
	}

	/**
	 * 初始化上报记录的所有数据
	 */
	public void initListView() {
		String statelist = "";
		listitem.clear();
		// Only top-level rows are listed, those whose parentid is the empty string.
		Cursor cr = dbAdapter.getSomedata("select * from t_blinfo t "
				+ "where t.parentid = '' and t.sendstate = '1'" // 只将已经发送并成功处理的信息显示在列表中
				+ " order by t.createdate desc"); // 时间由晚到早显示在列表中
		if (null != cr) {
			while (!cr.isAfterLast()) { // 将原始数据库的字段全部转变为键值对(标准的Hashmap模式)放入listitem中，核心全部数据都在这块
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lefttext", Gongju.longtoString(cr.getString(cr.getColumnIndex("createdate")))); // 获取上报时的时间
				map.put("id", cr.getString(cr.getColumnIndex("id")));
				map.put("msgsrcid", cr.getString(cr.getColumnIndex("msgsrcid")));
				map.put("righttext", "");
				map.put("fqtype", "");
				map.put("fqreason", "");
				String pic = cr.getString(cr.getColumnIndex("picpath"));
				if (pic.contains(".jpg")) {
					String[] picay = pic.split(";");
					int i = 0;
					for (@SuppressWarnings("unused")
					String s : picay) {
						i++;
					}
				}
				String title = cr.getString(cr.getColumnIndex("eventtype"));
				if (null == title || title.equals("")) {
					title = "其他";
				}
				String desc = cr.getString(cr.getColumnIndex("desc"));
				if (null == desc) {
					desc = "";
				}
				map.put("title", title);
				map.put("desc", desc);
				listitem.add(map); // 获取已经上报记录到列表
				// 当已上报为前提时，获取对应事件的流转状态
				String srcid = cr.getString(cr.getColumnIndex("msgsrcid"));
				// Ids of at least 32 characters are queued, each followed by a semicolon, so two
				// rows give "id1;id2;" with a trailing separator; rows with shorter ids are shown
				// but never get a state.
				if (!srcid.equals("") && srcid.length() >= 32) {
					statelist += srcid + ";";
				}
				cr.moveToNext();
			}
			cr.close();
		}
		// Must be set before the thread starts, or its loop would exit at once.
		isrun = true;
		frushEventState(statelist);
		// The assignment inside the call also leaves delete mode after every reload.
		lAdapter.setIsdel(isdel = false);
		lAdapter.notifyDataSetChanged();
	}

	/**
	 * 开启子线程，循环检查事件的上报状态
	 */
	private void frushEventState(String msglist) {
		// The previous thread stops, so a restart or a deletion leaves one poller running.
		GetEventStateTh old = stateTh;
		// Cleared before the interrupt so the old thread's stateTh == this check fails as soon as
		// it wakes.
		stateTh = null;
		if (null != old) {
			old.interrupt();
		}
		// With no queued ids no poller runs and stateTh stays null.
		if (null != msglist && !msglist.equals("")) {
			stateTh = new GetEventStateTh(msglist);
			stateTh.start();
		}
	}

	class GetEventStateTh extends Thread implements Runnable {
		private String msgidString; // msgid,用分号分隔

		public GetEventStateTh(String msgids) {
			msgidString = msgids;
		}

		@Override
		public void run() {
			// The loop runs until onStop clears isrun or initListView replaces this thread.
			while (isrun && stateTh == this) {
				// 每10秒刷新一次
				webservice webservice1 = new webservice(SspApplication.getInstance());
				// On a failed call the parse is skipped and the thread only waits for the next
				// round.
				boolean resultxml = webservice1
						.callFromweb("getMsgstate", new String[] { "msgidlist" }, new String[] { msgidString });
				if (resultxml) {
					String xml = webservice1.getXmlString();
					try {
						// getBytes uses the platform default charset to encode the reply for the
						// parser.
						byte[] xmlBytes = xml.getBytes();
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// 不解析外部实体
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = factory.newSAXParser();
						MsgStateHandler handler = new MsgStateHandler();
						parser.parse(oInputStream, handler);
						// Only result code "1" sends updates to the list; any other code leaves
						// the rows unchanged.
						if (handler.getresultCode().equalsIgnoreCase("1")) {
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("state", REFURUSHLIST);
							b.putSerializable("statelist", handler.getStateList());
							msg.setData(b);
							thhandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Parse or handler errors are only logged, and polling continues with the
						// next round.
						Log.i("fetchTaskListBypatrol1", webservice1.toString());
					}
				}
				try {
					// Polls every 10 seconds; an interrupt (from a replacement) only shortens the
					// wait, and the loop condition decides whether to stop.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// 被中断时继续按isrun判断是否退出
				}
			}
		}
	}

}
