/*
 * Shows one policy or law document, taken from the serialized Ssp_LawsSubdivision in the launching
 * intent, in a zoomable WebView. onCreate builds the custom title bar and WebView, reads the
 * record, then beginLoadData starts a worker thread that runs downFile. downFile reuses a cached
 * download or fetches it with Gongju, then sets htmlpath from an existing HTML file or from
 * Office2Html.read. The worker posts a load_state code to the handler, which hides the progress
 * bar and either loads htmlpath or reports an error and closes.
 */
package cn.com.ixvelor.zcfg.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.Office2Html;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;

import java.io.File;

/**
 * 政策法规详细版面
 */
@SuppressLint("HandlerLeak")
public class PolicyLawsDetailActivity extends BaseActivity{
	private TextView txtTitle;// 显示标题
	private LinearLayout llBack;// 返回按钮
	private ImageButton imbMenu;// 右上角按钮
	private Ssp_LawsSubdivision sublaws;
	private Intent itIntent;
	private WebView viewWV;
	private ProgressBar refreshProgressBar;// 进度加载显示ui
	private String htmlpath;// 政策法规文件显示路径
	private Thread dataThread;// 后台数据线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom-title windows must be requested before setContentView, or Android throws when the
		// feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.policylaws_detail_view);
		getWindow()
		       .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		viewWV = (WebView) findViewById(R.id.common_attr_view_wb);
		viewWV.getSettings().setBuiltInZoomControls(true);
		viewWV.getSettings().setUseWideViewPort(true);
		viewWV.getSettings().setSupportZoom(true);
		itIntent=this.getIntent();
		// The caller must pass a Bundle under "bundle" holding the record under "subdivision"; a
		// null record is caught in beginLoadData.
		sublaws=(Ssp_LawsSubdivision) itIntent.getBundleExtra("bundle").getSerializable("subdivision");
		initUI();
		beginLoadData();
	}
	/**
	 * 初始化 ui
	 */
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.zcfg_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
	}

	/**
	 * 后台数据线程
	 */
	private Runnable runnableData = new Runnable() {
		@Override
		public void run() {
			// Code 1001 tells the handler to load htmlpath and 10103 tells it to fail; the handler
			// switches on exactly these two values.
			if (downFile()) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("load_state", 1001);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("load_state", 10103);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	private void beginLoadData(){
		if(sublaws==null){
			Toast.makeText(this, "法律法规获取失败", Toast.LENGTH_SHORT).show();
		}else{
			refreshProgressBar.setVisibility(View.VISIBLE);
			// Any earlier worker is detached from the field first and then interrupted, so
			// dataThread refers only to the new thread.
			if (dataThread != null) {
				Thread thread = dataThread;
				dataThread = null;
				thread.interrupt();
			}
			dataThread = new Thread(runnableData);
			dataThread.start();
		}
	}

	private boolean downFile() {
		boolean isdown = false;
		String url = this.getString(R.string.doc_url);
		// The remote URL is doc_url plus the record path; the local name is the text after the
		// last slash, so "a/b/law.doc" gives "law.doc", and a path with no slash is used whole.
		String urlpicpath = url + sublaws.getPath();
        String fileName = sublaws.getPath().substring(
                sublaws.getPath().lastIndexOf("/") + 1,
                sublaws.getPath().length());
        File docfile = new File(SdcardInfo.File_Download
                + "/" + fileName);
        if(docfile.exists()){
        	try {
        		String docstr=docfile.getName();
	    		// The HTML name keeps the text before the first dot, so "law.v2.doc" maps to
	    		// "law.html"; a name without a dot makes substring throw, which is caught and
	    		// returns false.
	    		File htmlFile=new File(SdcardInfo.File_Html + "/" +docstr.substring(0, docstr.indexOf("."))+".html");
	    		if(!htmlFile.exists()){
	    			Office2Html o2 = new Office2Html(docfile.getAbsolutePath());
	    			htmlpath=o2.read();
	    		}else{
	    			htmlpath="file:///"+htmlFile.getAbsolutePath();
	    		}
	    		isdown=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	try {
        		Gongju gongju = new Gongju();
        		int result = gongju.downFile(urlpicpath, SdcardInfo.File_Download
        				+ "/", fileName);
        		// Result 0 means a fresh download that gets converted; result 1 also reports
        		// success but leaves htmlpath unchanged, and any other result returns false.
        		if (result == 0) {
        			String docstr=docfile.getName();
		    		File htmlFile=new File(SdcardInfo.File_Html + "/" +docstr.substring(0, docstr.indexOf("."))+".html");
		    		if(!htmlFile.exists()){
		    			Office2Html o2 = new Office2Html(docfile.getAbsolutePath());
			    		htmlpath=o2.read();
		    		}else{
		    			htmlpath="file:///"+htmlFile.getAbsolutePath();
		    		}
		    		isdown=true;
        		}else if(result ==1){
        			isdown=true;
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return isdown;
	}

	/**
	 * 返回按钮点击事件
	 */
	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PolicyLawsDetailActivity.this.finish();
		}
	};

	/**
	 * 声明 Handler对象
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden before the state is checked, so it disappears for every
			// message, including unknown codes.
			refreshProgressBar.setVisibility(View.GONE);
			Bundle bundle = msg.getData();
			int state = bundle.getInt("load_state");
			switch (state) {
			case 1001:
				viewWV.loadUrl(htmlpath);
				break;
			case 10103:
				Toast.makeText(PolicyLawsDetailActivity.this, "数据加载错误",
                        Toast.LENGTH_SHORT).show();
			    // On failure the activity closes right after the toast, returning to the previous
			    // screen.
			    PolicyLawsDetailActivity.this.finish();
				break;
			}
		}
	};
}
