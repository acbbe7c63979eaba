/*
 * Shows one daily question at a time: it loads today's question and lets the user answer it, and
 * it shows past days' questions read-only with the right answers marked. On create, a local row
 * for today's date is read from DaytopicData and rendered as text or as locally cached images; if
 * no row exists, DayTopicRunnable runs on localThread and its results come back through handler.
 * Choosing another date from MyCalendarView calls getChooseDate, which fetches that day into
 * historyData through the oneday thread. A selection is tracked in sigalchoose (single choice) or
 * in chooses and mcho (multiple choice), graded on commit against nowData's result, saved with
 * updateData, and for a logged-in correct answer a points request is made whose reply reaches
 * mHandler. The threads started here only fill fields and post Messages, and the two Handlers make
 * the view changes.
 */
package cn.com.ixvelor.mryt;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.animation.AnimationGroup;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.calendar.MyCalendarView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.mryt.data.DaytopicData;
import cn.com.ixvelor.mryt.data.Ssp_Daytopic;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 每日一题页面
 */
@SuppressLint("SimpleDateFormat")
public class DayTopicActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Separator between correct answers in today's result string. A result holding it past index 0
	 * makes the question multiple choice, and commit builds the user's answer as option values
	 * each followed by it.
	 */
	private static String answersqire="%_%";

	/**后台积分提交结果标志*/
	private static int SUCCESS=0,HAD_ANSWER=1,ERROR=2;
	
	/**
	 * Self reference used as the click listener and as the context handed to DayTopicRunnable and
	 * DaytopicData. Field initializers run top to bottom, so this must stay declared before those
	 * two fields.
	 */
	private DayTopicActivity context=this;
	/**
	 * Explanation image for whichever question was loaded last, today's or a past one. Background
	 * threads write it, and it is drawn by setDaytopicResult, setSomeDaytopicResult or handler
	 * case 10124, whichever runs after the download finishes.
	 */
	protected Bitmap resultimgbitmap;
	
	/**界面控件声明*/
	private TextView txtTopic;//答题时间栏
	private TextView title_topic;//显示题目及选择类型栏
	private ScrollView scrollOptions;//隐藏/显示选项栏滚动层
	private LinearLayout llOption1,llOption2,llOption3,llOption4,datelineLayout;//选项栏
	private ImageButton predaybtn;
	private Button commitbtn;
	private LinearLayout llBack;
	private TextView txtTitle;
	private ImageButton imbCancleFocus;
	private RelativeLayout dataline;
	private AnimationGroup aGroup;
	/**
	 * Marker icons for rows A to D. Each shows its letter icon when unselected, R.drawable.right
	 * when selected or correct, and R.drawable.wrong in a result view.
	 */
	private ImageView[] imgOptionNum=new ImageView[4];//选项类型栏-图片类型选择框
	private TextView txtOption1,txtOption2,txtOption3,txtOption4;//选项栏-选项内容
	private ScrollView scrollResults;//显示结果栏滚动层
	private TextView txtResult;//显示正确答案栏
	private TextView txtResultAnalysis;//解析文本栏
	private ImageView resultImgView;//解析图片栏
	
	private ProgressBar progressBar;
	private LinearLayout waitline;
	/**
	 * Today's option bitmaps; index 0 to 3 matches option1 to option4. They are decoded from
	 * cached files in onCreate or getOther, or downloaded by loadImgOptions.
	 */
	private Bitmap[] imgOptions=new Bitmap[4];//图片选项对象
	/**
	 * Past-day option bitmaps filled by loadSomeImgOptions and drawn by setSomeDaytopicImgOption.
	 */
	private Bitmap[] hisimgOptions=new Bitmap[4];//图片选项对象
	/**
	 * Worker for today's server load, started by beginLoadData on localThread.
	 */
	private DayTopicRunnable runnable=new DayTopicRunnable(context);
	private Thread localThread;
	/**
	 * Index 0 to 3 of today's single correct option, or -1 when the answer equals no option.
	 */
	private int rightNum=0;//正确选项
	private int hisrightNum=0;
	
	/**
	 * Today's question. selectNum -1 means saved but not yet answered; commit sets it to 0 before
	 * saving, which is how a reopened screen knows the answer was already given.
	 */
	@SuppressWarnings("unchecked")
	protected Ssp_Daytopic nowData;//每日一题当前天实体类
    /**
     * Local store for today's question: read by SQL in onCreate, written with saveData on first
     * load and with updateData on commit.
     */
    private DaytopicData daytopicData=new DaytopicData(context);
    /**
     * A past day's question from getDayTopicOneDay. It is only displayed and graded markers are
     * drawn; it is never saved.
     */
    @SuppressWarnings("unchecked")
	protected Ssp_Daytopic historyData;
	
	/**
	 * Read in addIntegralOfDaytopic; null or an empty call number is treated as an anonymous user
	 * who gets no points.
	 */
	@SuppressWarnings("unused")
	private Reportuser loginUser;

	
	/**多选选项设置*/
    private boolean ismorechoose=false;
    /**
     * Past-day counterpart of ismorechoose, set by setSomeDaytopicTitle when the past result holds
     * a comma.
     */
    private boolean ishismorechoose=false;
    /**
     * Calendar view built once in initUI and shown only while it is attached to datelineLayout;
     * daytimeclick and getChooseDate attach and detach it.
     */
    private MyCalendarView myview;
  
    /**
     * Correct answers matched against the options in an image question. setDaytopicTitle fills it
     * with the same split as moreanswer; loadImgOptions replaces each entry with the local file
     * path of the matching option.
     */
    private String[] moreimganswer;
    /**
     * Today's correct answers, split on answersqire. Its length is the number of options a
     * multiple-choice commit must have selected.
     */
    private String[] moreanswer;
    /**
     * Past-day correct answers, split on a comma rather than answersqire.
     */
    private String[] hismoreanswer;
    /**
     * Option values toggled on in multiple-choice mode. On commit only its size is checked against
     * moreanswer; the answer string itself is built from mcho.
     */
    private ArrayList<String> chooses=new ArrayList<String>();
    /**
     * Selection state per letter "a" to "d", held as a drawable id: the letter icon means
     * unselected and R.drawable.right means selected. onClick flips it and commit reads it in a,
     * b, c, d order.
     */
    private HashMap<String, Object> mcho=new HashMap<String, Object>();
    /**
     * Date string for the oneday thread, set in getOther before that thread starts.
     */
    private String quetime;
    
    /**
     * Option value chosen in single-choice mode; null or empty blocks commit.
     */
    private String sigalchoose;
    /**
     * Today's single correct answer. For image questions loadImgOptions replaces it with the local
     * path of the correct option.
     */
    private String rightsignal;
    /**
     * Past-day single correct answer, set by setSomeDaytopicTitle.
     */
    private String hisrightsignal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	// requestWindowFeature must come before setContentView and setFeatureInt after it, or the
	 	// custom title layout is not applied.
	 	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.daytopic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        // Every later step touches the views, so the lookups here must happen first.
        initUI();
        
		 // Supplies the slide-in and slide-out animations used by daytimeclick.
		 aGroup= new AnimationGroup(DayTopicActivity.this);
        
        //读取本地当前天题目
        nowData=daytopicData.getSsp_Daytopic("select * from t_daytopic where fbtime='"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"'");
        
        // A row whose fbtime equals today's yyyy-MM-dd string and that has an id means today's
        // question was cached earlier, so no server call is needed.
        if(nowData!=null&&nowData.getId()!=null)
        {
        	setDaytopicTitle();
        	// Type 1 is text. Any other type is treated as images whose option fields hold local
        	// file paths that loadImgOptions wrote before saving.
        	if(nowData.getOptiontype()==1)
		    {
		    	setDaytopicTxtOption();  
		    }
		    else
		    {
		        imgOptions[0]=BitmapFactory.decodeFile(nowData.getOption1());
		        imgOptions[1]=BitmapFactory.decodeFile(nowData.getOption2());
		        imgOptions[2]=BitmapFactory.decodeFile(nowData.getOption3());
		        imgOptions[3]=BitmapFactory.decodeFile(nowData.getOption4());
		        // If any of the four cached files cannot be decoded, the user is told and the
		        // screen is closed.
		        if(imgOptions[0]==null||imgOptions[1]==null||imgOptions[2]==null||imgOptions[3]==null)
		        {
		        	Toast.makeText(context, "图片加载失败，请重试", Toast.LENGTH_LONG).show();
		        	finish();
		        }
		    	setDaytopicImgOption();    
		    }
		    
		    // Any value other than -1 means a commit was already saved today, so the graded result
		    // is shown and commit is hidden, which allows one answer per day.
		    if(nowData.getSelectNum()!=-1)
		    {
		    	Toast.makeText(context, "今日已经答题!",Toast.LENGTH_SHORT).show();
		    	 setDaytopicResult();
		    	 commitbtn.setVisibility(View.GONE);
		    }
        }
        else
        {
        	//读取服务器数据
    	    beginLoadData();    	    
        }    
	}
	

	/**
	 * 界面控件初始定义和变量初始化
	 */
	private void initUI()
	{ 
		// The login user comes from the application object. addIntegralOfDaytopic uses it to
		// decide whether points are requested.
		loginUser=((SspApplication)getApplicationContext()).getLoginUser();
		//title栏
		txtTitle=(TextView)findViewById(R.id.set_titleTextView);
		llBack=(LinearLayout)findViewById(R.id.lefttitlebar);
		waitline=(LinearLayout)findViewById(R.id.ll_options_wait);
		progressBar=(ProgressBar)findViewById(R.id.refresh_title_progressbar);	
		imbCancleFocus=(ImageButton)findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.mryt_title);//文本设为每日一题	
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);//图片设为取消关注图片
		imbCancleFocus.setVisibility(View.GONE);//本模块不在主页面中，不显示移除按钮
		llBack.setOnClickListener(btnBackClickListener);//设置返回操作	
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);//取消关注，显示主页面下次锁定该模块
		
		txtTopic=(TextView)findViewById(R.id.txt_topic);
		//得到系统的当前的时间
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to show the usual month number.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		//获取系统时间,并设此为当前文本框内容
		txtTopic.setText(year+"年"+month+"月"+day+"日");
		
	    title_topic=(TextView)findViewById(R.id.title_topic);//显示题目及选择类型栏
	    
	    
	    predaybtn=(ImageButton)findViewById(R.id.predaybtn);
	    // The previous-day button and the date bar both run daytimeclick, so either one toggles
	    // the calendar.
	    predaybtn.setVisibility(View.VISIBLE);
	    predaybtn.setOnClickListener(daytimeclick);//查看历史题目
	
	    
	    scrollOptions=(ScrollView)findViewById(R.id.scroll_options);
	    llOption1=(LinearLayout)findViewById(R.id.ll_option1);
	    llOption2=(LinearLayout)findViewById(R.id.ll_option2);
	    llOption3=(LinearLayout)findViewById(R.id.ll_option3);
	    llOption4=(LinearLayout)findViewById(R.id.ll_option4);
	    imgOptionNum[0]=(ImageView)findViewById(R.id.img_option_a1);
        imgOptionNum[1]=(ImageView)findViewById(R.id.img_option_b1);
        imgOptionNum[2]=(ImageView)findViewById(R.id.img_option_c1);
        imgOptionNum[3]=(ImageView)findViewById(R.id.img_option_d1);
	    txtOption1=(TextView)findViewById(R.id.txt_option1);
	    txtOption2=(TextView)findViewById(R.id.txt_option2);
	    txtOption3=(TextView)findViewById(R.id.txt_option3);
	    txtOption4=(TextView)findViewById(R.id.txt_option4);
	    // The four option rows share the activity's onClick, which tells them apart by view
	    // identity.
	    llOption1.setOnClickListener(context);
	    llOption2.setOnClickListener(context);
	    llOption3.setOnClickListener(context);
	    llOption4.setOnClickListener(context);
	    
	    
	    scrollResults=(ScrollView)findViewById(R.id.scroll_results);
	    txtResult=(TextView)findViewById(R.id.txt_result);
	    txtResultAnalysis=(TextView)findViewById(R.id.txt_result_analysis);
	    resultImgView=(ImageView)findViewById(R.id.img_result_analysis);
	    commitbtn=(Button)findViewById(R.id.report);
	    commitbtn.setOnClickListener(btnCommitClickListener);
	    
	    dataline=(RelativeLayout)findViewById(R.id.dateline);
	    dataline.setOnClickListener(daytimeclick);
	    
	    // Seeds every letter with its letter icon id, meaning nothing is selected yet.
	    mcho.put("a", R.drawable.a1);
        mcho.put("b", R.drawable.b1);
        mcho.put("c", R.drawable.c1);
        mcho.put("d", R.drawable.d1);
	    
	    
	    datelineLayout=(LinearLayout)findViewById(R.id.cardateline);
	    
	    // A single calendar instance is kept and reused across toggles.
	    myview=new MyCalendarView(this);
	    
	}
	/**
	 * Toggles the calendar: if it is not shown it is attached with the top-to-bottom animation,
	 * otherwise it is detached with the bottom-to-top one. clearAnimation first drops any
	 * animation still set from the last toggle.
	 */
	OnClickListener daytimeclick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!myview.isShown()){
				Animation animation = aGroup.getT2bAnimation();
				myview.clearAnimation();
				myview.setAnimation(animation);
				datelineLayout.addView(myview);
			}
			else
			{
				Animation animation = aGroup.getB2tAnimation();
				myview.clearAnimation();
				myview.setAnimation(animation);
				datelineLayout.removeView(myview);
			}
		}
	};
	/**
	 * Entry point for a picked date string: loads that day, then detaches the calendar. The string
	 * has to match Gongju.getSystemtime's format exactly for today to be recognised.
	 */
	public  void getChooseDate(String time)
	{
		getOther(time);
		datelineLayout.removeView(myview);
	}
	/**
	 * If the chosen date equals today's system time string, it restores today's view by resetting
	 * the header, markers, analysis and clickability and then re-rendering nowData the same way as
	 * onCreate (or reloading from the server). Any other date starts the oneday thread and waits
	 * for handler case 10119.
	 */
	public  void  getOther(String time)
	{
		String curtime=Gongju.getSystemtime();
		if(curtime.equals(time))
		{
			// A past-day view hides commit, so it is shown again here; the answered check below
			// hides it once more if today was already answered.
			commitbtn.setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			txtTopic.setText(year+"年"+month+"月"+day+"日");
			imgOptionNum[0].setImageResource(R.drawable.a1);
	        imgOptionNum[1].setImageResource(R.drawable.b1);
	        imgOptionNum[2].setImageResource(R.drawable.c1);
	        imgOptionNum[3].setImageResource(R.drawable.d1);
	        
	        // A past-day view leaves the analysis visible and the rows unclickable, so both are
	        // undone before today is redrawn.
	        txtResultAnalysis.setVisibility(View.GONE);
	        llOption1.setClickable(true);
	        llOption2.setClickable(true);
	        llOption3.setClickable(true);
	        llOption4.setClickable(true);
	        
	        // Same flow as onCreate, minus the "already answered" toast.
	        if(nowData!=null&&nowData.getId()!=null)
	        {
	        	setDaytopicTitle();
	        	if(nowData.getOptiontype()==1)
			    {
			    	setDaytopicTxtOption();  
			    }
			    else
			    {
			        imgOptions[0]=BitmapFactory.decodeFile(nowData.getOption1());
			        imgOptions[1]=BitmapFactory.decodeFile(nowData.getOption2());
			        imgOptions[2]=BitmapFactory.decodeFile(nowData.getOption3());
			        imgOptions[3]=BitmapFactory.decodeFile(nowData.getOption4());
			        if(imgOptions[0]==null||imgOptions[1]==null||imgOptions[2]==null||imgOptions[3]==null)
			        {
			        	Toast.makeText(context, "图片加载失败，请重试", Toast.LENGTH_LONG).show();
			        	finish();
			        }
			    	setDaytopicImgOption();    
			    }
			    
			    if(nowData.getSelectNum()!=-1)
			    {
			    	 setDaytopicResult();
			    	 commitbtn.setVisibility(View.GONE);
			    }
	        }
	        else
	        {
	        	//读取服务器数据
	    	    beginLoadData();    	    
	        }  	          
		}
		else
		{
			// handler hides this waiting layer first on every message it receives, whatever the
			// outcome.
			this.waitline.setVisibility(View.VISIBLE);
			// Must be set before the thread starts, because the runnable reads it.
			this.quetime=time;
			Thread tdThread=new Thread(oneday);
			tdThread.start();
	       
		}
	}
	/**
	 * Runs off the UI thread. It calls the getDayTopicOneDay web method with the date in quetime,
	 * turns the reply into a load_state code and posts it to handler: "nodata" gives 10120,
	 * "error" or no connection gives 10121, and anything else is parsed as JSON into a
	 * Ssp_Daytopic and sent with 10119.
	 */
	private Runnable oneday = new Runnable() {
        public void run() {
            //webservice类的方法和属性调用                
        	webservice wb = new webservice(DayTopicActivity.this);    //创建对象           
            boolean an = wb.callFromweb("getDayTopicOneDay",
                            new String[] {"time"},
                            new String[] {quetime});         
            //如果有网路链接
            if (an) {                                                            
                    Message msg = handler.obtainMessage();//创建消息对象   
                    Bundle data = new Bundle(); 
                    String resultJson = wb.getXmlString();                  	                    
                    if(resultJson.equals("nodata")){                    
                    	data.putInt("load_state", 10120);
                    	msg.setData(data);
                	}else if(resultJson.equals("error")){                    
                    	data.putInt("load_state", 10121);
                    	msg.setData(data);
                	}else{   
                		// The parsed bean travels as a Serializable in the Bundle. Case 10119
                		// checks it for null before using it.
                		Ssp_Daytopic daytopic = Gongju.JsonToBean(resultJson, Ssp_Daytopic.class);                 	                          
                		data.putInt("load_state", 10119);
                		data.putSerializable("daytopic", daytopic);
                		msg.setData(data);  
                	}                                              
                    handler.sendMessage(msg);//将msg发送出去    
            }
            else
            {
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putInt("load_state", 10121);//查询失败，隐藏等待层并提示
                    msg.setData(data);
                    handler.sendMessage(msg);
            }
    }};
	/**
	 * 提交按钮监听器
	 */
	private View.OnClickListener btnCommitClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
                      	    
		    // Checks that something was chosen: multiple choice needs at least one toggled option,
		    // single choice a non-empty sigalchoose. Otherwise a toast is shown and nothing is
		    // changed or saved.
		    if(ismorechoose)
			{
				if(chooses.size()==0)
				{
					Toast.makeText(DayTopicActivity.this, "题还没做呢", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
			{
				if(sigalchoose==null||sigalchoose.equals(""))
				{
					Toast.makeText(DayTopicActivity.this, "题还没做呢", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		    
		    // Set before grading so that the updateData call in addIntegralOfDaytopic saves the
		    // question as answered, whatever the outcome.
		    nowData.setSelectNum(0);
		    
		    //比较所选答案与正确答案，并提交答题记录
		    if(ismorechoose)
		    {
		    	// Selecting a different number of options than there are correct answers is graded
		    	// wrong without checking which options they are.
		    	if(moreanswer.length!=chooses.size())
		    	{
		    		//提交的错误记录
		    		addIntegralOfDaytopic(false);
		    		createDialog("回答错误，还需加油哦!");
		    	}
		    	else
		    	{
		    		
		    		// Builds the user's answer in fixed a, b, c, d order, each selected option
		    		// value followed by answersqire. With options a and c selected, for example,
		    		// it is option1 + "%_%" + option3 + "%_%".
		    		String chooseresult="";
		    		if(Integer.parseInt(mcho.get("a").toString())==R.drawable.right)
		    			chooseresult+=nowData.getOption1()+answersqire;
		    		if(Integer.parseInt(mcho.get("b").toString())==R.drawable.right)
		    			chooseresult+=nowData.getOption2()+answersqire;
		    		if(Integer.parseInt(mcho.get("c").toString())==R.drawable.right)
		    			chooseresult+=nowData.getOption3()+answersqire;
		    		if(Integer.parseInt(mcho.get("d").toString())==R.drawable.right)
		    			chooseresult+=nowData.getOption4()+answersqire;
		    		// Longer than one character means at least one option was selected.
		    		if(chooseresult.length()>1)
		    		{
		    			// A text result is stored without a trailing separator, so one is
		    			// appended: "p%_%q" becomes "p%_%q%_%" to match the built string. Image
		    			// results already end with one, since loadImgOptions rebuilt them. The
		    			// match also requires the stored answers to be listed in option order.
		    			String reString=nowData.getResult();
		    			if(nowData.getOptiontype()==1)reString+=answersqire;
		    			if(chooseresult.equals(reString))
		    			{
		    				//提交的正确记录
		    		        addIntegralOfDaytopic(true);
		    			}
		    			else
		    			{
		    				//提交的错误记录
				    		addIntegralOfDaytopic(false);
				    		createDialog("回答错误，还需加油哦!");
		    			}
		    		}
		    		else
		    		{
		    			//提交的错误记录
			    		addIntegralOfDaytopic(false);
			    		createDialog("回答错误，还需加油哦!");
		    		}
		    		
		    	}
		    }
		    else
		    {
		    	// Single choice is compared with the stored result ignoring case. For image
		    	// questions both sides are local file paths after loadImgOptions rewrote the
		    	// options and the result.
		    	if(sigalchoose.equalsIgnoreCase(nowData.getResult()))
		    	{
		    		//提交的正确记录
			        addIntegralOfDaytopic(true);
		    	}
		    	else
		    	{
		    		//提交的错误记录
		    		addIntegralOfDaytopic(false);
		    		createDialog("回答错误，还需加油哦!");
		    	}		    	
		    }
		    // Hidden after one submission; together with selectNum 0 this keeps the user from
		    // answering again.
		    commitbtn.setVisibility(View.GONE);
		}
	};
	

	
	/**
	 * 返回按钮监听器
	 */
	private OnClickListener btnBackClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
	    	finish();
			
		}
	};
	/**
	 * 取消按钮监听器
	 */
    private OnClickListener btnCancleFocusClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {	
		    // Asks for confirmation. On confirm it stores false for this module's menu key in the
		    // main_menu_is_show preferences and closes the screen; cancel only closes the dialog.
		    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
			.setTitleText(" 确定移除该功能模块吗？ ")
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
					 sDialog.dismiss();
					 SharedPreferences sp=context.getSharedPreferences("main_menu_is_show", MODE_PRIVATE);
					 // commit() writes synchronously, so the flag is stored before finish runs.
					 sp.edit().putBoolean("main_menu_number:"+MainAcitivity.text[9], false).commit();//改为false表示不显示这个模块
					 finish();//关闭界面显示主页面
				}
			}).show();
		}
    };
	
	/**
	 * Created on the main thread during field initialisation, so handleMessage runs there and may
	 * touch views. Every message first hides the waiting layer, then acts on load_state.
	 */
	@SuppressLint("HandlerLeak") 
	protected Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			waitline.setVisibility(View.GONE);
			int state = msg.getData().getInt("load_state");
			switch(state){
				// Treats nowData as already filled in. It sets the title and starts the
				// explanation download, then loads images or renders text. Here type 2 picks the
				// image path, while onCreate and getOther test for type 1 to pick text.
				case 1001:				
					setDaytopicTitle();
					loadImgResult();
			        //判断加载显示显示图片或者中文选项
			        if(nowData.getOptiontype()==2)
			        {
			        	loadImgOptions();			     			        	
			        }
			        else
			        {
			        	setDaytopicTxtOption();
			        	// -1 marks the question as unanswered before the first save, so a later
			        	// onCreate offers it for answering again.
			        	nowData.setSelectNum(-1);			        
			        	//初始化把选择项设为未选择
			        	daytopicData.saveData(nowData);
			        	progressBar.setVisibility(View.GONE);
			        }	        			
				break;
				
				// A past day's question arrived from the oneday thread. The explanation image view
				// is shown only when an explanation path is set.
				case 10119:
					@SuppressWarnings("unchecked")
					Ssp_Daytopic sdaytopic=(Ssp_Daytopic) msg.getData()
							.getSerializable("daytopic");
					if(sdaytopic!=null)
					{
						historyData=sdaytopic;
						
						
						if(sdaytopic.getExplainpath()!=null&&!sdaytopic.getExplainpath().equals(""))
						{
							 resultImgView.setVisibility(View.VISIBLE);
						}
						else
						{
							resultImgView.setVisibility(View.GONE);
						}
						
					}
					
				    // Both calls run even when the bean is null: loadSomeDay then does nothing,
				    // and loadSomeImgResult works on whatever historyData already held.
				    loadSomeImgResult();
					loadSomeDay(sdaytopic);
					
				break;
				
				case 10120:
					Toast.makeText(DayTopicActivity.this, "没有题目", Toast.LENGTH_SHORT).show();
				break;
				
				case 10121:
					Toast.makeText(DayTopicActivity.this, "题目查询失败", Toast.LENGTH_SHORT).show();
				break;
				
				// All four past-day image downloads failed. Only a toast is shown and the screen
				// stays open.
				case 10122:
					Toast.makeText(context, "图片加载异常，请重试!", Toast.LENGTH_LONG).show();
					
				break;
				
				// At least one past-day image loaded, so options are drawn and answers marked. Any
				// failed image is passed to the drawable as null.
				case 10123:
					setSomeDaytopicImgOption();
					progressBar.setVisibility(View.GONE);
					setSomeDaytopicResult();
				break;
				
				// The past-day explanation image finished downloading after the result view may
				// already have been drawn.
				case 10124:
					if(resultimgbitmap!=null)
						resultImgView.setImageBitmap(resultimgbitmap);
				break;
				
				case 10103:			          
	                Toast.makeText(context, "数据加载错误", Toast.LENGTH_LONG).show();
	                finish();
				break;
				
				// Image options were downloaded and cached, and nowData now holds local paths.
				// Saving with selectNum -1 lets the next onCreate decode from those files instead
				// of downloading again.
				case 10116:
					 setDaytopicImgOption();
				     nowData.setSelectNum(-1);
					 daytopicData.saveData(nowData);
		        	 progressBar.setVisibility(View.GONE);
				break;
				
				// Every one of the four option downloads returned null, so the screen closes.
				case 10117:
					Toast.makeText(context, "图片加载异常，请重试!", Toast.LENGTH_LONG).show();
					finish();
				break;
				
				// Writing a cached image threw an IOException, so the screen closes.
				case 10118:
					Toast.makeText(context, "图片缓存异常，检查存储卡状态!", Toast.LENGTH_LONG).show();
					finish();
				break;
				
			    case 10107:
					Toast.makeText(context, "今日暂无题库信息，请稍候再试!", Toast.LENGTH_LONG).show();
					finish();	                
				break;
	
				default:
					break;
			}
		}
	};
	
	@SuppressLint("SimpleDateFormat")
	private void setDaytopicTitle()
	{
		String resl=nowData.getResult();
		String siString="(单选)";
		if(resl!=null)
		{
			if(resl.indexOf(answersqire)>0)
			{
				ismorechoose=true;
				siString="(多选)";				
				moreanswer=resl.split(answersqire);
				moreimganswer= resl.split(answersqire);
			}
			else
			{
				rightsignal=resl;
			}
		}
		title_topic.setText(nowData.getTopic()+siString);
	}
	private void setDaytopicResult()
	{		
		// Shows the graded view: the analysis text (a placeholder when it is null), the
		// explanation image if it has been downloaded, rows locked against taps, and markers set
		// to right or wrong.
		txtResultAnalysis.setVisibility(View.VISIBLE);
		txtResultAnalysis.setText("【解析】   "
				+(nowData.getExplain()==null?"无解析":nowData.getExplain()));
		if(resultimgbitmap!=null)
			resultImgView.setImageBitmap(resultimgbitmap);
		llOption1.setClickable(false);
		llOption2.setClickable(false);
		llOption3.setClickable(false);
		llOption4.setClickable(false);
		//多选正确标记，由[%_%]分隔
		
		if(ismorechoose)
		{
			imgOptionNum[0].setImageResource(R.drawable.wrong);//错误叉号图片
            imgOptionNum[1].setImageResource(R.drawable.wrong);
            imgOptionNum[2].setImageResource(R.drawable.wrong);
            imgOptionNum[3].setImageResource(R.drawable.wrong);
            
            
            // Multiple choice: every marker starts as wrong, then each correct answer turns the
            // first option equal to it to right. Text questions compare option text; image
            // questions compare local paths, since options and moreimganswer both hold paths once
            // the result has been rewritten.
            if(nowData.getOptiontype()==1)
            {
                //文本
            	for (int i = 0; i < moreanswer.length; i++) {
            		String tString=moreanswer[i];
            		if(tString.equals(nowData.getOption1()))//判断是否正确
                    {
                        imgOptionNum[0].setImageResource(R.drawable.right);//正确打勾图片
                    }
                    else if(tString.equals(nowData.getOption2()))
                    {
                        imgOptionNum[1].setImageResource(R.drawable.right);
                    }
                    else if(tString.equals(nowData.getOption3()))
                    {
                        imgOptionNum[2].setImageResource(R.drawable.right);
                    }
                    else if(tString.equals(nowData.getOption4()))
                    {
                        imgOptionNum[3].setImageResource(R.drawable.right); 	
                    }
				}
            	
            }
            else
            {
            	//图片
            	for (int i = 0; i < moreimganswer.length; i++) {
            		String tString=moreimganswer[i];
            		if(tString.equals(nowData.getOption1()))//判断是否正确
                    {
                        imgOptionNum[0].setImageResource(R.drawable.right);//正确打勾图片
                    }
                    else if(tString.equals(nowData.getOption2()))
                    {
                        imgOptionNum[1].setImageResource(R.drawable.right);
                        
                    }
                    else if(tString.equals(nowData.getOption3()))
                    {
                        imgOptionNum[2].setImageResource(R.drawable.right);
                        
                    }
                    else if(tString.equals(nowData.getOption4()))
                    {
                        imgOptionNum[3].setImageResource(R.drawable.right);
                        
                    }	
				}
            }
		}
		else
		{
			// Single choice: the checks run one after another without else, so if two options were
			// equal the last match wins. If none match, all four show wrong.
			rightNum=-1;//答案与各选项都不相同时不标记正确选项
			if(rightsignal.equals(nowData.getOption1()))   //正确选项判断
	        {
	            rightNum=0;
	        }
	        if(rightsignal.equals(nowData.getOption2()))
	        {
	            rightNum=1;
	        }
	        if(rightsignal.equals(nowData.getOption3()))
	        {
	            rightNum=2;
	        }
	        if(rightsignal.equals(nowData.getOption4()))
	        {
	            rightNum=3;
	        }
	        
			for(int i=0;i<4;i++)
	        {
	            if(rightNum==i)
	            {
	                imgOptionNum[i].setImageResource(R.drawable.right);//正确打勾图片
	            }
	            else
	            {
	                imgOptionNum[i].setImageResource(R.drawable.wrong);//错误叉号图片
	            }
	        }
		}
		
		
	}
	/**
	 * 显示输入项是图片类型的每日一题
	 */
	private void setDaytopicImgOption()
	{   //选项滚动层显示，结果滚动层隐藏
		// Shows each non-empty option as its bitmap under an empty label and hides rows whose
		// option is null or empty. setCompoundDrawables uses the drawable's current bounds, so
		// setBounds must come first or nothing is drawn.
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		if(nowData.getOption1()==null||nowData.getOption1().equals(""))
		{
			llOption1.setVisibility(View.GONE);			
		}
		else
		{
			llOption1.setVisibility(View.VISIBLE);
			Drawable d0=new BitmapDrawable(imgOptions[0]);
			d0.setBounds(0, 0,d0.getMinimumWidth(), d0.getMinimumHeight());
			txtOption1.setCompoundDrawables(null,null,null,d0);
			txtOption1.setText("");
		}
		if(nowData.getOption2()==null||nowData.getOption2().equals(""))
		{
			llOption2.setVisibility(View.GONE);		
		}
		else
		{
			llOption2.setVisibility(View.VISIBLE);
			Drawable d1=new BitmapDrawable(imgOptions[1]);
			d1.setBounds(0, 0,d1.getMinimumWidth(), d1.getMinimumHeight());
			txtOption2.setCompoundDrawables(null,null,null,d1);
			txtOption2.setText("");
		}
		if(nowData.getOption3()==null||nowData.getOption3().equals(""))
		{
			llOption3.setVisibility(View.GONE);		
		}
		else
		{
			llOption3.setVisibility(View.VISIBLE);
			Drawable d2=new BitmapDrawable(imgOptions[2]);
			d2.setBounds(0, 0,d2.getMinimumWidth(), d2.getMinimumHeight());
			txtOption3.setCompoundDrawables(null,null,null,d2);
			txtOption3.setText("");
		}
		if(nowData.getOption4()==null||nowData.getOption4().equals(""))
		{
			llOption4.setVisibility(View.GONE);		
		}
		else
		{
			llOption4.setVisibility(View.VISIBLE);
			Drawable d3=new BitmapDrawable(imgOptions[3]);
			d3.setBounds(0, 0,d3.getMinimumWidth(), d3.getMinimumHeight());
			txtOption4.setCompoundDrawables(null,null,null,d3);
			txtOption4.setText("");		
		}
		
	}
	/**
	 * 显示输入项是文字类型的每日一题
	 */
	private void setDaytopicTxtOption()
	{   //选项滚动层显示，结果滚动层隐藏
		// Shows option text for non-empty options and hides empty ones. Compound drawables are
		// cleared so images left from an earlier image question do not stay on screen.
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		if(nowData.getOption1()==null||nowData.getOption1().equals(""))
		{
			llOption1.setVisibility(View.GONE);	
		}
		else
		{
			llOption1.setVisibility(View.VISIBLE);
			txtOption1.setText(nowData.getOption1());
			txtOption1.setCompoundDrawables(null,null,null,null);
		}
		if(nowData.getOption2()==null||nowData.getOption2().equals(""))
		{
			llOption2.setVisibility(View.GONE);	
		}
		else
		{
			llOption2.setVisibility(View.VISIBLE);
			txtOption2.setText(nowData.getOption2());
			txtOption2.setCompoundDrawables(null,null,null,null);
		}
		if(nowData.getOption3()==null||nowData.getOption3().equals(""))
		{
			llOption3.setVisibility(View.GONE);	
		}
		else
		{
			llOption3.setVisibility(View.VISIBLE);
			txtOption3.setText(nowData.getOption3());
			txtOption3.setCompoundDrawables(null,null,null,null);
		}
		if(nowData.getOption4()==null||nowData.getOption4().equals(""))
		{
			llOption4.setVisibility(View.GONE);			
		}
		else
		{
			llOption4.setVisibility(View.VISIBLE);
			txtOption4.setText(nowData.getOption4());
			txtOption4.setCompoundDrawables(null,null,null,null);
		}
	}
	
	/**
	 *从服务器获取当前天的每日一题
	 */
	private void beginLoadData()
	{
		//开始加载，progreBar可见，取消关注按钮隐藏
        imbCancleFocus.setVisibility(View.GONE);
        // Shows progress and the waiting layer; handler hides the layer when the load reports
        // back.
        progressBar.setVisibility(View.VISIBLE);
        this.waitline.setVisibility(View.VISIBLE);
        
        // Any earlier load thread is dropped and interrupted before a new one starts. Interrupting
        // only sets a flag, so whether the old run stops depends on DayTopicRunnable checking it.
        if(localThread!=null)
        {
            Thread thread=localThread;
            localThread=null; 
        
            thread.interrupt();
        }
        localThread=new Thread(runnable);
        localThread.start();
	}
	/**
	 * 根据时间查询
	 */
	private void loadSomeDay(Ssp_Daytopic sDaytopic)
	{
		// Shows a past question read-only, with commit hidden. Text questions are drawn and graded
		// at once; image questions start a download and are graded later in handler case 10123.
		if(sDaytopic!=null)
		{
			commitbtn.setVisibility(View.GONE);
			setSomeDaytopicTitle();
			if(historyData.getOptiontype()==1)
		    {
		    	setSomeDaytopicTxtOption();
		    	setSomeDaytopicResult();
		    	waitline.setVisibility(View.GONE);		    	
		    }
		    else
		    {		    	
		    	loadSomeImgOptions();
		    	waitline.setVisibility(View.GONE);
		    }		
		}		
	}
	private void setSomeDaytopicTitle()
	{
		String date=historyData.getFbtime();
		// fbtime is read as "YYYY-MM-DD": year from characters 0 to 3, month from 5 to 6 and day
		// from 8 to the end. The month keeps its leading zero, unlike the header built from
		// Calendar.
		txtTopic.setText(date.subSequence(0, 4)+"年"+date.substring(5, 7)+"月"+date.substring(8)+"日");
				
		String resl=historyData.getResult();
		String siString="(单选)";
		if(resl!=null)
		{
			// Past-day answers are separated by a comma. A comma past index 0 makes the question
			// multiple choice; the flag is also set back to false here, unlike today's flag.
			if(resl.indexOf(",")>0)
			{
				ishismorechoose=true;
				siString="(多选)";				
				hismoreanswer=resl.split(",");
				
			}
			else
			{
				ishismorechoose=false;
				hisrightsignal=resl;
			}
		}
		title_topic.setText(historyData.getTopic()+siString);
	}
	private void setSomeDaytopicTxtOption()
	{   //选项滚动层显示，结果滚动层隐藏
		// Same text layout as setDaytopicTxtOption, but read from historyData.
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		if(historyData.getOption1()==null||historyData.getOption1().equals(""))
		{
			llOption1.setVisibility(View.GONE);	
		}
		else
		{
			llOption1.setVisibility(View.VISIBLE);
			txtOption1.setText(historyData.getOption1());
			txtOption1.setCompoundDrawables(null,null,null,null);
		}
		if(historyData.getOption2()==null||historyData.getOption2().equals(""))
		{
			llOption2.setVisibility(View.GONE);	
		}
		else
		{
			llOption2.setVisibility(View.VISIBLE);
			txtOption2.setText(historyData.getOption2());
			txtOption2.setCompoundDrawables(null,null,null,null);
		}
		if(historyData.getOption3()==null||historyData.getOption3().equals(""))
		{
			llOption3.setVisibility(View.GONE);	
		}
		else
		{
			llOption3.setVisibility(View.VISIBLE);
			txtOption3.setText(historyData.getOption3());
			txtOption3.setCompoundDrawables(null,null,null,null);
		}
		if(historyData.getOption4()==null||historyData.getOption4().equals(""))
		{
			llOption4.setVisibility(View.GONE);			
		}
		else
		{
			llOption4.setVisibility(View.VISIBLE);
			txtOption4.setText(historyData.getOption4());
			txtOption4.setCompoundDrawables(null,null,null,null);
		}
	}
	private void setSomeDaytopicResult()
	{
		// Same grading display as setDaytopicResult for the past question, except a missing
		// explanation shows as empty and multiple answers are matched against option values
		// directly.
		txtResultAnalysis.setVisibility(View.VISIBLE);
		txtResultAnalysis.setText("【解析】   "
				+(historyData.getExplain()==null?"":historyData.getExplain()));
		if(resultimgbitmap!=null)
			resultImgView.setImageBitmap(resultimgbitmap);
		llOption1.setClickable(false);
		llOption2.setClickable(false);
		llOption3.setClickable(false);
		llOption4.setClickable(false);
		//多选正确标记，由[,]分隔
		
		if(ishismorechoose)
		{
			imgOptionNum[0].setImageResource(R.drawable.wrong);//错误叉号图片
            imgOptionNum[1].setImageResource(R.drawable.wrong);
            imgOptionNum[2].setImageResource(R.drawable.wrong);
            imgOptionNum[3].setImageResource(R.drawable.wrong);
            
            	for (int i = 0; i < hismoreanswer.length; i++) {
            		String tString=hismoreanswer[i];
            		if(tString.equals(historyData.getOption1()))//判断是否正确
                    {
                        imgOptionNum[0].setImageResource(R.drawable.right);//正确打勾图片
                    }
                    else if(tString.equals(historyData.getOption2()))
                    {
                        imgOptionNum[1].setImageResource(R.drawable.right);
                    }
                    else if(tString.equals(historyData.getOption3()))
                    {
                        imgOptionNum[2].setImageResource(R.drawable.right);
                    }
                    else if(tString.equals(historyData.getOption4()))
                    {
                        imgOptionNum[3].setImageResource(R.drawable.right); 	
                    }
				}
            	
            	
		}
		else
		{
			// -1 stays when no option equals the answer; a later matching option overrides an
			// earlier one.
			hisrightNum=-1;//答案与各选项都不相同时不标记正确选项
			if(hisrightsignal.equals(historyData.getOption1()))   //正确选项判断
	        {
				hisrightNum=0;
	        }
	        if(hisrightsignal.equals(historyData.getOption2()))
	        {
	        	hisrightNum=1;
	        }
	        if(hisrightsignal.equals(historyData.getOption3()))
	        {
	        	hisrightNum=2;
	        }
	        if(hisrightsignal.equals(historyData.getOption4()))
	        {
	        	hisrightNum=3;
	        }
	        
			for(int i=0;i<4;i++)
	        {
	            if(hisrightNum==i)
	            {
	                imgOptionNum[i].setImageResource(R.drawable.right);//正确打勾图片
	            }
	            else
	            {
	                imgOptionNum[i].setImageResource(R.drawable.wrong);//错误叉号图片
	            }
	        }
		}
		
		
	}
	private void loadImgResult()
	{
		// Downloads today's explanation image in the background and posts no message, so the image
		// appears only if it is ready by the time setDaytopicResult runs.
		new Thread(){

			@Override
			public void run() 
			{
				String serverPath=getResources().getString( 
						R.string.sspwebservice_serverpath);
				if(nowData!=null&&nowData.getExplainpath()!=null&&!nowData.getExplainpath().equals(""))
				{
			         resultimgbitmap=Gongju.getBitmapFromServer(serverPath+nowData.getExplainpath());
				}
			}
			
		}.start();
	}
	private void loadSomeImgResult()
	{
		// Downloads the past-day explanation image and posts 10124 so the handler can draw it. The
		// message is sent even if the download returned null, and the handler checks for that.
		new Thread(){

			@Override
			public void run() 
			{
				if(historyData!=null)
				{
					String serverPath=getResources().getString( 
							R.string.sspwebservice_serverpath);
					if(historyData.getExplainpath()!=null&&!historyData.getExplainpath().equals(""))
					{
					    resultimgbitmap=Gongju.getBitmapFromServer(serverPath+historyData.getExplainpath());
					    Bundle data = new Bundle();
					    data.putInt("load_state", 10124);
					    Message msg= handler.obtainMessage();
					    msg.setData(data);
					    handler.sendMessage(msg);
					}
				}			
			}
			
		}.start();
	}
	/**
	 * 加载4个选项图片
	 * 
	 */
	private void loadSomeImgOptions()
	{
		// Downloads the four past-day option images and the explanation image one after another on
		// a worker thread. It reports 10122 only when all four options are null, otherwise 10123,
		// so a partial failure still gets drawn.
		new Thread(){

			@Override
			public void run() 
			{			
				String serverPath=getResources().getString( 
						R.string.sspwebservice_serverpath);
				hisimgOptions[0] = Gongju.getBitmapFromServer(serverPath+historyData.getOption1());
				hisimgOptions[1] = Gongju.getBitmapFromServer(serverPath+historyData.getOption2());
				hisimgOptions[2] = Gongju.getBitmapFromServer(serverPath+historyData.getOption3());
				hisimgOptions[3] = Gongju.getBitmapFromServer(serverPath+historyData.getOption4());
	            if(historyData.getExplainpath()!=null&&!historyData.getExplainpath().equals(""))
				    resultimgbitmap=Gongju.getBitmapFromServer(serverPath+historyData.getExplainpath());
				 
				Bundle data = new Bundle();
				if(hisimgOptions[0]==null&&hisimgOptions[1]==null&&hisimgOptions[2]==null&&hisimgOptions[3]==null)
				{
					data.putInt("load_state", 10122);//handler消息控制码
				}
				else
				{
					data.putInt("load_state", 10123);//handler消息控制码
				}			
				Message msg= handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
			
		}.start();		
	}
	private void setSomeDaytopicImgOption()
	{   //选项滚动层显示，结果滚动层隐藏
		// Same image layout as setDaytopicImgOption, using the past-day bitmaps.
		scrollOptions.setVisibility(View.VISIBLE);
		scrollResults.setVisibility(View.GONE);
		if(historyData.getOption1()==null||historyData.getOption1().equals(""))
		{
			llOption1.setVisibility(View.GONE);			
		}
		else
		{
			llOption1.setVisibility(View.VISIBLE);
			Drawable d0=new BitmapDrawable(hisimgOptions[0]);
			d0.setBounds(0, 0,d0.getMinimumWidth(), d0.getMinimumHeight());
			txtOption1.setText("");
			txtOption1.setCompoundDrawables(null,null,null,d0);
			
		}
		if(historyData.getOption2()==null||historyData.getOption2().equals(""))
		{
			llOption2.setVisibility(View.GONE);		
		}
		else
		{
			llOption2.setVisibility(View.VISIBLE);
			Drawable d1=new BitmapDrawable(hisimgOptions[1]);
			d1.setBounds(0, 0,d1.getMinimumWidth(), d1.getMinimumHeight());
			txtOption2.setText("");
			txtOption2.setCompoundDrawables(null,null,null,d1);
		}
		if(historyData.getOption3()==null||historyData.getOption3().equals(""))
		{
			llOption3.setVisibility(View.GONE);		
		}
		else
		{
			llOption3.setVisibility(View.VISIBLE);
			Drawable d2=new BitmapDrawable(hisimgOptions[2]);
			d2.setBounds(0, 0,d2.getMinimumWidth(), d2.getMinimumHeight());
			txtOption3.setText("");
			txtOption3.setCompoundDrawables(null,null,null,d2);
		}
		if(historyData.getOption4()==null||historyData.getOption4().equals(""))
		{
			llOption4.setVisibility(View.GONE);		
		}
		else
		{
			llOption4.setVisibility(View.VISIBLE);
			Drawable d3=new BitmapDrawable(hisimgOptions[3]);
			d3.setBounds(0, 0,d3.getMinimumWidth(), d3.getMinimumHeight());
			txtOption4.setText("");
			txtOption4.setCompoundDrawables(null,null,null,d3);
		}				
	}
	/**
	 * 加载4个选项图片
	 * 
	 */
	private void loadImgOptions()
	{
		// Downloads today's four option images. If at least one arrives, all four are saved to
		// storage under "/mryt-" plus the creation date with suffixes -a to -d, and the option and
		// result fields are rewritten to those local paths so the saved row works offline and
		// grading compares paths. It posts 10117 when all fail, 10118 when saving throws, and
		// 10116 on success.
		new Thread(){

			@Override
			public void run() 
			{			
				String serverPath=getResources().getString( 
						R.string.sspwebservice_serverpath);
				imgOptions[0] = Gongju.getBitmapFromServer(serverPath+nowData.getOption1());
				imgOptions[1] = Gongju.getBitmapFromServer(serverPath+nowData.getOption2());
				imgOptions[2] = Gongju.getBitmapFromServer(serverPath+nowData.getOption3());
				imgOptions[3] = Gongju.getBitmapFromServer(serverPath+nowData.getOption4());
	            
				Bundle data = new Bundle();
				if(imgOptions[0]==null&&imgOptions[1]==null&&imgOptions[2]==null&&imgOptions[3]==null)
				{
					data.putInt("load_state", 10117);//handler消息控制码
				}
				else
				{				 
					//缓存图片
				     String fileName="/mryt-"+Gongju.getDateByLong(nowData.getCreatetime());
				     @SuppressWarnings("static-access")
					 SdcardInfo sdcard=new SdcardInfo();
				     try {
						// All four saves come before any field is rewritten, so a save that throws
						// leaves nowData's server paths as they were.
						sdcard.saveFile(imgOptions[0], fileName+"-a");
						sdcard.saveFile(imgOptions[1], fileName+"-b");
						sdcard.saveFile(imgOptions[2], fileName+"-c");
						sdcard.saveFile(imgOptions[3], fileName+"-d");
						// Multiple choice: each correct answer is mapped to the local path of the
						// option equal to it, the result is rebuilt with a trailing answersqire
						// after every path, and the options are overwritten only after this loop
						// because the loop compares server-side values.
						if(ismorechoose)
						{
							//获取本地存储地址
							moreimganswer=new String[moreanswer.length];
							for (int i = 0; i < moreanswer.length; i++) {
								if(nowData.getOption1().equals(moreanswer[i]))
								{
									moreimganswer[i]=SdcardInfo.File_Pic+fileName+"-a";
								}
								else if(nowData.getOption2().equals(moreanswer[i]))
								{
									moreimganswer[i]=SdcardInfo.File_Pic+fileName+"-b";
								}
								else if(nowData.getOption3().equals(moreanswer[i]))
								{
									moreimganswer[i]=SdcardInfo.File_Pic+fileName+"-c";
								}
								else if(nowData.getOption4().equals(moreanswer[i]))
								{
									moreimganswer[i]=SdcardInfo.File_Pic+fileName+"-d";
								}
							}
							//数据库存储重写
							String result="";
							for (int i = 0; i < moreanswer.length; i++) {
								result+=moreimganswer[i]+answersqire;
							}
							nowData.setResult(result);
							
							nowData.setOption1(SdcardInfo.File_Pic+fileName+"-a");
							nowData.setOption2(SdcardInfo.File_Pic+fileName+"-b");
							nowData.setOption3(SdcardInfo.File_Pic+fileName+"-c");
							nowData.setOption4(SdcardInfo.File_Pic+fileName+"-d");
						
						}
						else
						{
							// Single choice: each option is compared with the result before that
							// option is overwritten. For example, if the result equals option2's
							// server path, the result and rightsignal become the "-b" local path,
							// and the later comparisons no longer match because the result is now
							// a local path.
							if(nowData.getOption1().equals(nowData.getResult()))
							{
								nowData.setResult(SdcardInfo.File_Pic+fileName+"-a");
								rightsignal=SdcardInfo.File_Pic+fileName+"-a";
							}
							nowData.setOption1(SdcardInfo.File_Pic+fileName+"-a");
							if(nowData.getOption2().equals(nowData.getResult()))
							{
								nowData.setResult(SdcardInfo.File_Pic+fileName+"-b");
								rightsignal=SdcardInfo.File_Pic+fileName+"-b";
							}
							nowData.setOption2(SdcardInfo.File_Pic+fileName+"-b");
							if(nowData.getOption3().equals(nowData.getResult()))
							{
								nowData.setResult(SdcardInfo.File_Pic+fileName+"-c");
								rightsignal=SdcardInfo.File_Pic+fileName+"-c";
							}
							nowData.setOption3(SdcardInfo.File_Pic+fileName+"-c");
							if(nowData.getOption4().equals(nowData.getResult()))
							{
								nowData.setResult(SdcardInfo.File_Pic+fileName+"-d");
								rightsignal=SdcardInfo.File_Pic+fileName+"-d";
							}
							nowData.setOption4(SdcardInfo.File_Pic+fileName+"-d");						
						}
						data.putInt("load_state", 10116);//handler消息控制码
						
					} catch (IOException e) {
						e.printStackTrace();
						data.putInt("load_state", 10118);//handler消息控制码
					}				     
				}			
				Message msg= handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
			
		}.start();		
	}

	@Override
	public void onClick(View v) {
		if(v==llOption1)
        {
			// Multiple choice toggles the row through mcho: a letter icon turns to right and the
			// option value is added to chooses, while right turns back to the letter and the value
			// is removed. Single choice marks just this row and stores its option value in
			// sigalchoose.
			if(ismorechoose)
			{
				if(Integer.parseInt(mcho.get("a").toString())==R.drawable.a1) {
					imgOptionNum[0].setImageResource(R.drawable.right);	
					mcho.put("a", R.drawable.right);
					chooses.add(nowData.getOption1());
				} else {
					imgOptionNum[0].setImageResource(R.drawable.a1);
					mcho.put("a", R.drawable.a1);
					chooses.remove(nowData.getOption1());
				}
				   
			}
			else
			{
				refrushSignal(0);
				sigalchoose=nowData.getOption1();
			}
            
        }
        if(v==llOption2)
        {        	
        	if(ismorechoose)
			{
				if(Integer.parseInt(mcho.get("b").toString())==R.drawable.b1)
				{
					imgOptionNum[1].setImageResource(R.drawable.right);	
					mcho.put("b", R.drawable.right);
					chooses.add(nowData.getOption2());
				}else{
					imgOptionNum[1].setImageResource(R.drawable.b1);
					mcho.put("b", R.drawable.b1);
					chooses.remove(nowData.getOption2());
				}
				   
			}
			else
			{
				refrushSignal(1);
				sigalchoose=nowData.getOption2();
			}
        }
        if(v==llOption3)
        {        	
        	if(ismorechoose)
        	{
				if(Integer.parseInt(mcho.get("c").toString())==R.drawable.c1)
				{
					imgOptionNum[2].setImageResource(R.drawable.right);	
					mcho.put("c", R.drawable.right);
					chooses.add(nowData.getOption2());
				}else{
					imgOptionNum[2].setImageResource(R.drawable.c1);
					mcho.put("c", R.drawable.c1);
					chooses.remove(nowData.getOption2());
				}
        	}
        	else
        	{
        		refrushSignal(2);
        		sigalchoose=nowData.getOption3();
       	    }
        	
        }
        if(v==llOption4)
        {  	
        	if(ismorechoose)
			{
				if(Integer.parseInt(mcho.get("d").toString())==R.drawable.d1)
				{
					imgOptionNum[3].setImageResource(R.drawable.right);	
					mcho.put("d", R.drawable.right);
					chooses.add(nowData.getOption3());
				}else{
					imgOptionNum[3].setImageResource(R.drawable.d1);
					mcho.put("d", R.drawable.d1);
					chooses.remove(nowData.getOption3());
				}
				   
			}
			else
			{
				refrushSignal(3);
			    sigalchoose=nowData.getOption4();
			}
        }
        
	}
	/**
	 * Marks only the given row as selected and resets the other three to their letter icons. An
	 * index outside 0 to 3 changes nothing.
	 */
	private void refrushSignal(int index)
	{
		if(index==0)
		{
			imgOptionNum[0].setImageResource(R.drawable.right);//正确打勾图片
	        imgOptionNum[1].setImageResource(R.drawable.b1);
	        imgOptionNum[2].setImageResource(R.drawable.c1);
	        imgOptionNum[3].setImageResource(R.drawable.d1);
		}
		else if(index==1)
		{
			imgOptionNum[0].setImageResource(R.drawable.a1);
	        imgOptionNum[1].setImageResource(R.drawable.right);
	        imgOptionNum[2].setImageResource(R.drawable.c1);
	        imgOptionNum[3].setImageResource(R.drawable.d1);
		}
		else if(index==2)
		{
			imgOptionNum[0].setImageResource(R.drawable.a1);
	        imgOptionNum[1].setImageResource(R.drawable.b1);
	        imgOptionNum[2].setImageResource(R.drawable.right);
	        imgOptionNum[3].setImageResource(R.drawable.d1);
		}
		else if(index==3)
		{
			imgOptionNum[0].setImageResource(R.drawable.a1);
	        imgOptionNum[1].setImageResource(R.drawable.b1);
	        imgOptionNum[2].setImageResource(R.drawable.c1);
	        imgOptionNum[3].setImageResource(R.drawable.right);
		}
	}
	/**
	 * Shows a message dialog. Confirming it draws the graded view, so after a commit the right and
	 * wrong markers appear only once the user closes the dialog.
	 */
	private void createDialog(String str)
	{
		
		 new SweetAlertDialog(this).setContentText(str)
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
	 * 选择每日一题答案后，传递数据到后台
	 * 
	 */
	private void addIntegralOfDaytopic(final boolean isRight){
		// Saves the answered state (selectNum 0) first, for every user. A logged-in user is one
		// with a login object and a non-empty call number; only then, and only for a correct
		// answer, does a thread call addIntegral with the user id, type "2" and score "1".
		daytopicData.updateData(nowData);
		if(loginUser!=null&&!loginUser.getCallTel().equals("")){
			new Thread(){
				public void run() {
					if(isRight){
						webservice service=new webservice(context);
						boolean an=service.callFromweb("addIntegral", new String[]{"userid", "type", "score"}, new String[]{loginUser.getId(),"2","1"});
						// "success" and "had_answer" replies post their state to mHandler; any
						// other reply posts nothing, so no dialog appears. A failed call posts
						// ERROR.
						if(an){
							String reString=service.getXmlString();
							if(reString.equals("success")){
								Message msg=mHandler.obtainMessage();
		                        Bundle b=new Bundle();
		                        b.putInt("state", SUCCESS);
		                        msg.setData(b);
		                        mHandler.sendMessage(msg);
							}
							else if(reString.equals("had_answer"))
							{
								Message msg=mHandler.obtainMessage();
		                        Bundle b=new Bundle();
		                        b.putInt("state", HAD_ANSWER);
		                        msg.setData(b);
		                        mHandler.sendMessage(msg);
							}
						}
						else
						{
							Message msg=mHandler.obtainMessage();
	                        Bundle b=new Bundle();
	                        b.putInt("state", ERROR);
	                        msg.setData(b);
	                        mHandler.sendMessage(msg);
						}
						
					}
				}
			}.start();
		}
		else
		{
			// An anonymous correct answer is told at once that no points are given. Wrong answers
			// get no dialog here, because the commit listener already showed one.
			if(isRight)
				createDialog("回答正确，匿名用户是无法获取积分哦!");
		}		
	}
    /**
     * Main-thread handler for the points reply: each state shows its own "correct" message, and
     * confirming the dialog draws the graded view through createDialog.
     */
    private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.getData().getInt("state")==SUCCESS){
				createDialog("回答正确，您已获取积分奖励，可在个人积分中查询");
			}
			else if(msg.getData().getInt("state")==HAD_ANSWER){
				createDialog("回答正确，但是不要刷积分哦");
			}
			else if(msg.getData().getInt("state")==ERROR){
				createDialog("回答正确");
			}
		};				
	};
}
