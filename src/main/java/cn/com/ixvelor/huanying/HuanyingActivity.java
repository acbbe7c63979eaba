/*
 * Drives the welcome and login screen. It restores saved credentials into the form, checks for a
 * newer app version each time the screen starts, and logs in, registers or enters anonymously.
 * Network work runs on plain background threads, which report back only by posting a Bundle with
 * an int "state" to mHandler; mHandler does every UI step on the main thread. A NO_VERSION answer,
 * or a declined update, leads on to login() when auto-login is on. Accepting an update resets some
 * local data, downloads the package file while blocking touches, and hands the file to the system
 * viewer.
 */
package cn.com.ixvelor.huanying;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.gengduo.AgreeWebViewActivity;
import cn.com.ixvelor.gengduo.RegisterActivity;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.TasksCompletedView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HuanyingActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners and threads below can reach the activity, because inside
	 * them this refers to the inner object.
	 */
	private HuanyingActivity context = this;
	
	//状态
	private static int TOMAIN = 0;
	/**
	 * Message codes read from the "state" key by mHandler. The values must stay distinct because
	 * handleMessage tests them in one if-else chain, so a duplicate would always run the earlier
	 * branch. TOMAIN is 0, which is also what getInt returns when the key is absent.
	 */
	private static int NEW_VERSION = 1;
	private static int SERVICE_ERROR = 2;
	private static int REGISTER_ERROR = 3;
	private static int REGISTER_SUCCESS = 4;
	private static int REGISTER_HADREGISTER = 5;
	private static int LOGIN_ERROR = 6;
	private static int LOGIN_SUCCESS = 7;
	private static int LOGIN_CLOSE = 11;
	private static int LOGIN_HAD = 8;
	private static int LOGIN_NOUSER = 9;
	private static int LOGIN_NOACTIVIE = 12;
	private static int NO_VERSION = 10;
	private static int UPPB = 15;
	private static int ENDPB = 16;
	/**
	 * Current version string from GetSoftVersion; it is set in onStart and read by checkVersionRun
	 * on its own thread.
	 */
	private String version = "";
	private boolean isStartThread = false;
	/**
	 * Absolute path of the downloaded package, set by getDataSource.
	 */
	private String tempApk = "";
	
	//控件
	private EditText edtCalltel;
	private EditText edtPassword;
	private Button btnAnonymous;
	private Button btnFastRegister;
	private Button btnLogin;
	private CheckBox rcb;
	private CheckBox alogincb;
	private LinearLayout  ll_forgetps;
	//用户信息
	private String password;
	private String calltel;
	/**
	 * Preferences file login_user_info holds the credentials, the recordpwd and autologin flags
	 * and the close reason; the anonymous listener opens the same file again by name.
	 */
	private SharedPreferences sp;
	private SharedPreferences isFirstSp;
	private SharedPreferences isCheckedSp;
	/**
	 * Progress dialog shown while login runs; every message handled by mHandler dismisses it if it
	 * is showing.
	 */
	private SweetAlertDialog pDialog;
	//是否自动登录
	private boolean isautologin = false;
	//是否已同意协议
	private Boolean isChecked;
	
	//用户是否被冻结
	private boolean isclose = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在登陆中...");
		sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
        // initUI must run before the restore below, because it binds edtCalltel, edtPassword and
        // the checkboxes that the restore writes to.
        initUI();	
        String calltel = sp.getString("calltel", "");
		// Restores only when a phone number was saved; otherwise the form stays empty and
		// isautologin stays false.
		if(calltel!=null&&!calltel.equals("")){
			this.calltel = calltel;
			// The saved password is loaded into the field either way, so an automatic login uses
			// it even when recordpwd is off and the box is shown empty.
			password = sp.getString("password", "");
			edtCalltel.setText(calltel);
			if(sp.getBoolean("recordpwd", false)){
				edtPassword.setText(password);
				// The checkbox listeners are already attached, so a state change here commits the
				// same flag back to sp; nothing is written if the box is already in that state.
				rcb.setChecked(true);
			}else{
				edtPassword.setText("");
				rcb.setChecked(false);
			}
			if(sp.getBoolean("autologin",false)){
				 isautologin = true;
				 alogincb.setChecked(true);
			}else{
				isautologin = false;
				alogincb.setChecked(false);
			}
		}
	}  
	
	/**
	 * 是否记住密码
	 */
	private CompoundButton.OnCheckedChangeListener rcbclick = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle is committed synchronously; onCreate reads recordpwd on the next launch
			// to decide whether to refill the password box.
			if (isChecked) {
				sp.edit()
						.putBoolean("recordpwd", true)
						.commit();
			} else {
				sp.edit().putBoolean("recordpwd", false).commit();
			}
		}
	};
	/**
	 * 是否自动登陆
	 */
	private CompoundButton.OnCheckedChangeListener autoclick = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Read back by onCreate into isautologin, which decides whether a NO_VERSION result or
			// a declined update starts login().
			if (isChecked) {
				sp.edit()
						.putBoolean("autologin", true)
						.commit();	
			} else {
				sp.edit().putBoolean("autologin", false).commit();
			}
		}
	};
    
	private void initUI(){
		edtCalltel = (EditText)findViewById(R.id.edt_calltel);
		edtPassword = (EditText)findViewById(R.id.edt_password);
		btnAnonymous = (Button)findViewById(R.id.btn_anonymous);
		btnFastRegister = (Button)findViewById(R.id.btn_fast_register);
		btnLogin = (Button)findViewById(R.id.btn_login);
		btnAnonymous.setOnClickListener(btnAnonymousClickListener);
		btnFastRegister.setOnClickListener(btnFastRegisterClickListener);
		btnLogin.setOnClickListener(btnLoginClickListener);
		
		rcb = (CheckBox) findViewById(R.id.recordpwcb);
		rcb.setOnCheckedChangeListener(rcbclick);
		alogincb = (CheckBox) findViewById(R.id.autologincb);
		alogincb.setOnCheckedChangeListener(autoclick);

        ll_forgetps = (LinearLayout) findViewById(R.id.ll_forgetps);
        ll_forgetps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itIntent = new Intent(HuanyingActivity.this,RegisterActivity.class);
                // Opens the same screen as fast registration, told apart by the extra forgetPs
                // with value 1.
                itIntent.putExtra("forgetPs", 1);
                startActivity(itIntent);
            }
        });

        //更新进度
        progressline = (LinearLayout)findViewById(R.id.progressline);
        // Progress views used only by the update download: mTasksView takes percentages from UPPB
        // messages, and progressline is shown on accepting the update and hidden on ENDPB.
        mTasksView = (TasksCompletedView)findViewById(R.id.tasks_view);
	}
	
	private OnClickListener btnAnonymousClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// isclose is set only by the login thread when the server reports validity 2, so the
			// freeze warning appears only after such a login attempt in this activity instance.
			if(isclose){
				new SweetAlertDialog(HuanyingActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(" 用户已冻结 ")
                .setContentText("由于"+sp.getString("CLOSEREASON", "")+",请拨打热线96310进行处理！产生话费按正常通话收取")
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
    					String toastStr = "正在拨打热线 : " + "96310";
    					Gongju.callTel(HuanyingActivity.this.context,"96310",toastStr);
                    }
                })
                .show();
			}else{
				((SspApplication)getApplicationContext()).setLoginUser(null);
				// This local sp shadows the field but opens the same file. clear removes every
				// saved key, including recordpwd and autologin, so the next launch starts with an
				// empty form.
				SharedPreferences sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
				sp.edit().clear().commit();
				// Goes through mHandler rather than starting MainAcitivity directly, so the TOMAIN
				// branch runs after this click returns and finishes the activity there.
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("state", TOMAIN);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private OnClickListener btnFastRegisterClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isclose){
				new SweetAlertDialog(HuanyingActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(" 用户已冻结 ")
                .setContentText("由于"+sp.getString("CLOSEREASON", "")+",请拨打热线96310进行处理！产生话费按正常通话收取")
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
    					String toastStr = "正在拨打热线 : " + "96310";
    					Gongju.callTel(HuanyingActivity.this.context,"96310",toastStr);
                    }
                })
                .show();
			}else{
	    		 // The agreement flag lives in its own preferences file, isChecked. It reads as
	    		 // false when unset, so first-time users see the agreement page before
	    		 // registration.
	    		 isCheckedSp = getSharedPreferences("isChecked",Context.MODE_PRIVATE);
	    		 isChecked = isCheckedSp.getBoolean("isChecked",false);
	    		if(isChecked){
	    			// 如果已经同意过了
	    			Intent itIntent=new Intent(HuanyingActivity.this,RegisterActivity.class);
	    			startActivity(itIntent);
	    		}else{
	    			// 没有同意时
	    			Intent itIntent=new Intent(HuanyingActivity.this,AgreeWebViewActivity.class);
	    			startActivity(itIntent);
	    		}
			}
		}
	};
	
	private OnClickListener btnLoginClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copied into fields because the login thread reads calltel and password, not the
			// views.
			calltel = edtCalltel.getText().toString();
			password = edtPassword.getText().toString();
			if(calltel==null||calltel.equals("")){
				Toast.makeText(context,"手机号码不为空",Toast.LENGTH_LONG).show();
			}else{
				if(password==null||password.equals("")){
					Toast.makeText(context,"用户密码不为空",Toast.LENGTH_LONG).show();
				}else{
					pDialog.show();
					// Made non-cancelable so the dialog stays until mHandler dismisses it on the
					// result message.
					pDialog.setCancelable(false);
					login();
				}
			}
		}
	};
	
	private void login(){
		new Thread(){
			@Override
			public void run() {
				// LOGIN_ERROR is the default, so an exception before any state is chosen, or an
				// unexpected reply, still posts a message that dismisses pDialog.
				int state = LOGIN_ERROR;
				try {
					webservice service = new webservice(context);
					boolean flag = service.callFromweb("loginUser", new String[]{"calltel","password"}, new String[]{calltel,password});
					if(flag){
						//调用wegservice成功
						String resultXml = service.getXmlString();
						// Plain string replies are checked before JSON parsing. Null, empty or
						// error is a failure, passworderror posts LOGIN_HAD and hadlogin posts
						// LOGIN_NOUSER; anything else is parsed as a Reportuser.
						if(resultXml==null||"".equals(resultXml)||"error".equals(resultXml)){
							//调用wegservice出错
							state = LOGIN_ERROR;
						}else if("passworderror".equals(resultXml)){
							state = LOGIN_HAD;
						}else if("hadlogin".equals(resultXml)){
							state = LOGIN_NOUSER;
						}else{
							Reportuser user = new Gson().fromJson(resultXml, Reportuser.class);
							if(user!=null){
								// Validity 0 is a successful login: the user is stored in
								// SspApplication and its fields are written to sp before the
								// message is sent, so both are in place when MainAcitivity starts.
								if(user.getValidity().equals("0")){
									state = LOGIN_SUCCESS;
									((SspApplication)getApplicationContext()).setLoginUser(user);
									sp.edit()
									.putString("username", user.getUsername())
									.putString("password", user.getPassword())
									.putString("realname", user.getName())
									.putString("calltel", user.getCallTel())
									.putString("address", user.getAddress())
									.commit();
								}else if(user.getValidity().equals("2")){
									// Validity 2 marks the user frozen. isclose makes the
									// anonymous and register buttons show the freeze dialog from
									// now on, and the reason is saved under Constants.CLOSEREASON.
									// Any other validity posts LOGIN_NOACTIVIE.
									state = LOGIN_CLOSE;
									isclose = true;
									sp.edit().putString(Constants.CLOSEREASON, user.getCloseReason()).commit();
								}else{
									state = LOGIN_NOACTIVIE;
								}
							}else{
								//调用wegservice出错
								state = LOGIN_ERROR;
							}
						}
					}else{
						//调用wegservice出错
						state = LOGIN_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent from the worker thread; mHandler runs the matching branch on the main
				// thread.
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("state", state);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and every branch may touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Any result ends the login wait, so the progress dialog is dismissed first, whatever
			// the state.
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			if(msg.getData().getInt("state")==TOMAIN){
				Toast.makeText(context, "欢迎进入系统", Toast.LENGTH_LONG).show();
				Intent itIntent = new Intent(HuanyingActivity.this,MainAcitivity.class);
				startActivity(itIntent);
				finish();
			}else if(msg.getData().getInt("state")==NEW_VERSION){
				new SweetAlertDialog(HuanyingActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(" 系统检测到新版本！ ")
                .setContentText(" 是否更新到新版本？ ")
                .setCancelText(" 取  消 ")
                .setConfirmText(" 确  定 ")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                    	sDialog.cancel();
                    	// Declining the update continues as if no new version existed, starting
                    	// the automatic login when it is enabled.
                    	if(isautologin){
                    		login();
            			}
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                	@SuppressLint("ResourceAsColor")
					@Override
                    public void onClick(SweetAlertDialog sDialog) {
                    	sDialog.dismiss();
                    	// isloading makes dispatchTouchEvent swallow touches until ENDPB clears
                    	// it.
                    	isloading = true;
                    	progressline.setVisibility(View.VISIBLE);
                    	progressline.setBackgroundColor(getResources().getColor(R.color.linelayout_bg));
                    	// Before downloading, marks the next launch as a first run and sets
                    	// workdate_today to -1, then empties t_mainlist through DbAdapter. All of
                    	// this runs on the main thread before the download thread starts.
                    	isFirstSp = getSharedPreferences("isFirst",Context.MODE_PRIVATE);
        		        SharedPreferences.Editor editor = isFirstSp.edit();
        				editor.putBoolean("isFirstIn", true);
        				editor.commit();
        				SharedPreferences spPreferences = getSharedPreferences("workdate",Context.MODE_PRIVATE);
        				Editor speEditor = spPreferences.edit();
        				speEditor.putString("workdate_today", "-1");
        				speEditor.commit();
        				//清空表
        				DbAdapter dbAdapter = new DbAdapter(HuanyingActivity.this);
        				dbAdapter.open();
        				dbAdapter.clearOneTable("t_mainlist");
        				dbAdapter.close();
        				Thread td = new Thread(getFileRunnable);
        				td.start();
                    }
                })
                .show();
			}else if(msg.getData().getInt("state")==SERVICE_ERROR){
				Toast.makeText(HuanyingActivity.this, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
			}else if(msg.getData().getInt("state")==REGISTER_ERROR){
				Toast.makeText(context,"用户注册失败，请重试",Toast.LENGTH_LONG).show();
			}else if(msg.getData().getInt("state")==REGISTER_SUCCESS){
				// Builds a user from only the typed password and phone number, saves both to sp
				// and enters the main screen.
				Reportuser loginUser = new Reportuser("", password, "", calltel, "");
				sp.edit()
				.putString("calltel", calltel)
				.putString("password", password)
				.commit();
				((SspApplication)getApplicationContext()).setLoginUser(loginUser);
				Toast.makeText(context,"注册成功，欢迎进入系统",Toast.LENGTH_LONG).show();
				Intent itIntent = new Intent(context,MainAcitivity.class);
				startActivity(itIntent);
				context.finish();
			}else if(msg.getData().getInt("state")==REGISTER_HADREGISTER){
				Toast.makeText(context,"该手机号已使用，请更换手机号",Toast.LENGTH_LONG).show();
			}else if(msg.getData().getInt("state")==LOGIN_ERROR){
				Toast.makeText(context,"登录失败，请重试",Toast.LENGTH_LONG).show();
			}else if(msg.getData().getInt("state")==LOGIN_HAD){
				Toast.makeText(context,"手机号码或密码错误，请重试",Toast.LENGTH_LONG).show();
				// A LOGIN_HAD result clears both input fields so the user types the credentials
				// again.
				edtCalltel.setText("");
				edtPassword.setText("");
			}else if(msg.getData().getInt("state")==LOGIN_SUCCESS){
				Toast.makeText(context,"登录成功，欢迎进入系统",Toast.LENGTH_LONG).show();
				Intent itIntent = new Intent(context,MainAcitivity.class);
				startActivity(itIntent);
				context.finish();
			}else if(msg.getData().getInt("state")==LOGIN_NOUSER){
				Toast.makeText(context,"用户不存在,请和管理员联系",Toast.LENGTH_LONG).show();
			}else if(msg.getData().getInt("state")==LOGIN_CLOSE){
				new SweetAlertDialog(HuanyingActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(" 用户已冻结 ")
                .setContentText("由于"+sp.getString("CLOSEREASON", "")+",请拨打热线96310进行处理！产生话费按正常通话收取")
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
    					String toastStr = "正在拨打热线 : " + "96310";
    					Gongju.callTel(HuanyingActivity.this.context,"96310",toastStr);
                    }
                })
                .show();
			}else if(msg.getData().getInt("state")==LOGIN_NOACTIVIE){
				Toast.makeText(context,"用户未激活，请先完善注册",Toast.LENGTH_LONG).show();
			}else if(msg.getData().getInt("state")==NO_VERSION){
				// No newer version: this is where a saved auto-login actually starts. With no
				// network, or with an empty version string, the check never runs and neither does
				// auto-login.
				if(isautologin){
            		login();
    			}
			}else if(msg.getData().getInt("state")==UPPB){
			
				// Integer percentage of bytes received so far; for example, 12800 of 51200 bytes
				// gives 1280000 / 51200 = 25. filesize is above zero here because getDataSource
				// throws before downloading otherwise.
				int result = (downLoadFileSize*100)/filesize;
				mTasksView.setProgress(result);
			
			}else if(msg.getData().getInt("state")==ENDPB){
				isloading = false;
				// Reset so a later download counts from zero; progressline is hidden and touches
				// are accepted again.
				downLoadFileSize = 0;
				progressline.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen repeats the version check and, through
		// NO_VERSION, the auto-login.
		if(!Gongju.isConnect(this)){
			Toast.makeText(this,"网络不通，请先开启网络服务", Toast.LENGTH_SHORT).show();
		}else{
			// A network type name containing wap only produces a warning; the version check still
			// continues.
			if(Gongju.netType(this).contains("wap")){
				Toast.makeText(this,"请将网络切换到CTNET,当前网络会影响系统使用", Toast.LENGTH_SHORT).show();
			}
			GetSoftVersion gSoftVersion = new GetSoftVersion(this);
			version = gSoftVersion.getVersion();
			// Without a version string, no check thread starts and no state message follows.
			if (version != null && !version.equalsIgnoreCase("")) {
				isStartThread = true;
				Thread td = new Thread(checkVersionRun);
				td.start();
			}
		}
	}
	
	/**
	 * 检测软件升级版本线程
	 */
	private Runnable checkVersionRun = new Runnable() {
		public void run() {
			// Runs on a background thread because CheckVersion makes a blocking service call.
			CheckVersion(version);
		}
	};
	
	/**
	 * 检测是否有新版本，结果通过mHandler发送
	 * @param Version 当前版本
	 */
	public void CheckVersion(String Version) {
		// Sends the current version to checkVersion, parses the reply as XML with VersionHandler,
		// and posts NEW_VERSION when getResult is true, else NO_VERSION. A failed call posts
		// SERVICE_ERROR with webservice1.toString() as the toast text. If parsing throws, the
		// exception is only printed and no message is posted.
		webservice webservice1 = new webservice(this);
		String[] para = { "version" };
		String[] paravalues = { Version };
		boolean result = webservice1.callFromweb("checkVersion", para,
				paravalues);
		if (result) {
			try {
				String oStr = webservice1.getXmlString();
				byte[] xmlBytes = oStr.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(
						xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				VersionHandler handler = new VersionHandler();
				parser.parse(oInputStream, handler);
				if (handler.getResult()) {
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NEW_VERSION);
					msg.setData(b);
					mHandler.sendMessage(msg);
					// Records the newer version under isnewversion in update_newversion. This is
					// written after the message is queued, so it may land after the dialog
					// appears.
					isFirstSp = getSharedPreferences("update_newversion",Context.MODE_PRIVATE);
					isFirstSp.edit().putBoolean("isnewversion", true).commit();
				}else{
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NO_VERSION);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			b.putString("error", webservice1.toString());
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	private LinearLayout progressline;
	private TasksCompletedView mTasksView;
	private boolean isloading = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is consumed while downloading, which stops new gestures from reaching
		// any view; returning true marks the event as handled.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			if(isloading){
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Total bytes taken from Content-Length. downLoadFileSize, the bytes written so far, is
	 * written by the download thread and read by mHandler for UPPB.
	 */
	private int filesize;
	private int downLoadFileSize;
	
	private Runnable getFileRunnable = new Runnable() {
		@Override
		public void run() {
			// The download address comes from the string resource soft_download.
			String urlString = getString(R.string.soft_download);
			getFile(urlString);
		}
	};
	
	private void getFile(String strPath) {
		try {
			// Any exception from connecting, writing or opening the file ends up in the catch
			// below.
			getDataSource(strPath);
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败时同样结束进度，恢复触摸
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", ENDPB);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	private void getDataSource(String strPath) throws Exception {
		// A string that is not an http or https URL is ignored: nothing is downloaded and no
		// message is posted.
		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			filesize = conn.getContentLength();// 根据响应获取文件大小
			// A missing or zero Content-Length aborts before the file is created, because the
			// progress percentage divides by filesize.
			if (filesize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}

			SdcardInfo sInfo = new SdcardInfo();
			// The package is always written to the same name under the SD card path, replacing any
			// earlier download.
			File myTempFile = new File(sInfo.getSdcardpath() + "/lxssp.apk");
			tempApk = myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);
			try {
				// Reads up to 128 bytes at a time and posts one UPPB per chunk, so a 51200-byte
				// file queues at least 400 progress messages.
				byte buf[] = new byte[128];
				do {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream; 0 is also treated as the end.
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;

					Message msg1 = mHandler.obtainMessage();
					Bundle b1 = new Bundle();
					b1.putInt("state", UPPB);
					msg1.setData(b1);
					mHandler.sendMessage(msg1);
				} while (true);

				// ENDPB is queued before openFile, so the progress view is hidden and touches are
				// restored while the installer comes up.
				Message msg1 = mHandler.obtainMessage();
				Bundle b1 = new Bundle();
				b1.putInt("state", ENDPB);
				msg1.setData(b1);
				mHandler.sendMessage(msg1);

				openFile(myTempFile);
			} finally {
				try {
					// Closes both streams; if fos.close throws, is.close is skipped and the error
					// is only logged.
					fos.close();
					is.close();
				} catch (Exception ex) {
					Log.e("huanying", "error: " + ex.getMessage(), ex);
				}
			}
		}
	}
	
	/**
	 * 打开文件
	 * 
	 * @param f
	 */
	private void openFile(File f) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent intent = new Intent();
		// The NEW_TASK flag lets the viewer start as its own task; the intent carries a file Uri
		// and the type from getMIMEType.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		/* 设置intent的Action属性 */
		intent.setAction(android.content.Intent.ACTION_VIEW);
		/* 调用getMIMEType()来取得MimeType */
		String type = getMIMEType(f);

		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}
	
	/**
	 * 用来判断文件类型
	 * 
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		// 非apk时使用通配子类型
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}
}
