/*
 * Shows the logged-in user's consult messages as a chat-style list and lets the user send new
 * ones. Startup runs two background steps in sequence. First, a server fetch saves records newer
 * than the stored time into the local store. Its finish message then makes the handler start a
 * paged local query of ten rows that fills the shared list. Sending adds a pending entry, posts it
 * from a worker thread and reports success or failure back. Workers reach the UI only through the
 * handler's "load_state" codes, and the adapter redraws from a sorted copy, so list changes need
 * forSafeNotifyDataSetChanged to show.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.gengduo.data.ConsultData;
import cn.com.ixvelor.gengduo.data.Ssp_consult;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConsultListActivity extends BaseActivity implements PullDownView.onPullDownViewUpdateListener{

	/**
	 * Handler code posted when the server sync ends, whether it succeeded or not; it triggers the
	 * first local page load.
	 */
	private static final int LOAD_FROM_SERVER_FINISH = 1111;
	/**标题栏控件*/
	private TextView txtTitle;
	private ImageButton imbMenu;
	private LinearLayout llBack;
	
	private LayoutInflater inflater;
	/**
	 * Entry currently being sent: the send thread reads it and replaces it with the server's copy,
	 * and the handler's failure branch marks it failed.
	 */
	private Ssp_consult sendConsultBean;
	/**
	 * Worker for the current local page query; beginLoadData replaces it before each new page.
	 */
	private Thread localThread;
	private Reportuser loginUser;
	private List<Ssp_consult> receiveInfoList = Collections.synchronizedList(new ArrayList<Ssp_consult>());// 发送线程、加载线程与界面共用
	private ConsultListActivity context = ConsultListActivity.this;
	//发送消息
	private Button btnSend;
	private EditText edtConsutlMsg;
	private TextView txtcount;
	
	private PullDownView pullDownView;
	private ListView listView;
	private ConsultAdapter adapter;
	/**
	 * The runnable turns this into an SQL offset of (pageNum-1)*10.
	 */
	private int pageNum = 1;//页码，用于显示历史记录
	/**
	 * Row count of the last local page; onPullDownViewUpdate treats a value under 10 as the end of
	 * history.
	 */
	private int loadmoreCount = 0;
	/**
	 * Tells the handler's error branch which load failed: 10104 for the first page after the
	 * server sync, 10106 for a pull-down page.
	 */
	private int loadStateType;
	private int maxlength=140;
	
	private String consult;
	private ConsultData consultData;
	/**
	 * Read once in initUI and sent to the server as the sync point; 0 when no time has been saved
	 * yet.
	 */
	private long lastUpdatetime;//最后一条记录的时间
	
	
	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	private OnClickListener sendMsgClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			consult = edtConsutlMsg.getText().toString();
			// Empty input only shows a toast and sends nothing.
			if(consult!=null&&!consult.equals("")){
				edtConsutlMsg.setText("");
				// Type "1" makes the adapter draw this entry with the send layout; its createtime
				// comes from the local clock.
				sendConsultBean = new Ssp_consult("", consult, loginUser.getCallTel(), "1", System.currentTimeMillis(), false, true);
				// The entry is listed and redrawn before the request starts, so the user sees it
				// at once.
				receiveInfoList.add(sendConsultBean);
				adapter.forSafeNotifyDataSetChanged();
				listView.setSelection(receiveInfoList.size());
				beginAddConsult();
			}else{
				Toast.makeText(context, "咨询内容不能为空", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.consultlist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);//设置头标题view
		initUI();
		// initUI must finish first, because the server thread reads loginUser and consultData,
		// which it assigns.
		beginLoadDataFromServer();
	}
	
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		
		txtTitle.setText(R.string.setting_consult_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(android.view.View.GONE);
		
		btnSend = (Button) findViewById(R.id.btnSendMsg);
		edtConsutlMsg = (EditText) findViewById(R.id.consult_edittext);
		// The watcher updates the remaining-count label and trims input beyond 140 characters.
		edtConsutlMsg.addTextChangedListener(new MaxLengthWatcher(maxlength, edtConsutlMsg));
		btnSend.setOnClickListener(sendMsgClickListener);
		pullDownView = (PullDownView) findViewById(R.id.consult_pullDownView);
		listView = (ListView) findViewById(R.id.consult_listView);
		pullDownView.setUpdateHandle(context);
		lastUpdatetime = getSharedPreferences("consult_update_time", Context.MODE_PRIVATE).getLong(ConsultListActivity.class.getName(), 0);
		Date lastUpdateDate;
		// With no stored sync time, the pull-down header shows the current time.
		if(lastUpdatetime == 0){
			lastUpdateDate = new Date(System.currentTimeMillis());
		}else{
			lastUpdateDate = new Date(lastUpdatetime);
		}
		pullDownView.setUpdateDate(lastUpdateDate);//设置更新时间
		adapter = new ConsultAdapter();
		listView.setAdapter(adapter);
		pullDownView.setPulldownBeginLoading();
		
		inflater = LayoutInflater.from(context);
		loginUser = ((SspApplication)getApplicationContext()).getLoginUser();
		consultData = new ConsultData(context);
		txtcount=(TextView) findViewById(R.id.textcount);
	}


	/**
	 * 发送咨询消息到服务器
	 */
	private void beginAddConsult() {
		// Stays disabled until the handler receives 2001 or 2002, so sendConsultBean is not
		// replaced while a request is running.
		btnSend.setClickable(false);
		new Thread(){
			@Override
			public void run() {
				// The state starts as the failure code 2002 and becomes 2001 only when the server
				// returns a consult with a non-empty id. Network errors, parse errors and an empty
				// id all take the failure path in the handler. The state is this thread's own, so a
				// history load running at the same time cannot change it.
				int loadState = 2002;
				webservice webservice = new webservice(context);
				try {
					boolean flag = webservice.callFromweb("addConsult", new String[]{"desc","calltel"}, 
							new String[]{sendConsultBean.getDesc(),sendConsultBean.getCalltel()});
					if(flag){
						String resultXml = webservice.getXmlString();
						Gson gson = new Gson();
						Ssp_consult bean = gson.fromJson(resultXml, Ssp_consult.class);
						if(bean!=null && bean.getId()!=null&&!bean.getId().equals("") ){
							loadState = 2001;
							bean.setIssend(true);
							bean.setIssending(false);
							// The local pending entry is swapped for the server's bean, so the
							// list keeps one copy, marked sent.
							receiveInfoList.remove(sendConsultBean);
							receiveInfoList.add(bean);
							sendConsultBean = bean;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent on every path, so the button is always re-enabled.
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("load_state", loadState);
				msg.setData(data);
				handler.sendMessage(msg);
			}
			
		}.start();
	}
	
	/**
	 * 从服务端加载更新数据
	 */
	private void beginLoadDataFromServer() {
		Thread mThread = new Thread(runnableFromServer);
		mThread.start();
	}

	private Runnable runnableFromServer = new Runnable() {
		
		@Override
		public void run() {
			webservice webservice = new webservice(context);
			try {
				boolean flag = webservice.callFromweb("getConsultList", new String[]{"calltel","lastUpdatetime"}, 
						new String[]{loginUser.getCallTel(),lastUpdatetime+""});
				if(flag){
					String resultXml = webservice.getXmlString();
					Gson gson = new Gson();
					List<Ssp_consult> list = gson.fromJson(resultXml, new TypeToken<List<Ssp_consult>>() {}.getType());
					// A null or empty response leaves the local store and the stored sync time
					// unchanged.
					if(list!=null&&list.size()>0){
						for (Ssp_consult cs : list) {
							// Marked sent before saving, so rows that came from the server draw
							// without the fail icon.
							cs.setIssend(true);
							consultData.saveData(cs);
						}
						// Stores the first element's createtime as the next sync point; the field
						// picks it up the next time initUI runs.
						getSharedPreferences("consult_update_time", Context.MODE_PRIVATE)
						.edit().putLong(ConsultListActivity.class.getName(), list.get(0).getCreatetime()).commit();//保存最后条更新的记录时间
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Sent even after an error, so history still loads from what is already stored
			// locally.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", LOAD_FROM_SERVER_FINISH);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * 加载所有历史记录
	 */
	private void beginLoadData() {
		// The previous worker is dropped and interrupted before one starts for the current
		// pageNum.
		if(localThread != null){
			Thread thread = localThread;
			localThread = null;
			thread.interrupt();//释放线程使用
		}
		localThread = new Thread(runnable);
		localThread.start();
	}
	/**
	 * 历史记录分页访问
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Stays at the error code 10103 unless the query completes.
			int loadState = 10103;
			int pageSize = 10;
			// Example: pageNum 3 gives offset 20, so rows 21 to 30 in newest-first order.
			int pageIndex = (pageNum-1)*pageSize;
			try {
				// 单引号转义，避免拼接SQL被注入
				String callTel = String.valueOf(loginUser.getCallTel()).replace("'", "''");
				String sql = "select * from t_consult c where c.calltel='"+callTel+"' order by c.createtime desc limit "+pageSize+" offset "+pageIndex;
				List<Ssp_consult> consults = consultData.getConsultList(sql);
				// A null result counts as an empty page: loadmoreCount becomes 0, the state is
				// 1001, and the next pull reports the end.
				if(consults == null){
					consults = new ArrayList<Ssp_consult>();
				}
				loadmoreCount = consults.size();
				loadState = 1001;
				receiveInfoList.addAll(consults);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", loadState);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Each worker sends a Bundle with this key; an unknown code matches no case and does
			// nothing.
			int state = msg.getData().getInt("load_state");
			switch (state) {
			case 1001:
				adapter.forSafeNotifyDataSetChanged();
				// Selects the position equal to the count just loaded, for example 10 after a full
				// page.
				listView.setSelection(loadmoreCount);
				String toastStr = "加载了"+loadmoreCount+"条咨询记录";
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				if(pullDownView!=null) pullDownView.didActionFinished(new Date(System.currentTimeMillis()));
				break;
			case 2001://发送咨询消息
				btnSend.setClickable(true);
				adapter.forSafeNotifyDataSetChanged();
				break;
			case 2002://发送消息失败
				btnSend.setClickable(true);
				// Removing and re-adding the bean with both flags false makes getView show the
				// fail icon. The bean is also saved to the local store, and the retry path deletes
				// that copy by createtime.
				receiveInfoList.remove(sendConsultBean);
				sendConsultBean.setIssend(false);
				sendConsultBean.setIssending(false);
				receiveInfoList.add(sendConsultBean);
				consultData.saveData(sendConsultBean);
				adapter.forSafeNotifyDataSetChanged();
				break;
			case 10103:
				Toast.makeText(context, "数据加载错误,请重试!", Toast.LENGTH_LONG).show();
				// 10104 means the first page after startup failed, so the screen closes; a failed
				// pull-down page only shows the toast.
				if(loadStateType==10104){
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				if(pullDownView!=null) pullDownView.didActionFinished(new Date(System.currentTimeMillis()));
				break;
			case LOAD_FROM_SERVER_FINISH://服务器端更新
				// Marks the next local load as the startup one, then queries the current page,
				// which is 1 at startup.
				loadStateType = 10104;
				beginLoadData();
			}
		};
	};
	
	
	@Override
	public void onPullDownViewUpdate() {
		// A page below ten rows means history is used up. Example: 25 stored rows load as 10, 10
		// and 5, and the pull after the 5-row page stops here. With exactly 10 rows, one more pull
		// loads an empty page before this branch applies.
		if(loadmoreCount<10){
			Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			if(pullDownView!=null) pullDownView.didActionFinished(new Date(System.currentTimeMillis()));
		}else{
			adapter.forSafeNotifyDataSetChanged();
			loadStateType = 10106;
			pageNum++;
			beginLoadData();
		}
	}
	
	/**
	 * 监听 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes with the same slide animation as the title-bar back and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);//页面跳转动画效果
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 咨询消息列表适配器
	 */
	private class ConsultAdapter extends BaseAdapter{
		/**
		 * getView reads only this copy, so rows added by worker threads do not change what the
		 * adapter counts until the next refresh.
		 */
		private List<Ssp_consult> allData = new ArrayList<Ssp_consult>();
		
		public void forSafeNotifyDataSetChanged(){
			this.allData.clear();
			this.allData.addAll(receiveInfoList);
			// The order depends on how Ssp_consult compares itself.
			Collections.sort(allData);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return allData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, so no visibility state carries over from a
			// recycled view.
			final Ssp_consult item = allData.get(position);
			View view;
			if(item.getType().equals("1")){//发送消息
				view = inflater.inflate(R.layout.consultlist_item_send, null);
				ImageView imgFail = (ImageView)view.findViewById(R.id.img_fail_send);
				ProgressBar pbSend = (ProgressBar)view.findViewById(R.id.progress_consult_sending);
				// Not sent and sending shows the progress bar; not sent and not sending shows the
				// fail icon with retry; a sent item shows neither.
				if(!item.isIssend()&&item.isIssending()){
					imgFail.setVisibility(View.GONE);
					pbSend.setVisibility(View.VISIBLE);
				}else if(!item.isIssend()&&!item.isIssending()){
					imgFail.setVisibility(View.VISIBLE);
					pbSend.setVisibility(View.GONE);
					imgFail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
		                    .setTitleText(" 确认重发该咨询消息？ ")
		                    .setContentText(null)       
		                    .setCancelText(" 取  消 ")
		                    .setConfirmText(" 确  定 ")
		                    .showCancelButton(true)
		                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                        @Override
		                        public void onClick(SweetAlertDialog sDialog) {
		                            sDialog.cancel();
		                        }
		                    })
		                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                        @Override
		                        public void onClick(SweetAlertDialog sDialog) {
		                        	// Retry marks the item as sending, makes it the current send,
		                        	// deletes its local copy by createtime, then resends it. On
		                        	// failure the handler saves it again.
		                        	item.setIssend(false);
		                        	item.setIssending(true);
		                        	forSafeNotifyDataSetChanged();
		                        	sendConsultBean = item;
		                        	consultData.delData(item.getCreatetime()+"");
		                        	beginAddConsult();
		                        }
		                    }).show();
						}
					});
				}else{//成功
					imgFail.setVisibility(View.GONE);
					pbSend.setVisibility(View.GONE);
				}
				
			}else{//收到消息
				view = inflater.inflate(R.layout.consultlist_item_receive, null);
			}
			
			TextView txtDate = (TextView)view.findViewById(R.id.txtDate);
			TextView txtMsg = (TextView)view.findViewById(R.id.txtMsgContent);
			// The first row always shows the date and time; a later row shows it only when its day
			// differs from the previous row's, by Gongju.getDateByLong.
			if(position==0){
				txtDate.setVisibility(View.VISIBLE);
				txtDate.setText(Gongju.getDateTimeByLong(item.getCreatetime()));
			}else{
				Ssp_consult previousItem = allData.get(position-1);
				String previousDate = Gongju.getDateByLong(previousItem.getCreatetime());
				String date = Gongju.getDateByLong(item.getCreatetime());
				if(date!=null&&!date.equals(previousDate)){
					txtDate.setVisibility(View.VISIBLE);
					txtDate.setText(Gongju.getDateTimeByLong(item.getCreatetime()));
				}
			}
			txtMsg.setText(item.getDesc());
			return view;
		}
		
	}
	/**
	 * 显示还可以输入的字数
	 */
	public class MaxLengthWatcher implements TextWatcher {

	    private int maxLen = 0;
	    private EditText editText = null;

	    public MaxLengthWatcher(int maxLen, EditText editText) {
	        this.maxLen = maxLen;
	        this.editText = editText;
	    }

	    public void afterTextChanged(Editable arg0) {
	      
	    }

	    public void beforeTextChanged(CharSequence arg0,int arg1, int arg2, int arg3) {
	        
	    }

	    /**
	     * Runs on every edit, and the label shows maxLen minus the current length. Example:
	     * pasting up to 145 characters shows -5, then the text is cut to 140 and setText runs this
	     * again, showing 0.
	     */
	    public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
	        Editable editable = editText.getText();
	        int len = editable.length();
	        txtcount.setText((maxLen-len)+"");
	        if(len > maxLen)
	        {
	            int selEndIndex = Selection.getSelectionEnd(editable);
	            String str = editable.toString();
	            //截取新字符串
	            String newStr = str.substring(0,maxLen);
	            editText.setText(newStr);
	            editable = editText.getText();

	            //新字符串的长度
	            int newLen = editable.length();
	            //旧光标位置超过字符串长度
	            if(selEndIndex > newLen)
	            {
	                // Keeps the cursor inside the shortened text.
	                selEndIndex = editable.length();
	            }
	            //设置新光标所在的位置
	            Selection.setSelection(editable, selEndIndex);
	            Toast.makeText(ConsultListActivity.this, "字数有限，您先简化描述吧", Toast.LENGTH_SHORT).show();
	        }
	    }

	}
}
