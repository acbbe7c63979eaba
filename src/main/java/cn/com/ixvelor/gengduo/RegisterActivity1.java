/*
 * Runs one form in two modes chosen by the caller's forgetPs extra: 1 resets the password of an
 * existing phone number, and any other value registers a new user. Requesting an SMS code first
 * checks a local per-number send limit in SQLite, then starts a 40-second countdown thread and a
 * worker thread that asks the web service for the code. Submitting validates the fields and runs a
 * worker that calls the registration or password-change service. Each background thread reports
 * only through the handler, which maps an integer state in the message Bundle onto UI updates and
 * the closing dialog.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

/**
 * 注册页面.
 * 
 */
public class RegisterActivity1 extends Activity {
	private RegisterActivity1 context = this;

	private LinearLayout llBack,ll_address,ll_realname,ll_username,ll_comfirmps;
	private ImageButton imbMenu;
	private TextView txtTitle;
	private ProgressBar progressBar;
	private Spinner question_spinner;
	private EditText edtUsername, edtPassword, edanswer,edtRepassword, edtCalltel, edtRealname, edtAddress,

	edtYzm;

	private Button btnSubmit, yzmbtn;

	/**
	 * Worker for the latest submission; beginSubmitData replaces it on each submit.
	 */
	private Thread submitThread;
	
	/**
	 * Bundle key under which every handler message carries its state code.
	 */
	private static final String UPDATE_STATE = "update_state";
	
	/**
	 * Reply texts from the service that the submit worker compares against.
	 */
	private static final String REGISTER_SUCCESS_STRING = "success";
	
	private static final String REGISTER_HADREGISTER_STRING = "hadregister";
	
	private static final int REGISTER_SUCCESS = 2001;
	
	/**
	 * The submit worker starts from this state, so an unmatched reply or an exception ends as a
	 * failure.
	 */
	private static final int REGISTER_FAIL = 2002;
	
	/**
	 * Countdown tick state; it is the only state for which the handler leaves the progress bar as
	 * it is.
	 */
	public static final int REFRUSHBTN =2006;
	
	public static final int FORGET_PS_SUCCESS = 2008;
	
	public static final int SECURITY_WRONG = 2009;
	
	private static final int REGISTER_HADREGISTER = 2003;
	
	private static final int REGISTER_GETYZMGOOD = 2004;
	
	private static final int REGISTER_GETYZMERROR = 2005;
	
	private static final int REGISTER_YZMERROR = 2007;
	
	private DbAdapter dbAdapter;
	
	/**
	 * Mode flag from the launching intent: 1 means password reset, anything else registration, and
	 * -1 when the extra is missing.
	 */
	private Integer forgetPs;
	
	private SharedPreferences sp;
	
	private String yzm = "";
	
	/**
	 * Seconds left on the code button, set to 40 when a code is requested; the countdown loop
	 * exits once it reaches 0, so the handler and onDestroy set it to 0 to stop the loop early.
	 */
	private int secondbtn = 300000;
	
	private volatile Thread countdown;// 最新开始的倒计时线程
	
	private String answerString;
	
	/**
	 * Question text and answer joined by a comma, for example question Q with answer A gives
	 * "Q,A"; it is sent as the security parameter in both modes.
	 */
	private String security;
	
	/**
	 * Form values captured on click, so the worker threads and the handler read the same snapshot;
	 * username, realname and address are only filled in registration mode.
	 */
	private String username, password, repassword, calltel, realname, address,question;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_view1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// The adapter is opened and closed around each use in addMsgCount.
		dbAdapter = new DbAdapter(this);
		sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
		forgetPs = getIntent().getIntExtra("forgetPs", -1);
		initUI();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		
		txtTitle.setText(R.string.setting_register_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		edtUsername = (EditText) findViewById(R.id.register_userName);
		edtPassword = (EditText) findViewById(R.id.register_password);
		edtRepassword = (EditText) findViewById(R.id.register_repassword);
		edtCalltel = (EditText) findViewById(R.id.register_calltel);
		edtRealname = (EditText) findViewById(R.id.register_realname);
		edtAddress = (EditText) findViewById(R.id.register_address);
		edtYzm = (EditText) findViewById(R.id.register_yzm);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		
		yzmbtn = (Button) findViewById(R.id.yzmbtn);
		yzmbtn.setOnClickListener(btnYzmClickListener);
		
		question_spinner=(Spinner)findViewById(R.id.question_spinner);
		edanswer=(EditText)findViewById(R.id.answer);
		// Choices come from a string-array resource; the selected item's text, not its position,
		// is what gets submitted.
		String[] handlingItems=this.getResources().getStringArray(R.array.question);
		ArrayAdapter<String> handlingAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, handlingItems);
		handlingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question_spinner.setAdapter(handlingAdapter);
		
		
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		ll_comfirmps = (LinearLayout) findViewById(R.id.ll_comfirmps);
		
		// In reset mode the address, real name and username rows are hidden, while the
		// confirm-password row stays visible.
		if(forgetPs == 1){
			ll_address.setVisibility(View.GONE);
			ll_realname.setVisibility(View.GONE);
			ll_username.setVisibility(View.GONE);
			txtTitle.setText("重置密码");
		}
	}
	
	
	/**
	 * Returns how many codes are recorded for this number under the current Gongju.getSystemtime()
	 * value, or 0 when no row matches. The count column is text, which getLong reads as a number,
	 * and only the first matching row is used. The caller passes an adapter that is already open
	 * and a number that is already quote-escaped.
	 */
	private int getMsgCount(String telphone,DbAdapter dbAdapter){
		int count = 0;
		if(!dbAdapter.tabIsExist("t_msgcount")){
			dbAdapter.exeSql("create table t_msgcount(telmobile text,count text,time text);");
		}
		String sql = "select t.count from t_msgcount t where t.telmobile = '"+telphone+"' and t.time = '"+Gongju.getSystemtime()+"'";
		Cursor cr = dbAdapter.getSomedata(sql);
		if(!cr.isAfterLast()){
			count = (int)cr.getLong(cr.getColumnIndex("count"));
			cr.moveToNext();
		}
		
		cr.close();
		return count;
	}
	
	/**
	 * Records one more code request for the number and reports whether it is allowed. The limit is
	 * five per number per time value: the first request inserts '1', requests two to five update
	 * the row to 2 through 5, and the sixth sees 5 and returns false without writing. The request
	 * is counted before the service is called, so a failed send still uses up one of the five.
	 */
	private boolean addMsgCount(String telphone){
		// escape quotes before the number is put into SQL text
		telphone = telphone.replace("'", "''");
		boolean iscanadd = true;
		dbAdapter.open();
		// A table created just now holds no rows, so the first request inserts count 1 directly
		// without a lookup.
		if(!dbAdapter.tabIsExist("t_msgcount")){
			dbAdapter.exeSql("create table t_msgcount(telmobile text,count text,time text);");
			String sql = "insert into t_msgcount values('"+telphone+"','1','"+Gongju.getSystemtime()+"')";
			dbAdapter.exeSql(sql);
		}else{
			int count = this.getMsgCount(telphone, dbAdapter);
			if(count==5){
				iscanadd = false;
			}else{
				if(count==0){
					String sql = "insert into t_msgcount values('"+telphone+"','1','"+Gongju.getSystemtime()+"')";
					dbAdapter.exeSql(sql);
				}else{
					++count;
					String sql = "update t_msgcount set count = '"+count+"' where telmobile = '"+telphone+"' and time = '"+Gongju.getSystemtime()+"'";
					dbAdapter.exeSql(sql);
				}

			}
		}
		
		dbAdapter.close();
		return iscanadd;
	}

	/**
	 * Validation stops at the first empty or mismatched field with a toast, checking in turn the
	 * answer, phone, password and password match, then, only in registration mode, the confirm
	 * password and username. Once everything passes, the submit button is disabled until the
	 * handler re-enables it on a failure state.
	 */
	private View.OnClickListener btnSubmitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			calltel = edtCalltel.getText().toString();
			password = edtPassword.getText().toString();
			yzm = edtYzm.getText().toString();
			repassword = edtRepassword.getText().toString();
			question = question_spinner.getSelectedItem().toString();
			answerString = edanswer.getText().toString();
			
			security = question + "," + answerString;
			
			if(answerString ==null||"".equals(answerString)){
				Toast.makeText(context, "密保答案不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (calltel == null || "".equals(calltel)) {
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			else if (password == null || "".equals(password)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
				return;
			} else {
				if (!password.equals(repassword)) {
					Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				} else {
					if(forgetPs != 1){
						username = edtUsername.getText().toString();
						realname = edtRealname.getText().toString();
						address = edtAddress.getText().toString();
						if (repassword == null || "".equals(repassword)) {
							Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_LONG).show();
						} else if (username == null || "".equals(username)) {
							Toast.makeText(context, "用户名不能为空", Toast.LENGTH_LONG).show();
						} else {
							btnSubmit.setClickable(false);
							beginSubmitData();

						}
					}else{
						btnSubmit.setClickable(false);
						beginSubmitData();
					}
				}
			}
		}
	};

	private View.OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	/**
	 * The 11-character length check is the only format check on the number; the countdown and the
	 * service call start only after addMsgCount accepts the request.
	 */
	private View.OnClickListener btnYzmClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			calltel = edtCalltel.getText().toString();
			if (calltel == null || "".equals(calltel)) {
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (calltel.length() != 11) {
				Toast.makeText(context, "手机号码不正确", Toast.LENGTH_LONG).show();
			}else{
				if(!addMsgCount(calltel)){
					Toast.makeText(context, "该号码短信发送量已经超过上限，请核对您的手机号正确与否再进行发送！", Toast.LENGTH_LONG).show();
				}else{
					// Gives 40 ticks: the countdown posts 40, 39 and so on down to 1, and the
					// handler restores the button on the tick showing 1.
					secondbtn = 40;
					yzmbtn.setClickable(false);
					countdown = new Thread(refrushBtnText);
					countdown.start();

					Toast.makeText(RegisterActivity1.this, "请求已发出，请耐心等待回复", Toast.LENGTH_SHORT)
					.show();
					Thread td = new Thread(getYzm);
					td.start();

				}
			}
		}
	};

	
	/**
	 * Shows the progress bar and starts a fresh submit worker, interrupting any previous one
	 * first; the field is cleared before the interrupt, so submitThread only ever refers to the
	 * newest worker.
	 */
	private void beginSubmitData() {
		progressBar.setVisibility(View.VISIBLE);
		if (submitThread != null) {
			Thread thread = submitThread;
			submitThread = null;
			thread.interrupt();
		}
		submitThread = new Thread(runnable);
		submitThread.start();
	}

	/**
	 * Calls changPwd in reset mode or registerUser otherwise, maps the reply text to a state code
	 * and posts it. Each run posts exactly one message, which is REGISTER_FAIL when the call
	 * returns false, throws, or gets none of the known replies.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int state = REGISTER_FAIL;
			webservice ws = new webservice(context);
			try {
				boolean flag = false;
				if (forgetPs == 1) {
					flag = ws.callFromweb("changPwd", new String[] { "pwd", "telphone", "yzm","security" },
							new String[] { password, calltel, yzm,security });
				}else{
					flag = ws.callFromweb("registerUser", new String[] { "username", "password", "calltel",
							"realname", "address", "yzm" ,"security" }, new String[] { username, password,
							calltel, realname, address, yzm ,security });
				}
				
				if (flag) {

					String resultXml = ws.getXmlString();
					if (REGISTER_SUCCESS_STRING.equals(resultXml)) {
						// 注册成功
						state = REGISTER_SUCCESS;
					} else if (REGISTER_HADREGISTER_STRING.equals(resultXml)) {
						// 该用户已经注册
						state = REGISTER_HADREGISTER;
					} else if ("yzmerror".equals(resultXml)||"yzm_error".equals(resultXml)) {
						// Both spellings of the reply mean the typed SMS code was wrong.
						state = REGISTER_YZMERROR;
					}else if("good".equals(resultXml)){
						// The "good" reply is the success answer of the password change.
						state =  FORGET_PS_SUCCESS;
					}else if("answer_wrong".equals(resultXml)){
						state =  SECURITY_WRONG;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt(UPDATE_STATE, state);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Posts one tick per second with the value taken before the decrement, so starting from 40 the
	 * ticks run 40 down to 1 and the loop ends at 0 after about 40 seconds.
	 */
	private Runnable refrushBtnText = new Runnable() {
		@Override
		public void run() {
			// 较早的倒计时线程在新的开始后停止
			while (secondbtn > 0 && countdown == Thread.currentThread()) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt(UPDATE_STATE, REFRUSHBTN);
				data.putInt("time", secondbtn--);
				msg.setData(data);
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * Requests an SMS code through getRegisterNum in registration mode or getYzm in reset mode.
	 * The reply hadman means the number is already used; good_telphone or any 6-character reply
	 * counts as sent; error or a failed call counts as a failure. Any other reply posts nothing
	 * and leaves the countdown running.
	 */
	private Runnable getYzm = new Runnable() {
		@Override
		public void run() {
			webservice webs = new webservice(RegisterActivity1.this);
			boolean re;
			if(forgetPs != 1){
				re = webs.callFromweb("getRegisterNum", new String[] { "telphone" }, new String[] { calltel });
			}else{
				re = webs.callFromweb("getYzm", new String[] { "telphone" }, new String[] { calltel });
			}
			if(re){
				String reString = webs.getXmlString();
				if(reString.equals("hadman")){
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt(UPDATE_STATE, REGISTER_HADREGISTER);
					msg.setData(data);
					handler.sendMessage(msg);
				}else if(reString.equals("good_telphone") || reString.length() == 6){
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt(UPDATE_STATE, REGISTER_GETYZMGOOD);
					msg.setData(data);
					handler.sendMessage(msg);
				}else if(reString.equals("error")){
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt(UPDATE_STATE, REGISTER_GETYZMERROR);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}else{
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt(UPDATE_STATE, REGISTER_GETYZMERROR);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};

	
	/**
	 * Receives the messages of all three worker runnables on the main thread and decides per state
	 * which button becomes clickable again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt(UPDATE_STATE);
			// 倒计时的刷新不关闭提交的进度条
			if (state != REFRUSHBTN) progressBar.setVisibility(View.GONE);
			switch (state) {
			case REGISTER_SUCCESS:
				createDialog("恭喜您注册成功!", true);
				// Stores the new user in the application at once; pressing OK in the dialog
				// replaces it with one built from the same fields and also saves them to
				// preferences.
				Reportuser loginUser = new Reportuser();
				loginUser.setAddress(address);
				loginUser.setCallTel(calltel);
				loginUser.setCreateTime(System.currentTimeMillis());
				loginUser.setUsername(username);
				loginUser.setPassword(password);
				loginUser.setName(realname);
				((SspApplication)getApplicationContext()).setLoginUser(loginUser);
				
				break;
			case FORGET_PS_SUCCESS:
				createDialog("密码重置成功", true);
				break;
			case REGISTER_FAIL:
				createDialog("用户注册失败，请重试!", false);
				btnSubmit.setClickable(true);
				break;
			case REFRUSHBTN:
				// The tick showing 1 is the last one posted, so the button is restored here
				// instead of waiting for a 0 tick that never comes.
				if(msg.getData().getInt("time") == 1){
					yzmbtn.setClickable(true);
					yzmbtn.setText("验证码");
				}else{
					yzmbtn.setText(msg.getData().getInt("time")+"");
				}
				break;
			case REGISTER_GETYZMGOOD:
				Toast.makeText(RegisterActivity1.this, "请等待几分钟后查看短信息", Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_GETYZMERROR:
				Toast.makeText(RegisterActivity1.this, "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
				// Setting the seconds to 0 makes the countdown loop exit at its next check, so it
				// posts no further ticks over the restored label.
				secondbtn = 0;
				yzmbtn.setText("验证码");
				yzmbtn.setClickable(true);
				break;
			case REGISTER_YZMERROR:
				Toast.makeText(RegisterActivity1.this, "验证码不准确", Toast.LENGTH_SHORT).show();
				btnSubmit.setClickable(true);
				break;
			// This state can come from both the code request and the submit, so it resets both
			// buttons and stops the countdown.
			case REGISTER_HADREGISTER:
				createDialog("该手机号已使用，请更换手机号!", false);
				btnSubmit.setClickable(true);
				secondbtn = 0;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				yzmbtn.setText("验证码");
				yzmbtn.setClickable(true);
				break;
			case SECURITY_WRONG:
				Toast.makeText(RegisterActivity1.this, "密保问题回答错误", Toast.LENGTH_SHORT).show();
				btnSubmit.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On OK, a success dialog saves the result to the login_user_info preferences, returns result
	 * code 4444 to the caller and closes the screen; a failure dialog only closes itself.
	 * Registration saves username, password, real name, phone and address and sets the application
	 * user, while a reset only overwrites the stored password.
	 */
	private void createDialog(String str, final boolean isSuccess) {
		// 界面已关闭（如提交中按了返回）时不再弹框
		if (isFinishing()) return;
		new AlertDialog.Builder(context).setTitle("提示").setMessage(str).setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (isSuccess) {
					android.content.SharedPreferences.Editor editor = getSharedPreferences("login_user_info",
							Context.MODE_PRIVATE).edit();
					if(forgetPs != 1){
						editor.putString("username", username)
							  .putString("password", password)
							  .putString("realname", realname);
						editor.putString("calltel", calltel)
							  .putString("address", address);
						
						Reportuser loginUser = new Reportuser(username, password, realname, calltel, address);
						((SspApplication) getApplicationContext()).setLoginUser(loginUser);
					}else{
						editor.putString("password", password);
					}
					// commit writes synchronously, so the values are stored before the screen
					// finishes.
					editor.commit();
					setResult(4444);
					// setResult() 是将结果返回给调用thisActivity的Activity。
					context.finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		}).create().show();
	}

	/**
	 * Handles Back here so that leaving plays the same slide animation as the title-bar back link;
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// back键
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Zeroing the seconds lets a running countdown thread leave its loop within about a second
		// once the screen is destroyed.
		secondbtn = 0;
		super.onDestroy();
	}

}
