/*
 * Runs the settings screen: it shows either a registration prompt or the logged-in user's profile,
 * loads the user's points, checks the server for a newer app version, downloads and opens the
 * update package, and sends taps on each row to other screens. Web calls and the download run on
 * worker threads. Their results reach the UI only through the shared handler, as an int stored
 * under "load_state" in the message Bundle. Three preference files are touched: "login_user_info"
 * (hotline, cleared on logout), "ispic" (the picture switch) and "isFirst" (set before an update
 * download).
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.huanying.VersionHandler;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.onoff.OnChangedListener;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.view.SwitchButton;
import cn.com.ixvelor.webservices.webservice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/* 设置Activity */

@SuppressLint({ "HandlerLeak", "NewApi" }) public class SettingActivity extends BaseActivity implements View.OnClickListener {

  // Result code used both ways: logout sets it before finishing, and onActivityResult reloads the
  // user info when a request-2222 screen returns it.
  public static final int  EXIST_SYSTEM  = 4444;

  // Status codes for the version check and the download, posted under "load_state". They share the
  // handler's switch with the points codes 1001 and 10103, so the values must stay distinct from
  // those.
  private static final int SERVICE_ERROR = 22;
  private static final int NEW_VERSION   = 11;
  private static final int NO_VERSION    = 33;
  private static final int DOWNLOAD_ERROR = 44;

  private TextView         txtTitle;
  private TextView         txtUsername, txtRealName, txtCallTel, txtAddress, txtScore;

  private ImageButton      imbMenu;

  private ProgressBar      progressBar;

  private LinearLayout     llBack, llParentRegister, llParentUserInfo, llRegister, llUserName, llRealName, llAddress,
      llScore, llAddFocus, llVersion, llAdvice, llAbout, llLoginOff, ll_erweima;
  private LinearLayout     llWorkhotline, llConsult;
  private LinearLayout     llChangeThem;
  private SettingActivity  context      = this;
  // Becomes true in initUserInfo when no registered user is found; nothing shown here sets it back
  // to false.
  private boolean          isniming     = false;

  private Reportuser       loginUser;

  // Keeps the current points-loading thread so that a repeated load can interrupt and replace it.
  private Thread           localThread;

  private TextView         txtVersion, txt_workhotline;
  private SwitchButton     isPic;

  // version is read once in initUI and later sent to the checkVersion service; num is the hotline
  // text shown on screen.
  private String           version, num;

  private SweetAlertDialog pDialog;
  private SharedPreferences  isFirstSp;

  private boolean bisPic;
  private SharedPreferences isPicSp;
  // Absolute path of the last downloaded update package, set in getDataSource.
  private String tempApk = "";

  /** Called when the activity is first created. */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 定义标题栏
    setContentView(R.layout.setting_view);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

    // Progress dialog that cannot be cancelled by the user. It is shown when an update download is
    // confirmed and dismissed by openFile or by the DOWNLOAD_ERROR case.
    pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在系统处理中...");
    pDialog.setCancelable(false);

    SharedPreferences spf = getSharedPreferences("login_user_info", MODE_PRIVATE);
    num = spf.getString("hotline", "");
    // A missing or empty stored hotline falls back to the default. This must happen before initUI,
    // which writes num into the hotline text.
    if (num.equals("")) {
      num = "96310";
    }

    // initUI must run first because initUserInfo and the switch setup below both use the views it
    // looks up.
    initUI();

    initUserInfo();

    isPicSp = getSharedPreferences("ispic", MODE_PRIVATE);
    // With no saved value, pictures default to on.
    bisPic = isPicSp.getBoolean("ispic", true);
    if (bisPic) {
      isPic.setNowChoose(true);
    } else {
      isPic.setNowChoose(false);
    }
    isPic.setOnChangeListener(new OnChangedListener() {
      @Override public void OnChanged(boolean CheckState, View v) {
        SharedPreferences.Editor spfe = isPicSp.edit();
        // The listener ignores CheckState and reads the switch's current state instead; commit
        // writes the preference synchronously.
        if (isPic.isNowChoose()) {
          spfe.putBoolean("ispic", true);
        } else {
          spfe.putBoolean("ispic", false);
        }
        spfe.commit();
      }
    });
  }

  /** 初始化页面布局 */
  private void initUI() {
    txtTitle = (TextView) findViewById(R.id.set_titleTextView);
    llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
    imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

    txtTitle.setText(R.string.setting_title);
    llBack.setOnClickListener(btnBackClickListener);
    // The title bar's right-hand button is hidden on this screen.
    imbMenu.setVisibility(View.GONE);

    progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

    llParentRegister = (LinearLayout) findViewById(R.id.ll_user_register);
    llParentUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
    llRegister = (LinearLayout) findViewById(R.id.ll_register);
    llUserName = (LinearLayout) findViewById(R.id.ll_username);
    llRealName = (LinearLayout) findViewById(R.id.ll_realname);
    llAddress = (LinearLayout) findViewById(R.id.ll_addr);
    llScore = (LinearLayout) findViewById(R.id.ll_score);
    llAddFocus = (LinearLayout) findViewById(R.id.ll_add_focus);
    llVersion = (LinearLayout) findViewById(R.id.ll_version_update);
    ll_erweima = (LinearLayout) findViewById(R.id.ll_erweima);
    llAdvice = (LinearLayout) findViewById(R.id.ll_advice);
    llAbout = (LinearLayout) findViewById(R.id.ll_about_system);
    llLoginOff = (LinearLayout) findViewById(R.id.ll_login_off);
    llWorkhotline = (LinearLayout) findViewById(R.id.ll_workhotline);
    llConsult = (LinearLayout) findViewById(R.id.ll_consult);
    isPic = (SwitchButton) findViewById(R.id.sb_ispic);
    // 单击事件
    llRegister.setOnClickListener(context);
    llRealName.setOnClickListener(context);
    llUserName.setOnClickListener(context);
    llAddress.setOnClickListener(context);
    llScore.setOnClickListener(context);
    llAddFocus.setOnClickListener(context);
    llVersion.setOnClickListener(context);
    ll_erweima.setOnClickListener(context);
    llAdvice.setOnClickListener(context);
    llAbout.setOnClickListener(context);
    llLoginOff.setOnClickListener(context);
    llWorkhotline.setOnClickListener(context);
    llConsult.setOnClickListener(context);

    llChangeThem = (LinearLayout) findViewById(R.id.ll_change_them);
    llChangeThem.setOnClickListener(context);

    txtUsername = (TextView) findViewById(R.id.txt_username);
    txtRealName = (TextView) findViewById(R.id.txt_realname);
    txtCallTel = (TextView) findViewById(R.id.txt_calltel);
    txtAddress = (TextView) findViewById(R.id.txt_addr);
    txtScore = (TextView) findViewById(R.id.txt_score);
    txtVersion = (TextView) findViewById(R.id.txt_now_version);
    txt_workhotline = (TextView) findViewById(R.id.txt_workhotline);
    txt_workhotline.setText(num);
    // The version string read here is stored in a field and reused as the request parameter in
    // checkVersion.
    GetSoftVersion gSoftVersion = new GetSoftVersion(context);
    version = gSoftVersion.getVersion();
    txtVersion.setText(version);
  }

  /** 初始化用户信息 */
  private void initUserInfo() {
    // 获取当前登陆的用户信息
    loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
    // A user counts as registered only if loginUser is non-null and has a non-empty callTel; the
    // score and consult rows use the same test. Points are loaded only on the registered branch,
    // so the worker can call loginUser.getId() without a null check.
    if (loginUser == null || loginUser.getCallTel().equals("")) {
      // 判断是否已经注册（注册的唯一依据是callTel不为空）
      llParentRegister.setVisibility(View.VISIBLE);
      llParentUserInfo.setVisibility(View.GONE);
      isniming = true;
      Toast.makeText(SettingActivity.this, "匿名用户会限制部分功能的使用", Toast.LENGTH_LONG).show();
    } else {
      llParentRegister.setVisibility(View.GONE);
      llParentUserInfo.setVisibility(View.VISIBLE);
      txtUsername.setText(loginUser.getUsername());
      txtRealName.setText(loginUser.getName());
      txtCallTel.setText(loginUser.getCallTel());
      txtAddress.setText(loginUser.getAddress());
      beginLoadData();
    }
  }

  /** 加载用户积分 */
  private void beginLoadData() {
    // The progress bar is hidden again by the handler, whatever state it receives.
    progressBar.setVisibility(View.VISIBLE);

    // The old thread is interrupted and dropped before a new one starts, so localThread always
    // refers to the latest load.
    if (localThread != null) {
      Thread thread = localThread;
      localThread = null;
      thread.interrupt(); // 终止线程
    }
    localThread = new Thread(runnable);
    localThread.start();
  }

  private Runnable runnable = new Runnable() {

                              // Calls getUserIntegral with the user id. A non-empty reply is
                              // stored on loginUser as the total and yields 1001; a failed call,
                              // null or empty reply yields 10103. Views are not touched here; only
                              // a message is posted to the handler.
                              @Override public void run() {
                                webservice ws = new webservice(context);
                                String[] attrarrs = { "userid" };
                                String[] attrvalues = { loginUser.getId() };
                                boolean result = ws.callFromweb("getUserIntegral", attrarrs, attrvalues);
                                int state = 10103;
                                if (result) {
                                  String datastr = ws.getXmlString();
                                  if (datastr != null && datastr.equals("") == false) {
                                    loginUser.setTotalIntegral(datastr);
                                    state = 1001;
                                  } else {
                                    state = 10103;
                                  }
                                } else {
                                  state = 10103;
                                }
                                // obtainMessage returns a Message already targeted at this
                                // handler.
                                Message msg = handler.obtainMessage();
                                Bundle data = new Bundle();
                                data.putInt("load_state", state);
                                msg.setData(data);
                                handler.sendMessage(msg);
                              }

                            };

  /** 处理后台任务的结果 */
  private Handler    handler    = new Handler() {

                                  // Created on the main thread during activity construction with
                                  // no Looper argument, so messages are handled on the UI thread,
                                  // where views may be changed. Example: a points reply of "120"
                                  // arrives as state 1001 and puts "120" into the score text.
                                  @Override public void handleMessage(Message msg) {
                                    progressBar.setVisibility(View.GONE);
                                    int state = msg.getData().getInt("load_state");
                                    switch (state) {

                                    case 1001:
                                      txtScore.setText(loginUser.getTotalIntegral());
                                      break;
                                    case SERVICE_ERROR:
                                      Toast.makeText(context, "检测失败，请重试", Toast.LENGTH_LONG).show();
                                      break;
                                    case NEW_VERSION:
                                      // The dialog needs a live window, so it is skipped once the
                                      // activity is finishing.
                                      if (isFinishing()) break;// 界面已关闭时不再弹框
                                      new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.WARNING_TYPE)
                                          .setTitleText(" 系统检测到新版本！ ")
                                          .setContentText(" 是否更新到新版本？ ")
                                          .setCancelText(" 取  消 ")
                                          .setConfirmText(" 确  定 ")
                                          .showCancelButton(true)
                                          .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override public void onClick(SweetAlertDialog sDialog) {
                                              sDialog.dismiss();
                                            }
                                          })
                                          .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @SuppressLint("ResourceAsColor")
                                            @Override public void onClick(SweetAlertDialog sDialog) {

                                              // Confirming shows the blocking progress dialog and
                                              // marks the next launch as a first start before the
                                              // download begins.
                                              pDialog.show();
                                              // 将是否第一次启动 标识 改成true
                                              isFirstSp = getSharedPreferences("isFirst", MODE_PRIVATE);
                                              SharedPreferences.Editor spfe = isFirstSp.edit();
                                              spfe.putBoolean("isFirstIn", true);
                                              spfe.commit();

                                              // The download runs off the UI thread; it ends
                                              // either in openFile or in a DOWNLOAD_ERROR message.
                                              Thread td = new Thread(getFileRunnable);
                                              td.start();

                                            }
                                          }).show();

                                      break;
                                    case NO_VERSION:
                                      Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
                                      break;
                                    case DOWNLOAD_ERROR:
                                      // Closes the progress dialog shown when the update was
                                      // confirmed.
                                      pDialog.dismiss();
                                      Toast.makeText(context, "更新下载失败，请重试", Toast.LENGTH_LONG).show();
                                      break;

                                    case 10103:
                                      Toast.makeText(context, "用户积分获取错误", Toast.LENGTH_LONG).show();
                                      txtScore.setText("积分获取异常");
                                      break;

                                    default:
                                      break;
                                    }
                                  }

                                };

  /** 定义runnable用于下载最新版本的软件 */
  private Runnable getFileRunnable = new Runnable() {
                                     @Override public void run() {
                                       // The download address comes from a string resource, not
                                       // from the version-check reply.
                                       String path = getString(R.string.soft_download);

                                       getFile(path);
                                     }
                                   };

  /**
   * 返回按钮Listener
   * 
   */
  private android.view.View.OnClickListener btnBackClickListener = new View.OnClickListener() {

                                                                   @Override public void onClick(View v) {
                                                                     SettingActivity.this.finish();
                                                                   }
                                                                 };

  // The rows are checked with independent ifs, but a view can match at most one. Request 2222
  // covers the profile edits and registration, 1 the hotline list, and 6 the theme list; screens
  // started with startActivity return nothing.
  @Override public void onClick(View v) {

    if (v == llRealName) {

      Intent intent1 = new Intent(context, ModifyUserinfoActivity.class);

      intent1.putExtra("type", "zsxm");
      // 要求返回值
      startActivityForResult(intent1, 2222);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llUserName) {

      Intent intent1 = new Intent(context, ModifyUserinfoActivity.class);

      intent1.putExtra("type", "yhm");
      // 要求返回值
      startActivityForResult(intent1, 2222);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llAddress) {

      Intent intent1 = new Intent(context, ModifyUserinfoActivity.class);

      intent1.putExtra("type", "dz");
      // 要求返回值
      startActivityForResult(intent1, 2222);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llScore) {
      // Unregistered users get a toast and stay on this screen.
      if (loginUser == null || loginUser.getCallTel().equals("")) {
        Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
        return;
      }
      Intent intent1 = new Intent(context, IntegralActivity.class);
      startActivity(intent1);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    if (v == llVersion) {
      checkVersion();
    }
    if (v == ll_erweima) {
      Intent intent = new Intent(context, ShareEwmActivity.class);
      startActivity(intent);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llAdvice) {
      Intent intent1 = new Intent(context, AdviceActivity.class);
      startActivity(intent1);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llAbout) {
      Intent intent1 = new Intent(context, AboutActivity.class);
      startActivity(intent1);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llLoginOff) {

      new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
          .setTitleText(" 确定注销系统吗？ ")
          .setContentText(null)
          .setCancelText(" 取  消 ")
          .setConfirmText(" 确  定 ")
          .showCancelButton(true)
          .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sDialog) {
              sDialog.cancel();
            }
          })
          .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sDialog) {

              // Logout wipes all of login_user_info, the stored hotline included, and hands
              // EXIST_SYSTEM back to the caller.
              SharedPreferences sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
              sp.edit().clear().commit();
              // 跳到初始界面去
              context.setResult(EXIST_SYSTEM);
              context.finish();
            }
          })
          .show();

    }
    if (v == llWorkhotline) { // 跳转到办事热线选择列表

      Intent it = new Intent(this, MoreHotLineActivity.class);
      startActivityForResult(it, 1);
    }
    if (v == llAddFocus) {
      Intent intent1 = new Intent(context, MenuListActivity.class);
      startActivity(intent1);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llRegister) {
      Intent intent1 = new Intent(context, RegisterActivity.class);
      // 要求返回值
      startActivityForResult(intent1, 2222);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if (v == llConsult) {
      if (loginUser == null || loginUser.getCallTel().equals("")) {
        Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
        return;
      }
      Intent intent1 = new Intent(context, ConsultListActivity.class);
      startActivity(intent1);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    if(v==llChangeThem){
      Intent intent1 = new Intent(context, ThemListActivity.class);
      startActivityForResult(intent1,6);
      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A profile edit or registration refreshes the screen only if the child returned EXIST_SYSTEM;
    // initUserInfo then also restarts the points load.
    if (requestCode == 2222 && resultCode == EXIST_SYSTEM) {
      initUserInfo();
    } else if (requestCode == 1) {
      // 判断办事热线是否修改默认选项 及 修改提示
      SharedPreferences sharedPreferences = context
          .getSharedPreferences("login_user_info", MODE_PRIVATE);
      String hotline = sharedPreferences.getString("hotline", "");
      // An empty stored hotline leaves the number currently shown unchanged.
      if (!hotline.equals("")) {
        txt_workhotline.setText(hotline);
      }
    }else if(requestCode==6){
      // Returning from the theme list rebuilds the activity, so onCreate and all view setup run
      // again.
      recreate();
    }
  }

  @SuppressLint("NewApi") private void checkVersion() {
    progressBar.setVisibility(View.VISIBLE);
    new Thread() {
      @Override public void run() {
        // The state stays SERVICE_ERROR if the call fails or if anything in the parsing throws,
        // including a null reply string.
        int state = SERVICE_ERROR;
        webservice ws = new webservice(context);
        String[] attrarrs = { "version" };
        String[] attrvalues = { version };
        boolean result = ws.callFromweb("checkVersion", attrarrs, attrvalues);
        if (result) {
          try {
            String oStr = ws.getXmlString();
            // getBytes uses the platform default charset before the SAX parser reads the bytes.
            byte[] xmlBytes = oStr.getBytes();
            ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            VersionHandler mhandler = new VersionHandler();
            parser.parse(oInputStream, mhandler);
            // VersionHandler's result decides the state: true posts NEW_VERSION, false posts
            // NO_VERSION.
            boolean verflag = mhandler.getResult();
            if (verflag) {
              // 存在新版本
              state = NEW_VERSION;
            } else {
              // 不存在新版本
              state = NO_VERSION;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("load_state", state);
        msg.setData(data);
        handler.sendMessage(msg);
      }
    }.start();
  }

  /* ----------- 下载服务端APK文件，并安装 ---------------- */
  private void getFile(String strPath) {
    // Any exception from the connection, the file write or openFile is turned into a
    // DOWNLOAD_ERROR message for the handler.
    try {
      getDataSource(strPath);
    } catch (Exception e) {
      e.printStackTrace();
      Message msg = handler.obtainMessage();
      Bundle data = new Bundle();
      data.putInt("load_state", DOWNLOAD_ERROR);
      msg.setData(data);
      handler.sendMessage(msg);
    }
  }

  /**
   * 处理下载apk
   */
  private void getDataSource(String strPath) throws Exception {
    // Only http or https addresses are fetched; any other path returns without downloading and
    // without posting a message.
    if (URLUtil.isNetworkUrl(strPath)) {
      URL myURL = new URL(strPath);
      URLConnection conn = myURL.openConnection();
      conn.connect();
      InputStream is = conn.getInputStream();
      if (is == null)
        throw new RuntimeException("stream is null");
      FileOutputStream fos = null;
      try {
        SdcardInfo sInfo = new SdcardInfo();
        // Always writes the same file name under the SD card path, so each download overwrites the
        // previous package.
        File myTempFile = new File(sInfo.getSdcardpath() + "/lxssp.apk");
        tempApk = myTempFile.getAbsolutePath();
        fos = new FileOutputStream(myTempFile);
        byte buf[] = new byte[128];
        // Copies 128 bytes at a time until read returns -1 at end of stream. A return of 0 also
        // ends the loop.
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
          if (is != null) {
            is.close();
          }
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
    // Closes the progress dialog before the package is handed to the system viewer.
    if (pDialog.isShowing()) {
      pDialog.dismiss();
    }
    Intent intent = new Intent();
    // NEW_TASK lets the viewer start as a separate task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(android.content.Intent.ACTION_VIEW);

    /* 调用getMIMEType()来取得MimeType */
    String type = getMIMEType(f);
    /* 设置intent的file与MimeType */
    intent.setDataAndType(Uri.fromFile(f), type);
    startActivity(intent);
  }

  private String getMIMEType(File f) {
    String type = "";
    String fName = f.getName();
    /* 取得扩展名 */
    String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

    /* 判断扩展名的类型 */
    if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
        || end.equals("ogg") || end.equals("wav")) {
      type = "audio";
    } else if (end.equals("3gp") || end.equals("mp4")) {
      type = "video";
    } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
        || end.equals("bmp")) {
      type = "image";
    } else if (end.equals("apk")) {
      type = "application/vnd.android.package-archive";
    } else {
      type = "*";
    }
    /* 如果无法直接打开，就跳出软件列表给用户选择 */
    if (end.equals("apk")) {
    } else {
      type += "/*";
    }
    return type;
  }

}
