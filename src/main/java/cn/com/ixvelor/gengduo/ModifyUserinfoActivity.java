/*
 * Edits one field of the logged-in user, chosen by the "type" intent extra: "yhm" for the
 * username, "zsxm" for the real name, and anything else for the address. On submit the new text is
 * written into the shared login user object after its values are copied to beforeEdit, then a
 * worker thread sends all five user fields to the "modifyUser" web call. handler receives 2001
 * only when the reply is "success", and 2002 otherwise. On failure the three editable fields are
 * restored and the button is enabled again; on success the confirm button of the dialog saves the
 * user to the "login_user_info" preferences and to the application, sets result 4444 and closes.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.webservices.webservice;

public class ModifyUserinfoActivity extends BaseActivity {

	private ModifyUserinfoActivity context = ModifyUserinfoActivity.this;
	/**
	 * Replaced in initUI by the intent extra; a missing extra gives null, which falls to the
	 * address branch.
	 */
	private String type="dz";
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private TextView txtTitle;
	private TextView txtModify;
	private EditText edtModify;
	private Button btnSubmit;
	private ProgressBar progressBar;
	private String content;
	private Thread submitThread;// 提交线程
	/**
	 * The object held by SspApplication, which is changed in place before the server answers.
	 */
	private Reportuser loginUser;
	private Reportuser beforeEdit;// 提交前的用户信息，服务端未保存时放回
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.modify_userinfo_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initUI();
	}
	
	
	
	private void initUI() {
		// loginUser has to be set before the branches below fill the edit box from it.
		loginUser=((SspApplication)getApplicationContext()).getLoginUser();
		type=getIntent().getStringExtra("type");
		txtTitle=(TextView) this.findViewById(R.id.set_titleTextView);
		llBack=(LinearLayout) this.findViewById(R.id.lefttitlebar);
		imbMenu=(ImageButton) this.findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) this
				.findViewById(R.id.refresh_title_progressbar);
		edtModify=(EditText) this.findViewById(R.id.modify_edittext);
		txtModify=(TextView) this.findViewById(R.id.modify_textview);
		btnSubmit=(Button) this.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		if("yhm".equals(type)){//修改用户名
			txtTitle.setText("用户名");
			txtModify.setText("用户名："); 
			edtModify.setText(loginUser.getUsername());
			
			edtModify.setHint("请输入用户名");
		}else if("zsxm".equals(type)){//修改真实姓名
			txtTitle.setText("真实姓名");
			txtModify.setText("真实姓名：");
			edtModify.setText(loginUser.getName());
			edtModify.setHint("请输入真实姓名");
		}else{//修改地址
			txtTitle.setText("联系地址");
			txtModify.setText("联系地址："); 
			edtModify.setText(loginUser.getAddress());
			edtModify.setHint("请输入联系地址");
		}
	
	}
	private View.OnClickListener btnSubmitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			content = edtModify.getText().toString();
			// toString never returns null, so only an empty text is rejected; text made only of
			// spaces is still sent.
			if (content == null || "".equals(content)) {
				Toast.makeText(context, "修改信息不能为空", Toast.LENGTH_LONG)
						.show();
			} else {
				// Blocks a second submit while one is running; only the failure path makes the
				// button clickable again.
				btnSubmit.setClickable(false);
				//先将对象保存到实体类中
				beforeEdit = new Reportuser(loginUser.getUsername(), loginUser.getPassword(), loginUser.getName(), loginUser.getCallTel(), loginUser.getAddress());
				if("yhm".equals(type)){//修改用户名
					loginUser.setUsername(content);
				}else if("zsxm".equals(type)){//修改真实姓名
					loginUser.setName(content);
				}else{//修改地址
					loginUser.setAddress(content);
				}
				beginSubmitData();// 开始提交
			}

		}
	};

	private void beginSubmitData() {
		progressBar.setVisibility(View.VISIBLE);
		if (submitThread != null) {
			Thread tempThread = submitThread;
			submitThread = null;
			tempThread.interrupt();
		}
		submitThread = new Thread(runnable);// 重新开启新的线程
		submitThread.start();
	}
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	private Runnable runnable = new Runnable() {
		public void run() {
			// Starts as failure, so an exception, a false return or any reply other than "success"
			// all report 2002.
			int resulte = 2002;
			webservice webService=new webservice(context);
			try {
				// Names and values are paired by index, so calltel must stay before realname in
				// both arrays even though the Reportuser constructor takes them in another order.
				boolean success = webService.callFromweb("modifyUser", new String[]{"username","password","calltel","realname","address"}, new String[]{loginUser.getUsername(),loginUser.getPassword(),loginUser.getCallTel(),loginUser.getName(),loginUser.getAddress()});
				if (success) {
					String resultstr = webService.getXmlString();
					if ("success".equals(resultstr)) {
						resulte = 2001;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("update_state", resulte);
			message.setData(b);
			handler.sendMessage(message);
		}

		
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			int resulte = msg.getData().getInt("update_state");
			switch (resulte) {
			case 2001:// 更新成功
				createDialog("修改成功!", true);
				break;
			case 2002:// 更新失败
				// Only the three editable fields are restored; password and phone are never
				// changed on this screen.
				loginUser.setUsername(beforeEdit.getUsername());
				loginUser.setName(beforeEdit.getName());
				loginUser.setAddress(beforeEdit.getAddress());
				createDialog("修改失败，请重试!", false);
				btnSubmit.setClickable(true);
				break;
			}
		};
	};
	/**
	 * The dialog's confirm button only dismisses it on failure; on success it also saves the user
	 * and closes the screen.
	 */
	private void createDialog(String message,final boolean isSuccess) {
		// 界面已关闭（如提交中按了返回）时不再弹框
		if (isFinishing()) return;
		new SweetAlertDialog(this).setContentText(message)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						if(isSuccess){
							// Keys match those written here: username, password, realname, calltel
							// and address.
							SharedPreferences settings = getSharedPreferences(
									"login_user_info", MODE_PRIVATE);//保存的用户信息
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("username", loginUser
									.getUsername()).putString("password",
									loginUser.getPassword()).putString("realname",
									loginUser.getName()).putString("calltel",
									loginUser.getCallTel()).putString("address",
									loginUser.getAddress());
							editor.commit();
							((SspApplication) getApplicationContext())
									.setLoginUser(loginUser);	
							// Result code 4444 tells the calling screen that the user information
							// changed.
							setResult(4444);
							context.finish();
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
						}
					}
				}).show();

	}
	/**
	 * Back closes without submitting; an edit already sent stays on the login user object unless
	 * the server refuses it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
}
