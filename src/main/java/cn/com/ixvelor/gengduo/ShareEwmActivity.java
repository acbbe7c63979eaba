/*
 * Shows a share screen with a download link and a share button. The button first looks for a
 * plugin among installed packages by shared user id. If none is found, it shows a spinner and
 * downloads the plugin APK on a new thread, saves it to the SD card path and opens it in the
 * package installer. If a plugin is found, it starts an activity in the share package with this
 * app's theme values and package name. The download thread reports back through a Handler that
 * closes the spinner, and shows a toast on state 10103.
 */
package cn.com.ixvelor.gengduo;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.gengduo.data.PluginBean;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.SdcardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShareEwmActivity extends BaseActivity{
	LinearLayout llBack;
	ImageButton imbMenu;
	TextView txtTitle;
	private Button shareBtn;
	TextView tv;
	/**
	 * Built in onCreate; findPlugins, getFile and mhHandler all expect it to be set by the time
	 * the share button is pressed.
	 */
	private ProgressDialog pd;
	   /**
	    * Runs on the thread that created the activity. It cancels the dialog only if it is still
	    * showing, and state 10103 (a failed plugin download) is also toasted.
	    */
	   private Handler mhHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message whose bundle has no "state" key reads as 0 here, which only closes the
				// spinner.
				Bundle bl = msg.getData();
				int state = bl.getInt("state");
				if (pd.isShowing()) {
					pd.cancel();
				}
				if (state == 10103) {
					Toast.makeText(ShareEwmActivity.this, "插件下载失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharewm);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		
		pd =new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 pd.setTitle("请稍候...");
		 pd.setMessage("插件下载中...");
		 // Not cancelable, so the user can't back out of the spinner while the download thread
		 // runs.
		 pd.setCancelable(false);
		
		initUI();
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.android_code);
	}

	private void initUI() {

		shareBtn=(Button)findViewById(R.id.btn_share);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		tv=(TextView)findViewById(R.id.tv);
		// LinkMovementMethod makes the anchor in this HTML tappable.
		tv.setText(Html.fromHtml("<a href=\"http://portal.example/cispweb/cityhome/include/left/ssp2.jsp\">   e通遂昌客户端下载</a>"));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		txtTitle.setText("二维码分享");
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		imbMenu.setVisibility(View.GONE);
		
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// findPlugins returns an empty list when no plugin is installed, after starting
				// the download. So showShare runs only if at least one package matched, and only
				// the list's emptiness is checked.
				if (!findPlugins().isEmpty()) showShare();
			}
			
		});
	}

	private void showShare() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// An explicit component, so only that one activity in the share package is started. The
		// extras travel nested in a Bundle under the key "bundle".
		ComponentName cn = new ComponentName("cn.com.ixvelor.share","cn.com.ixvelor.share.MainActivity");
		intent.setComponent(cn);
		Bundle blBundle=new Bundle();
		
		PackageInfo info = null;
		try {
			// Asks for this app's own package, so packageName below is the same string
			// getPackageName() returns.
			info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String packegname=info.packageName;
		// THEMEID and THEMNUM are not declared in this class, so they come from BaseActivity.
		blBundle.putInt("THEMID", THEMEID);
		blBundle.putInt("THEMNUM", THEMNUM);
		blBundle.putString("packegname",packegname);
		intent.putExtra("bundle", blBundle);
		startActivity(intent);
	}
	private List<PluginBean> findPlugins() {
		List<PluginBean> plugins = new ArrayList<PluginBean>();
		boolean packisexist=false;
		PackageManager pm = getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
		List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pkg : pkgs) {
			String packageName = pkg.packageName;
			String sharedUserId = pkg.sharedUserId;
			// Plugins are found by shared user id, not by package name, so any package in the
			// "cn.com.ixvelor.ssp.share" group counts, except "cn.com.ixvelor.ssp" itself.
			if ("cn.com.ixvelor.ssp.share".equals(sharedUserId)
					&&  !"cn.com.ixvelor.ssp".equals(packageName)) {
				packisexist=true;
				String label = pm.getApplicationLabel(pkg.applicationInfo)
						.toString();
				PluginBean plug = new PluginBean();
				plug.setLabel(label);
				plug.setPakageName(packageName);
				plugins.add(plug);
			}
		}
		// With no match, a background thread downloads the plugin and returns an empty list at
		// once, without waiting for it.
		if(!packisexist){
			pd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String urlString = getString(R.string.plugin_download);
					getFile(urlString);
				}
			}).start();
		}else{
			// With a match, state 0 is posted so the handler closes the spinner if it is showing,
			// and no toast is shown.
			Message msg = mhHandler.obtainMessage();
			Bundle bl = new Bundle();
			bl.putInt("state", 0);
			msg.setData(bl);
			mhHandler.sendMessage(msg);
		}
		return plugins;
	}
	/**
	 * Set in getDataSource to the saved APK's absolute path, on the download thread.
	 */
	private String tempApk;
	/**
	 * A failure in the download is printed and posted as state 10103. The finally block always
	 * tries to dismiss the spinner, whether the download succeeded or threw.
	 */
	private void getFile(final String strPath) {
		try {
			getDataSource(strPath);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mhHandler.obtainMessage();
			Bundle bl = new Bundle();
			bl.putInt("state", 10103);
			msg.setData(bl);
			mhHandler.sendMessage(msg);
		}finally{
			if(pd.isShowing()){
				pd.cancel();
			}
		}
	}

	/**
	 * Does nothing unless the path is an http or https URL. The stream is read in 128-byte chunks
	 * until read returns 0 or less, then the installer is opened before both streams are closed,
	 * which they are on a failure too.
	 */
	private void getDataSource(final String strPath) throws Exception {
		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			FileOutputStream fos = null;
			try {
				SdcardInfo sInfo = new SdcardInfo();
				// The name is fixed, and FileOutputStream truncates, so each download replaces the
				// last saved file.
				File myTempFile = new File(sInfo.getSdcardpath()
						+ "/lxssp_plugin"+".apk");
				// 保存文件
				tempApk = myTempFile.getAbsolutePath();
				fos = new FileOutputStream(myTempFile);
				// Small chunks: a 1 MB APK (1,048,576 bytes) takes 8192 full reads.
				byte buf[] = new byte[128];
				do {
					int numread = is.read(buf);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);

				openFile(myTempFile);
			} finally {
				try {
					is.close();
					if (fos != null) {
						fos.close();
					}
				} catch (Exception ex) {
					Log.e("huanying", "error: " + ex.getMessage(), ex);
				}
			}

		}
	}
	private void openFile(File f) {
		Intent intent = new Intent();
		// NEW_TASK starts the installer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = "application/vnd.android.package-archive";
		// A file-scheme URI plus the package-archive MIME type lets the system installer handle
		// the view intent.
		Uri uri = Uri.fromFile(f);
		intent.setDataAndType(uri, type);
		startActivity(intent);
	}
	Bitmap bitmap;
	
}
