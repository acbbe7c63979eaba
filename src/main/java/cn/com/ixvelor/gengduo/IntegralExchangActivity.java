/*
 * Shows the points-exchange rules document inside a WebView. A background thread asks the
 * "getIntegExchang" web service for a JSON descriptor. downFile then turns the document named
 * there into a local HTML page, downloading it first unless a copy is already on storage. The
 * outcome goes as a load_state code to the main-thread handler, which loads the page, shows a
 * no-data toast, or closes the screen on error. htmlpath is written by the worker and read by the
 * handler only after the success message.
 */
package cn.com.ixvelor.gengduo;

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

import cn.com.ixvelor.gengduo.data.Ssp_IntegralExchange;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.Office2Html;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;

import java.io.File;

public class IntegralExchangActivity extends BaseActivity {
	private ProgressBar refreshProgressBar;
	private Thread dataThread;
	private WebView viewWV;

	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private String htmlpath;
	
	/**
	 * Descriptor parsed from the service reply; downFile reads its path.
	 */
	private Ssp_IntegralExchange sie;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.policylaws_detail_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		viewWV=(WebView) findViewById(R.id.common_attr_view_wb);
		// Zoom controls plus a wide viewport let a converted document wider than the screen be
		// zoomed and panned.
		viewWV.getSettings().setBuiltInZoomControls(true);
		viewWV.getSettings().setUseWideViewPort(true);
		viewWV.getSettings().setSupportZoom(true);
		initUI();
		beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView) this.findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) this.findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) this.findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.zcfg_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
	}

	private OnClickListener btnBackClickListener = new OnClickListener() {
		public void onClick(View v) {
			IntegralExchangActivity.this.finish();
		}
	};

	/**
	 * Interrupts and drops any previous worker before starting one, so dataThread always points at
	 * the latest load.
	 */
	private void beginLoadData() {
		refreshProgressBar.setVisibility(View.VISIBLE);
		if (dataThread != null) {
			Thread _dataThread = dataThread;
			dataThread = null;
			_dataThread.interrupt();
		}
		dataThread = new Thread(runnableData);
		dataThread.start();
	}

	// load_state: 1001 加载成功, 10103 加载失败, 10107 没有数据
	private Runnable runnableData = new Runnable() {
		public void run() {
			webservice wfs = new webservice(IntegralExchangActivity.this);
			if (wfs.callFromweb("getIntegExchang", new String[] { }, new String[] {})) {
				// The reply is first checked against the plain markers "nodate" and "error"; only
				// other text is parsed as JSON.
				if(wfs.getXmlString().equals("nodate")){
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("load_state", 10107);
					msg.setData(data);
					handler.sendMessage(msg);
				}else if(wfs.getXmlString().equals("error"))
				{
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("load_state", 10103);
					msg.setData(data);
					handler.sendMessage(msg);
				}else
				{
					sie = Gongju.JsonToBean(wfs.getXmlString(),Ssp_IntegralExchange.class);

					// Success is posted only after downFile reports the document ready, so the
					// handler can load htmlpath straight away.
					if (downFile() == true) {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("load_state", 1001);
						msg.setData(data);
						handler.sendMessage(msg);
					} else{
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("load_state", 10103);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
	
			} else {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("load_state", 10103);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshProgressBar.setVisibility(View.GONE);
			int state = msg.getData().getInt("load_state");
			switch (state) {
			case 1001:
				viewWV.loadUrl(htmlpath);
				break;
			// No data keeps the screen open, unlike the error case below, which finishes the
			// activity.
			case 10107:
				Toast.makeText(IntegralExchangActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 10103:
				Toast.makeText(IntegralExchangActivity.this, "数据加载错误", Toast.LENGTH_SHORT).show();
				IntegralExchangActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Returns true when the document is ready locally; exceptions are printed and reported as
	 * false, which the worker turns into state 10103.
	 */
	private boolean downFile() {
		boolean isdown = false;
		
		String url = getString(R.string.doc_url);
		// The server path is appended to the doc_url string resource to form the download URL.
		final String urlpicpath = url + sie.getPath();
		String fileName=sie.getPath().substring(sie.getPath().lastIndexOf("/")+1,sie.getPath().length());
		// 获取文件名。例如：http://www.baidu.com/pic/1.jpg 截取后就是1.jpg。这样便于保存文件。
		File docfile = new File(SdcardInfo.File_Download +"/"+fileName);
		// A file of the same name already in the download folder is reused without contacting the
		// server.
		if(docfile.exists()){
			try {
				String docstr=docfile.getName();
				// The HTML name is the file name up to its first dot, so "rules.v2.doc" becomes
				// "rules.html"; a name with no dot makes substring throw, and the catch turns that
				// into failure.
				File htmlFile = new File(SdcardInfo.File_Html+ "/" + docstr.substring(0, docstr.indexOf(".")) + ".html");
				if (!htmlFile.exists()) {
					// Conversion runs only when no HTML copy exists yet, and the converter's
					// return value becomes the page to load.
					Office2Html office = new Office2Html(docfile.getAbsolutePath());
					htmlpath = office.read();
				} else {
					htmlpath = "file:///" + htmlFile.getAbsolutePath();
				}
				isdown=true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				Gongju gongju = new Gongju();
				int result = gongju.downFile(urlpicpath,SdcardInfo.File_Download +"/",fileName);
				// A result of 0 means the file was fetched, and it then goes through the same
				// conversion as a cached file; 1 also counts as success, and any other value
				// leaves isdown false.
				if (result == 0)
				{
					String docstr=docfile.getName();
					File htmlFile = new File(SdcardInfo.File_Html+ "/" + docstr.substring(0, docstr.indexOf(".")) + ".html");
					if (!htmlFile.exists()) {
						Office2Html office = new Office2Html(docfile.getAbsolutePath());
						htmlpath = office.read();
					} else {
						htmlpath = "file:///" + htmlFile.getAbsolutePath();
					}
					isdown=true;
					
				}
				else if(result==1){
					isdown=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isdown;
	}
}
