/*
 * Drives a screen that registers a new account or, when the launching intent has forgetPs equal to
 * 1, resets a password by phone number. Clicking the code button checks and counts SMS requests
 * per number in a local table, then starts a one-second countdown thread and a web call that asks
 * for a verification code. Submitting checks the form and runs another web call on a background
 * thread. Both background threads report back only by posting Bundles whose "update_state" key the
 * main-thread handler switches on to update buttons and show toasts or dialogs. A successful
 * result is saved to the login_user_info preferences and the application's login user once the
 * dialog is confirmed.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

public class RegisterActivity extends Activity {

	// 变量申明*****************************
	private RegisterActivity context = this;

	private SharedPreferences sp;
	private String username;

	private String password;
	private String realname;
	private String calltel;
	private String address;
	private String yzm = "";
	private String repassword;
	private String question;
	private String answerString;
	private String security;

	private DbAdapter dbAdapter;

	/**
	 * Only the latest submit thread is kept here; beginSubmitData interrupts the previous one
	 * before replacing it.
	 */
	private Thread submitThread;

	/**
	 * Seconds left on the code button countdown. The countdown loop uses it as its stop flag, so
	 * setting it to 0 from the handler or onDestroy ends the loop after its current sleep.
	 */
	private int secondbtn = 300000;

	private volatile Thread countdown;// 最新开始的倒计时线程

	/**
	 * Read from the intent extra in onCreate, with -1 as the default. Only the value 1 selects
	 * password reset mode; any other value means registration.
	 */
	private Integer forgetPs;

	// 组件申明*****************************
	// 标题
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	// 标题结束

	// 控件区
	private EditText edtUsername;
	private EditText edtPassword;
	private EditText edtRepassword;
	private EditText edtRealname;
	private EditText edtCalltel;
	private EditText edtAddress;
	private EditText edtYzm;
	private Button btnSubmit;
	private Button yzmbtn;
	private Spinner question_spinner;
	private EditText edanswer;

	// 根据状态显示的输入框
	private LinearLayout ll_address, ll_realname, ll_username, ll_comfirmps;
	// 业务处理*****************************
	// 注册任务事件**************************
	private static final int REGISTER_GETYZMGOOD = 2004;
	/**
	 * Values of the "update_state" key posted to handler. The registered and failed states are
	 * written as the literals 2001 and 2002 instead.
	 */
	private static final int REGISTER_HADREGISTER = 2003;
	private static final int REGISTER_GETYZMERROR = 2005;
	public static final int REFRUSHBTN = 2006;
	private static final int REGISTER_YZMERROR = 2007;
	public static final int FORGET_PS_SUCCESS = 2008;
	public static final int SECURITY_WRONG = 2009;
	// 注册任务事件**************************

	// 几个常规事件**************************
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	/**
	 * Checks run in order: answer, phone, password, then password match. The first failure shows a
	 * toast and returns before anything is sent.
	 */
	private View.OnClickListener btnSubmitClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			calltel = edtCalltel.getText().toString();
			password = edtPassword.getText().toString();
			yzm = edtYzm.getText().toString();
			repassword = edtRepassword.getText().toString();
			question = question_spinner.getSelectedItem().toString();
			answerString = edanswer.getText().toString();
			// Question and answer are joined with a comma, so question "Q" and answer "blue" give
			// "Q,blue".
			security = question + "," + answerString;
			// 提交数据
			if (answerString == null || "".equals(answerString)) {
				Toast.makeText(context, "密保答案不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (calltel == null || "".equals(calltel)) {
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (password == null || "".equals(password)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
				return;
			} else if (!password.equals(repassword)) {
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				return;
			}
			// In reset mode the username, real name and address rows are hidden, so those fields
			// are neither read nor checked here.
			if (forgetPs != 1) {
				username = edtUsername.getText().toString();
				realname = edtRealname.getText().toString();
				address = edtAddress.getText().toString();
				if (repassword == null || "".equals(repassword)) {
					Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (username == null || "".equals(username)) {
					Toast.makeText(context, "用户名不能为空", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Stays disabled until the handler sees a failure state. Success leaves it disabled
			// because confirming the dialog finishes the activity.
			btnSubmit.setClickable(false);
			beginSubmitData();
		}
	};

	private View.OnClickListener btnYzmClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {

			calltel = edtCalltel.getText().toString();
			if (calltel == null || "".equals(calltel)) {
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Only the length is checked, so any 11-character entry passes.
				if (calltel.length() != 11) {
					Toast.makeText(context, "手机号码不正确", Toast.LENGTH_LONG).show();
				} else {
					// The count is raised before the web call, so a request that later fails still
					// uses up one of the allowed sends.
					if (addMsgCount(calltel) == false) {
						Toast.makeText(context, "该号码短信发送量已经超过上限，请核对您的手机号正确与否再进行发送！",
								Toast.LENGTH_LONG).show();
						return;
					} else {

						// With 40 the countdown posts 40, 39 and so on down to 1, and the handler
						// re-enables the button on the tick carrying 1.
						secondbtn = 40;
						yzmbtn.setClickable(false);
						// Assigning the volatile field before start makes any older countdown
						// thread fail its identity check on its next pass and stop, so only one
						// thread updates the label.
						countdown = new Thread(refrushBtnText);
						countdown.start();
						Toast.makeText(RegisterActivity.this, "请求已发出，请耐心等待回复",
								Toast.LENGTH_SHORT).show();
						Thread td = new Thread(getYzm);
						td.start();
					}
				}

			}

		}
	};
	// 几个常规事件**************************

	// 业务方法*****************************
	private Runnable refrushBtnText = new Runnable() {
		@Override
		public void run() {
			// 每秒发送一次倒计时；较早的倒计时线程在新的开始后停止
			while (secondbtn > 0 && countdown == Thread.currentThread()) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("update_state", REFRUSHBTN);
				// Post-decrement sends the current value and then lowers it. Starting from 40, the
				// last message carries 1 and the loop then exits with secondbtn at 0.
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
	private Runnable getYzm = new Runnable() {
		@Override
		public void run() {
			webservice webservice = new webservice(RegisterActivity.this);
			boolean re;
			// Registration calls getRegisterNum and reset calls getYzm; both send only the phone
			// number.
			if (forgetPs != 1) {
				re = webservice.callFromweb("getRegisterNum",
						new String[] { "telphone" },
						new String[] { calltel });
			} else {
				re = webservice.callFromweb("getYzm", new String[] { "telphone" },
						new String[] { calltel });
			}
			if (re) {
				String reString = webservice.getXmlString();

				// Replies map as follows: "hadman" gives REGISTER_HADREGISTER, "good_telphone" or
				// any six-character string gives REGISTER_GETYZMGOOD, and "error" gives
				// REGISTER_GETYZMERROR. Any other reply posts nothing, so the countdown just runs
				// out.
				if (reString.equals("hadman")) {
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("update_state", REGISTER_HADREGISTER);
					msg.setData(data);
					handler.sendMessage(msg);
				} else if (reString.equals("good_telphone")
						|| reString.length() == 6) {
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("update_state", REGISTER_GETYZMGOOD);
					msg.setData(data);
					handler.sendMessage(msg);
				} else if (reString.equals("error")) {
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("update_state", REGISTER_GETYZMERROR);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			} else {
				// A failed call posts the same state as an "error" reply, which stops the
				// countdown and restores the button.
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("update_state", REGISTER_GETYZMERROR);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * 处理短信发送次数
	 */
	private int getMsgCount(String telphone, DbAdapter dbAdapter) {
		// Returns the stored count for this number and the current Gongju.getSystemtime() value,
		// or 0 when no row matches. Counts are stored as text and read back through getLong.
		int count = 0;
		if (dbAdapter.tabIsExist("t_msgcount") == false) {
			dbAdapter
					.exeSql("create table t_msgcount(telmobile text,count text,time text);");
		}
		// telphone arrives here with single quotes already doubled by addMsgCount.
		String sql = "select t.count from t_msgcount t where t.telmobile = '"
				+ telphone + "' and t.time = '"
				+ Gongju.getSystemtime() + "'";
		Cursor cr = dbAdapter.getSomedata(sql);
		// Only the first matching row is read.
		if (!cr.isAfterLast()) {
			count = (int) cr.getLong(cr.getColumnIndex("count"));
			cr.moveToNext();
		}
		cr.close();
		return count;
	}

	/**
	 * Returns false only when the limit has already been reached; otherwise it records one more
	 * send. The adapter is opened and closed around the whole call, and getMsgCount relies on it
	 * being open.
	 */
	private boolean addMsgCount(String telphone) {
		boolean iscanadd = true;
		// 转义单引号，避免号码破坏SQL语句
		telphone = telphone.replace("'", "''");
		dbAdapter.open();
		// A missing table means no sends yet, so the table is created and a first row with count 1
		// is written.
		if (dbAdapter.tabIsExist("t_msgcount") == false) {
			dbAdapter
					.exeSql("create table t_msgcount(telmobile text,count text,time text);");
			String sql = "insert into t_msgcount values('" + telphone
					+ "','1','" + Gongju.getSystemtime() + "')";
			dbAdapter.exeSql(sql);
		} else {
			int count = getMsgCount(telphone, dbAdapter);
			// Trace: at 0 a row with '1' is inserted; at 1 to 4 the row is updated to 2 to 5 and
			// the send is allowed; at 5 the send is refused and nothing is written. So five sends
			// pass per number and getSystemtime value, and the sixth fails.
			if (count == 5) {
				iscanadd = false;
			} else if (count == 0) {
				String sql = "insert into t_msgcount values('" + telphone
						+ "','1','" + Gongju.getSystemtime() + "')";
				dbAdapter.exeSql(sql);
			} else {
				count += 1;
				String sql = "update t_msgcount set count = '" + count
						+ "' where telmobile = '" + telphone + "' and time = '"
						+ Gongju.getSystemtime() + "'";
				dbAdapter.exeSql(sql);
			}
		}
		dbAdapter.close();
		return iscanadd;
	}

	private void beginSubmitData() {
		// 打开等待进度条
		progressBar.setVisibility(View.VISIBLE);
		// The field is cleared before the interrupt so it only ever points at the new thread. An
		// older thread's result may still reach the handler.
		if (submitThread != null) {
			Thread remove = submitThread;
			submitThread = null;
			remove.interrupt();
		}
		// 提交数据到服务器，放在线程中进行。
		submitThread = new Thread(runnable);
		submitThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// 2002 is the failure state. It stays set when the call fails, throws, or returns a
			// reply not matched below.
			int state = 2002;
			webservice webservice = new webservice(RegisterActivity.this);
			try {
				boolean re;
				// Registration sends all seven fields to registerUser. Reset sends only the
				// password, phone, code and security string to changPwd.
				if (forgetPs != 1) {
					re = webservice
							.callFromweb(
									"registerUser",
									new String[] { "username", "password",
											"calltel", "realname", "address",
											"yzm", "security" },
									new String[] { username, password, calltel,
											realname, address, yzm, security });
				} else {
					re = webservice.callFromweb("changPwd", new String[] {
							"pwd", "telphone", "yzm", "security" },
							new String[] { password, calltel, yzm, security });
				}
				if (re) {
					String reString = webservice.getXmlString();
					// "success" gives 2001, "hadregister" gives REGISTER_HADREGISTER, "yzmerror"
					// or "yzm_error" gives REGISTER_YZMERROR, "good" gives FORGET_PS_SUCCESS, and
					// "answer_wrong" gives SECURITY_WRONG.
					if ("success".equals(reString)) {
						state = 2001;
					} else if ("hadregister".equals(reString)) {
						state = REGISTER_HADREGISTER;
					} else if ("yzmerror".equals(reString)
							|| "yzm_error".equals(reString)) {
						state = REGISTER_YZMERROR;
					} else if ("good".equals(reString)) {
						state = FORGET_PS_SUCCESS;
					} else if ("answer_wrong".equals(reString)) {
						state = SECURITY_WRONG;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted even after an exception, so the handler still hides the progress bar and
			// re-enables submit on failure.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("update_state", state);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch views. The worker threads reach the UI only through its messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("update_state");
			// 关闭等待进度条（倒计时的刷新除外）
			if (state != REFRUSHBTN) progressBar.setVisibility(View.GONE);
			switch (state) {
			// The login user is set here before the dialog is confirmed. Confirming replaces it
			// with a user built from the same fields.
			case 2001:
				createDialog("恭喜您注册成功!", true);
				Reportuser user = new Reportuser();
				user.setAddress(address);
				user.setCallTel(calltel);
				user.setCreateTime(System.currentTimeMillis());
				user.setUsername(username);
				user.setPassword(password);
				user.setName(realname);
				((SspApplication) getApplicationContext())
				.setLoginUser(user);//设置到前台
				break;
			case FORGET_PS_SUCCESS:
				createDialog("密码重置成功", true);
				break;
			case SECURITY_WRONG:
				Toast.makeText(RegisterActivity.this, "密保问题回答错误", Toast.LENGTH_SHORT)
						.show();
				btnSubmit.setClickable(true);
				break;
			case REGISTER_GETYZMGOOD:
				Toast.makeText(RegisterActivity.this, "请等待几分钟后查看短信息",
						Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_YZMERROR:
				Toast.makeText(RegisterActivity.this, "验证码不准确",
						Toast.LENGTH_SHORT).show();
				btnSubmit.setClickable(true);
				break;
			case REGISTER_GETYZMERROR:
				Toast.makeText(RegisterActivity.this, "验证码获取失败，请重试",
						Toast.LENGTH_SHORT).show();
				// Zeroing secondbtn stops the countdown thread, so the button is restored here
				// rather than by the last tick.
				secondbtn = 0;
				yzmbtn.setText("验证码");
				yzmbtn.setClickable(true);
				break;
			case REFRUSHBTN:
				// The tick carrying 1 restores the label instead of showing the number.
				if (msg.getData().getInt("time") == 1) {
					yzmbtn.setClickable(true);
					yzmbtn.setText("验证码");
				} else {
					yzmbtn.setText(msg.getData().getInt("time") + "");
				}

				break;
			case REGISTER_HADREGISTER:
				createDialog("该手机号已使用，请更换手机号!", false);
				btnSubmit.setClickable(true);
				// The same reset as a failed code request, so a taken number can be re-sent at
				// once.
				secondbtn = 0;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				yzmbtn.setText("验证码");
				yzmbtn.setClickable(true);
				break;
			case 2002:
				createDialog("用户注册失败，请重试!", false);
				btnSubmit.setClickable(true);
				break;
			default:
				break;
			}
		};
	};

	// 显示及功能
	private void initUI() {
		// 标题区
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		txtTitle.setText(R.string.setting_register_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		// 标题结束
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		// 控件区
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

		question_spinner = (Spinner) findViewById(R.id.question_spinner);
		edanswer = (EditText) findViewById(R.id.answer);
		// The selected item's text becomes the question part of the security string on submit.
		String[] handlingItems = getResources().getStringArray(R.array.question);
		ArrayAdapter<String> handlingAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, handlingItems);
		handlingAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question_spinner.setAdapter(handlingAdapter);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		ll_comfirmps = (LinearLayout) findViewById(R.id.ll_comfirmps);

		// Reset mode hides the username, real name and address rows and retitles the screen; the
		// confirm password row stays visible.
		if (forgetPs == 1) {
			ll_address.setVisibility(View.GONE);
			ll_realname.setVisibility(View.GONE);
			ll_username.setVisibility(View.GONE);
			txtTitle.setText("重置密码");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		dbAdapter = new DbAdapter(this);
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		// Must be read before initUI, which hides rows based on it.
		forgetPs = this.getIntent().getIntExtra("forgetPs", -1);
		initUI();
	}

	/**
	 * 弹出提示框，确认后返回。
	 */
	private void createDialog(String str, final boolean isSuccess) {
		// 界面已关闭（如提交中按了返回）时不再弹框
		if (isFinishing()) return;
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Only success dialogs do more than close; failure dialogs leave the user
						// on the form.
						if (isSuccess) {
							// 固定存储注册数据
							SharedPreferences.Editor editor = getSharedPreferences(
									"login_user_info", MODE_PRIVATE).edit();
							// Registration saves all five fields and sets the application login
							// user. Reset only overwrites the stored password.
							if (forgetPs != 1) {
								editor.putString("username", username)
										.putString("password", password)
										.putString("realname", realname)
										.putString("calltel", calltel)
										.putString("address", address);
								Reportuser reportuser = new Reportuser(
										username, password, realname, calltel,
										address);
								((SspApplication) getApplicationContext())
										.setLoginUser(reportuser);
							} else {
								editor.putString("password", password);
							}
							editor.commit();
							// Result code 4444 is passed back to the launching activity before
							// this one finishes.
							setResult(4444);
							context.finish();
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
						}
					}
				}).create().show();
	}

	// 处理按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide animation as the title bar back button and consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 销毁界面时停止线程
	@Override
	protected void onDestroy() {
		// Ends the countdown loop at its next check. A running submit thread is not stopped, but
		// createDialog skips its dialog once the activity is finishing.
		secondbtn = 0;
		super.onDestroy();
	}

}
