/*
 * Shows one past daily question read-only. onCreate reads a Ssp_Daytopic from the intent and fills
 * in the date and question text. Text questions (option type 1) show their options and the marked
 * answers at once. Other types start a worker thread that downloads four option images and posts a
 * load_state code to the handler, which draws the images and then the analysis. setDaytopicTitle
 * must run before setDaytopicResult, because it sets the single or multiple answer fields that the
 * marking reads.
 */
package cn.com.ixvelor.mryt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.mryt.data.DaytopicData;
import cn.com.ixvelor.mryt.data.Ssp_Daytopic;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史每日一题界面
 */
public class SomeDayTopicActivity extends BaseActivity {
	private SomeDayTopicActivity context = this;
	
	private TextView title_topic;
	private TextView txtTitle;
		/**
		 * Downloaded option images, index 0-3 matching option1-option4. The loader thread writes
		 * them before posting its message, so the handler sees them filled; a failed download
		 * leaves that entry null.
		 */
		private Bitmap[] imgOptions = new Bitmap[4];
	private LinearLayout llBack;
	private ProgressBar progressBar;
			private ImageButton imbCancleFocus;
	private Intent itIntent;

	/**
	 * Question being displayed, set once in onCreate; every render method reads from it.
	 */
	protected Ssp_Daytopic nowData;
	private TextView txtTopic;
	private ScrollView scrollOptions;
	private LinearLayout llOption1;
	private LinearLayout llOption2;
	private LinearLayout llOption3;
	private LinearLayout llOption4;
	/**
	 * Marker image beside each option row (A-D); setDaytopicResult swaps these for right or wrong
	 * icons.
	 */
	private ImageView[] imgOptionNum = new ImageView[4];
	private TextView txtOption1;
	private TextView txtOption2;
	private TextView txtOption3;
	private TextView txtOption4;
	private ScrollView scrollResults;
	private TextView txtResult;
	private TextView txtResultAnalysis;
	/**
	 * Index of the single correct option, or -1 when the answer text matches no option.
	 */
	private int rightNum = 0;
	/**
	 * Built at field initialisation with context, which already refers to this activity at that
	 * point.
	 */
	private DaytopicData daytopicData = new DaytopicData(context);
	private Button commitbtn;
	private Reportuser loginUser;

	/**
	 * Set by setDaytopicTitle: true when the stored answer holds a comma, in which case moreanswer
	 * carries the parts and rightsignal stays unset.
	 */
	private boolean ismorechoose = false;
	private String[] moreanswer;
	private String rightsignal;
	private ArrayList<String> chooses = new ArrayList<String>();
	/**
	 * Letter ("a"-"d") to marker drawable for each non-empty text option, filled by
	 * setDaytopicTxtOption.
	 */
	private HashMap<String, Object> mcho = new HashMap<String, Object>();
	/**
	 * Date string sent as the "time" parameter; getOther sets it before starting the worker that
	 * reads it.
	 */
	private String quetime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.daytopic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		itIntent = getIntent();
		// The caller must pass a bundle extra named "bundle" holding a serialized Ssp_Daytopic
		// under "daytopic".
		nowData = (Ssp_Daytopic) itIntent.getBundleExtra("bundle").getSerializable("daytopic");
		
		initUI();
		// Parses the answer into ismorechoose/moreanswer/rightsignal, which both later branches
		// depend on.
		setDaytopicTitle();
		
		// Any type other than 1 takes the image path; its analysis is shown only once the handler
		// receives 10116.
		if(nowData.getOptiontype() == 1){
			setDaytopicTxtOption();
			setDaytopicResult();
		} else {
			loadImgOptions();
		}
	}
	
	//初始化控件
	private void initUI(){
		// May be null for an anonymous user; addIntegralOfDaytopic checks for that.
		loginUser=((SspApplication)getApplicationContext()).getLoginUser();
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
				imbCancleFocus = (ImageButton)findViewById(R.id.set_title_saveButton);

		txtTitle.setText("历史题目");
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(btnBackClickListener);
	    // Hides the button made visible two lines above, so it ends up GONE.
	    imbCancleFocus.setVisibility(View.GONE);
	    
		txtTopic = (TextView)findViewById(R.id.txt_topic);
		title_topic=(TextView)findViewById(R.id.title_topic);
		scrollOptions = (ScrollView)findViewById(R.id.scroll_options);
		llOption1 = (LinearLayout)findViewById(R.id.ll_option1);
		llOption2 = (LinearLayout)findViewById(R.id.ll_option2);
		llOption3 = (LinearLayout)findViewById(R.id.ll_option3);
		llOption4 = (LinearLayout)findViewById(R.id.ll_option4);
		imgOptionNum[0] = (ImageView)findViewById(R.id.img_option_a1);
		imgOptionNum[1] = (ImageView)findViewById(R.id.img_option_b1);
		imgOptionNum[2] = (ImageView)findViewById(R.id.img_option_c1);
		imgOptionNum[3] = (ImageView)findViewById(R.id.img_option_d1);
		txtOption1 = (TextView)findViewById(R.id.txt_option1);
		txtOption2 = (TextView)findViewById(R.id.txt_option2);
		txtOption3 = (TextView)findViewById(R.id.txt_option3);
		txtOption4 = (TextView)findViewById(R.id.txt_option4);
		
		// History is read-only, so the option rows never accept taps.
		llOption1.setClickable(false);
		llOption2.setClickable(false);
		llOption3.setClickable(false);
		llOption4.setClickable(false);
		scrollResults = (ScrollView)findViewById(R.id.scroll_results);
		txtResult = (TextView)findViewById(R.id.txt_result);
		txtResultAnalysis = (TextView) findViewById(R.id.txt_result_analysis);
		commitbtn=(Button) findViewById(R.id.report);
		commitbtn.setVisibility(View.GONE);
	}
	// 获取某天的试题
	public void getOther(String time){
		// Stored in a field because the Runnable takes no arguments.
		quetime=time;
		Thread tdThread = new Thread(oneday);
		tdThread.start();
	}
	
	
	// 从服务器获取某天试题的任务
	private Runnable oneday = new Runnable() {
		
		@Override
		public void run() {
			webservice wb = new webservice(SomeDayTopicActivity.this);
			// Blocking network call, which is why it runs on a worker thread; on a false result
			// nothing is posted and the screen stays as it is.
			boolean result = wb.callFromweb("getDayTopicOneDay",
					new String[] { "time" }, new String[] { quetime});

			if (result) {
				String resultJson = wb.getXmlString();//Json 形式数据
				// The response text is JSON, parsed straight into a Ssp_Daytopic and sent to the
				// handler under load_state 10119.
				Ssp_Daytopic daytopic = Gongju.JsonToBean(resultJson, Ssp_Daytopic.class);
				Bundle data = new Bundle();
				data.putInt("load_state", 10119);
				data.putSerializable("daytopic", daytopic);
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};
	//返回按钮监听
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Built during activity construction, so it is bound to the main looper; worker threads hand
	 * results back through it. A message without load_state reads as 0 and matches no case.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("load_state");
			
			switch (state) {
			case 1001:
				// State 1001 redraws from nowData but is never sent by this class. In the text
				// branch it also resets the selection to -1 and saves the record.
				setDaytopicTitle();
				if(nowData.getOptiontype() == 2){
					loadImgOptions();
				}else{
					setDaytopicTxtOption();
					nowData.setSelectNum(-1);
					daytopicData.saveData(nowData);
					progressBar.setVisibility(View.GONE);
				}
				break;
			// Sent by loadImgOptions when all four image downloads returned null.
			case 10117:
				Toast.makeText(context, "图片加载异常，请重试!", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 10118:
				Toast.makeText(context, "图片缓存异常，检查存储卡状态!", Toast.LENGTH_LONG).show();
				finish();
				break;
			// At least one image loaded: draw the images, stop the spinner, then mark the answers.
			case 10116:
				setDaytopicImgOption();
				progressBar.setVisibility(View.GONE);
				setDaytopicResult();
				break;
			case 10103:
				Toast.makeText(context, "数据加载错误", Toast.LENGTH_LONG).show();
				finish();
				break;
					case 10107:
			Toast.makeText(context, "今日暂无题库信息，请稍候再试!", Toast.LENGTH_LONG).show();
			finish();
				break;
			}
		}
	};
	
	//显示图片选项
	private void setDaytopicImgOption(){
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		
		// For image questions each option string is a server path; a row is shown only when that
		// path is non-empty.
		if(nowData.getOption1()!=null && !nowData.getOption1().equals("")){
			llOption1.setVisibility(View.VISIBLE);
			Drawable d0 = new BitmapDrawable(imgOptions[0]);
			// setCompoundDrawables uses the bounds as given, so they are set to the bitmap's size;
			// the image is placed below the row's text.
			d0.setBounds(0, 0, d0.getMinimumWidth(), d0.getMinimumHeight());
			txtOption1.setCompoundDrawables(null, null, null, d0);
		}
		if(nowData.getOption2()!=null && !nowData.getOption2().equals("")){
			llOption2.setVisibility(View.VISIBLE);
			Drawable d1 = new BitmapDrawable(imgOptions[1]);
			d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
			txtOption2.setCompoundDrawables(null, null, null, d1);
		}
		if(nowData.getOption3()!=null && !nowData.getOption3().equals("")){
			llOption3.setVisibility(View.VISIBLE);
			Drawable d2 = new BitmapDrawable(imgOptions[2]);
			d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
			txtOption3.setCompoundDrawables(null, null, null, d2);
		}
		if(nowData.getOption4()!=null && !nowData.getOption4().equals("")){
			llOption4.setVisibility(View.VISIBLE);
			Drawable d3 = new BitmapDrawable(imgOptions[3]);
			d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
			txtOption4.setCompoundDrawables(null, null, null, d3);
		}
	}
	//显示文字选项
	private void setDaytopicTxtOption(){
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		// Rows for empty options keep whatever visibility the layout gives them.
		if(nowData.getOption1()!=null && !nowData.getOption1().equals("")){
			llOption1.setVisibility(View.VISIBLE);
			txtOption1.setText(nowData.getOption1());
			mcho.put("a", R.drawable.a1);
		}
		if(nowData.getOption2()!=null && !nowData.getOption2().equals("")){
			llOption2.setVisibility(View.VISIBLE);
			txtOption2.setText(nowData.getOption2());
			mcho.put("b", R.drawable.b1);
		}
		if(nowData.getOption3()!=null && !nowData.getOption3().equals("")){
			llOption3.setVisibility(View.VISIBLE);
			txtOption3.setText(nowData.getOption3());
			mcho.put("c", R.drawable.c1);
		}
		if(nowData.getOption4()!=null && !nowData.getOption4().equals("")){
			llOption4.setVisibility(View.VISIBLE);
			txtOption4.setText(nowData.getOption4());
			mcho.put("d", R.drawable.d1);
		}
	}
/**
 * 显示问题
 */
	@SuppressLint("SimpleDateFormat")
	private void setDaytopicTitle(){
		String date = nowData.getFbtime();
		// Expects the year at characters 0-3, the month at 5-6 and the day from 8 to the end, so a
		// ten-character date with separators at indexes 4 and 7 renders as year年month月day日; a
		// string shorter than 8 characters throws.
		txtTopic.setText(date.subSequence(0,4)+"年"+date.substring(5, 7)+"月"
					+date.substring(8)+"日");
		String resl=nowData.getResult();
		String siString="(单选)";
		if(resl!=null){
			// A comma anywhere but the first position means multiple choice; for example "p,q"
			// becomes moreanswer ["p","q"]. A null result leaves the question labelled single
			// choice with no answer recorded.
			if(resl.indexOf(",")>0){
				ismorechoose=true;
				siString="(多选)";
				moreanswer=resl.split(",");
			}else {
				rightsignal=resl;
			}
		}
		title_topic.setText(nowData.getTopic()+siString);
	}
/**
 * 显示解析，并标记正确和错误的选项
 */
	private void setDaytopicResult(){
		txtResultAnalysis.setVisibility(View.VISIBLE);
		// A null explanation shows the fixed text "无解析" instead.
		txtResultAnalysis.setText(new StringBuilder("【解析】   ").append(nowData.getExplain()==null? "无解析":nowData.getExplain()).toString());
		
		llOption1.setClickable(false);
		llOption2.setClickable(false);
		llOption3.setClickable(false);
		llOption4.setClickable(false);
		// Answers are compared with option text, not letters. Every row starts as wrong, and each
		// answer part marks at most one row because of the else-if chain. For example, ["p","q"]
		// with option2 "p" and option4 "q" marks rows 1 and 3 right.
		if(ismorechoose){
			imgOptionNum[0].setImageResource(R.drawable.wrong);
			imgOptionNum[1].setImageResource(R.drawable.wrong);
			imgOptionNum[2].setImageResource(R.drawable.wrong);
			imgOptionNum[3].setImageResource(R.drawable.wrong);
			for(int i=0;i<moreanswer.length;i++){
				String tString=moreanswer[i];
				if(tString.equals(nowData.getOption1())){
					imgOptionNum[0].setImageResource(R.drawable.right);
				}else if (tString.equals(nowData.getOption2())) {
					imgOptionNum[1].setImageResource(R.drawable.right);
				}else if (tString.equals(nowData.getOption3())) {
					imgOptionNum[2].setImageResource(R.drawable.right);
				}else if (tString.equals(nowData.getOption4())) {
					imgOptionNum[3].setImageResource(R.drawable.right);
				}
			}
			return;
		}
		
		
		
		//把正确答案转成存储数值，与各选项都不相同时不标记正确选项
		rightNum = -1;
		if(rightsignal.equals(nowData.getOption1())){
			rightNum = 0;
		}
		if(rightsignal.equals(nowData.getOption2())){
			rightNum = 1;
		}
		if(rightsignal.equals(nowData.getOption3())){
			rightNum = 2;
		}
		if(rightsignal.equals(nowData.getOption4())){
			rightNum = 3;
		}
		
		//正确选项显示对号，其余显示错号
		for(int i=0; i<4; i++){
			if(rightNum == i){
				imgOptionNum[i].setImageResource(R.drawable.right);
			}else{
				imgOptionNum[i].setImageResource(R.drawable.wrong);
			}
		}
	}
	/**
	 * 网络获取图片选项
	 */
	private void loadImgOptions(){
		new Thread(){
			@Override
			public void run() {
				// Each image URL is the server path resource followed by the option's relative
				// path.
				String serverPath = getResources().getString(R.string.sspwebservice_serverpath);
				imgOptions[0] = Gongju.getBitmapFromServer(serverPath + nowData.getOption1());
				imgOptions[1] = Gongju.getBitmapFromServer(serverPath + nowData.getOption2());
				imgOptions[2] = Gongju.getBitmapFromServer(serverPath + nowData.getOption3());
				imgOptions[3] = Gongju.getBitmapFromServer(serverPath + nowData.getOption4());
				
				Bundle data = new Bundle();
				// Only a total failure aborts; partial success still posts 10116 and draws the
				// images that loaded.
				if(imgOptions[0] == null && imgOptions[1] == null && imgOptions[2] == null && imgOptions[3] == null){
					data.putInt("load_state", 10117);
				}else{
					data.putInt("load_state", 10116);
				}
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * 重新刷新，答案图片
	 * @param index
	 */
	private void refrushSignal(int index){
		// Marks row index as right and restores the letter markers on the others; indexes outside
		// 0-3 change nothing.
		if(index==0){
			imgOptionNum[0].setImageResource(R.drawable.right);
			imgOptionNum[1].setImageResource(R.drawable.b1);
			imgOptionNum[2].setImageResource(R.drawable.c1);
			imgOptionNum[3].setImageResource(R.drawable.d1);
		}else if (index==1) {
			imgOptionNum[0].setImageResource(R.drawable.a1);
			imgOptionNum[1].setImageResource(R.drawable.right);
			imgOptionNum[2].setImageResource(R.drawable.c1);
			imgOptionNum[3].setImageResource(R.drawable.d1);
		}else if (index==2) {
			imgOptionNum[0].setImageResource(R.drawable.a1);
			imgOptionNum[1].setImageResource(R.drawable.b1);
			imgOptionNum[2].setImageResource(R.drawable.right);
			imgOptionNum[3].setImageResource(R.drawable.d1);
		}else if (index==3) {
			imgOptionNum[0].setImageResource(R.drawable.a1);
			imgOptionNum[1].setImageResource(R.drawable.b1);
			imgOptionNum[2].setImageResource(R.drawable.c1);
			imgOptionNum[3].setImageResource(R.drawable.right);
		}
	}
	/**
	 * The confirm button dismisses the dialog and then reveals the analysis through
	 * setDaytopicResult.
	 */
	private  void createDialog(String str){
		 new SweetAlertDialog(this)
         .setContentText(str)
         .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
           @Override
           public void onClick(SweetAlertDialog sweetAlertDialog) {
             sweetAlertDialog.dismiss();
             setDaytopicResult();
           }
         })
         .show();
	}
	/**
	 * @param isRight
	 * 回答正确，存入数据库，记录账号答题信息
	 */
	private void addIntegralOfDaytopic(boolean isRight){
		// Persists the answered question locally before any points are requested.
		daytopicData.updateData(nowData);
		
		// A logged-in user needs a non-empty phone number. The addIntegral call (type "2", score
		// "1") is made on a worker thread and only when isRight; its result is not checked before
		// the dialog is shown.
		if(loginUser!=null && !loginUser.getCallTel().equals("")){
			new Thread(){
				public void run() {
					if(isRight){
						webservice service = new webservice(context);
						service.callFromweb("addIntegral", new String[]{"calltel", "type", "score"},
								new String[]{loginUser.getCallTel(), "2", "1"});
					}
				};
			}.start();
			createDialog("回答正确，您已获取积分奖励，可在个人积分中查询");
		}else if(isRight){
			createDialog( "回答正确，匿名用户是无法获取积分哦!");
		}
	}
}
