/*
 * Collects feedback and submits it to a web service. Submit trims the typed text, refuses it when
 * empty, adds the label of the checked category radio button in front if there is one, then runs
 * the call on a new thread. That thread stores 2001 or 2002 in updateState and posts it in a
 * Message to the handler, which hides the spinner and shows a dialog whose confirm button closes
 * the screen only after success. This activity's own onClick keeps the four radio buttons mutually
 * exclusive.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.webservices.webservice;

@SuppressLint("HandlerLeak")
public class AdviceActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout llBack;
	private ImageButton imbMenu;
	private TextView txtTitle;
	private EditText edtAdvice;
	private Button btnSubmit;
	
	private RadioButton[] rbAdvices;
	private ProgressBar progressBar;
	private Thread submitThread;
	
	/**
	 * Result code shared by the worker thread, the handler and the dialog: 2001 means the service
	 * answered "success", and 2002 covers every failure.
	 */
	private int updateState;
    
	private AdviceActivity context = this;
	
	private Reportuser loginUser;
	
	private String advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 该Activity需要自己自定义Title
	    setContentView(R.layout.setting_advice_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		initUI();
	}
	
	private void initUI() {
		
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		
		txtTitle.setText(R.string.setting_advice_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		
		rbAdvices = new RadioButton[4];
		rbAdvices[0] = (RadioButton) findViewById(R.id.radio_advice1);
		rbAdvices[1] = (RadioButton) findViewById(R.id.radio_advice2);
		rbAdvices[2] = (RadioButton) findViewById(R.id.radio_advice3);
		rbAdvices[3] = (RadioButton) findViewById(R.id.radio_advice4);
		
		edtAdvice = (EditText) findViewById(R.id.edt_advice);
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		initRadios();
		btnSubmit.setOnClickListener(submitClickListener);
		
		// May be null; the submission then sends an empty phone number.
		loginUser = ((SspApplication)getApplicationContext()).getLoginUser();
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			advice = edtAdvice.getText().toString().trim();
			if(advice == null || advice.equals("")){
				Toast.makeText(context, "意见和建议不能为空", Toast.LENGTH_SHORT).show();
			}else{
				for(RadioButton rb : rbAdvices){
					if(rb.isChecked()){
						// Only the first checked category is used; e.g. label "A" and text "slow"
						// give "A：slow", joined by a full-width colon. With no category checked
						// the text is sent unchanged.
						advice = rb.getText().toString() + "："+advice;
						break;
					}
				}
				adviceSubmit();
			}
		}
	};

	private void adviceSubmit() {
		progressBar.setVisibility(View.VISIBLE);
		if (submitThread != null) {
			Thread thread = submitThread;
			submitThread = null;
			// An earlier submit still running is interrupted and dropped before a new one starts;
			// interrupt does not stop it by itself, so its message can still reach the handler.
			thread.interrupt();
		}

		submitThread = new Thread(runnable);
		submitThread.start();
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			webservice service = new webservice(context);
			String[] para = { "advice", "calltel"};
			// Values pair with para by position: the advice text, then the user's phone.
			String[] paravalues = {advice, loginUser==null?"":loginUser.getCallTel()};
			try {
				boolean resultFlag = service.callFromweb("addAdvice",
						para, paravalues);
				// When the call returns false, the submission failed: 2002.
				if (resultFlag) {
					String result = service.getXmlString();
					// Only an exact "success" reply counts as success.
					if ("success".equals(result)) {
						updateState = 2001; // 提交成功
					} else {
						updateState = 2002; // 提交失败
					}
				} else {
					updateState = 2002; // 提交失败
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateState = 2002; 
			}
			// The handler was created on the UI thread, so the result goes there before any view
			// is touched.
			Message msg = handler.obtainMessage(); // 建立消息
			Bundle b = new Bundle();
			b.putInt("update_state", updateState);
			msg.setData(b);
			handler.sendMessage(msg); // 发送消息
		}

	};
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			updateState = msg.getData().getInt("update_state");

			switch (updateState) {
			case 2001:
				createDialog("提交成功，感谢您的反馈!");
				break;
			case 2002:
				createDialog("提交失败，请重试!");
			}
		}
	};
	
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	private void initRadios(){
		for(RadioButton rb : rbAdvices){
			rb.setOnClickListener(context);
		}
	}

	@Override
	public void onClick(View v) {
		// Checks the clicked button and clears the other three, so the four act as one group.
		for(int i=0; i<rbAdvices.length; i++){
			if(rbAdvices[i] == v){
				rbAdvices[i].setChecked(true);
			}else{
				rbAdvices[i].setChecked(false);
			}
		}
	}
	
	private void createDialog(String str) {
		// 界面已关闭（如提交中按了返回）时不再弹框
		if (isFinishing()) return;
		new SweetAlertDialog(context).setContentText(str)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// Only success closes the screen; after a failure the text stays for
						// another try.
						if (updateState == 2001) {
							context.finish();
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
						}
					}
				}).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed after finishing with the slide animation; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
