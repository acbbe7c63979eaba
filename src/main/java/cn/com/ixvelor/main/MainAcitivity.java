/*
 * Home screen activity that shows a draggable grid of menu items, along with an exit control and a
 * hotline button. The grid comes from initGridData. When GridList's table is empty, it builds the
 * items from the parallel static arrays; otherwise it reloads the stored order. Either way, it
 * drops items switched off in the "main_menu_is_show" preferences. Flags in the
 * "update_newversion" preferences decide in onCreate whether the stored order is wiped first. Taps
 * are routed by item label. Two of the items need a logged-in user: their check runs through
 * Userstate and is answered in getUserdate. Returning from settings (request 1002) either
 * recreates the activity or rebuilds the menu through mHandler. refrushList, the MainGridInterface
 * callback handed to DragAdapter, stores a reordered list.
 */
package cn.com.ixvelor.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.gengduo.SettingActivity;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.interfacepage.MainGridInterface;
import cn.com.ixvelor.interfacepage.UserInterface;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.kuozhan.dragGridView.DragAdapter;
import cn.com.ixvelor.kuozhan.dragGridView.DragGridView;
import cn.com.ixvelor.news.NewsActivity;
import cn.com.ixvelor.pubpage.Userstate;
import cn.com.ixvelor.servicetel.ServiceTelActivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.wybl.WtzzActivity;
import cn.com.ixvelor.wybl.WyblActivity;
import cn.com.ixvelor.xxts.MessagePush;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainAcitivity extends BaseActivity implements UserInterface,
		MainGridInterface {

	/**
	 * Refers to this activity, so inner listeners can pass it wherever a Context is needed.
	 */
	private MainAcitivity context = this;

	private TextView title;
	private ImageButton gnbtn;

	private DragGridView mGridView;
	private DragAdapter gAdapter;
	/**
	 * The list given to gAdapter in initView. initGridData fills it, and in its stored-data branch
	 * it replaces the reference.
	 */
	List<GridInfo> gridData = new ArrayList<GridInfo>();
	private GridList gList;
	protected boolean[] isShow;
	public boolean isnologin = false;
	private LinearLayout bmfw;
	private LinearLayout wybl;
	private LinearLayout zzcw;
	private LinearLayout leftline;

	/**
	 * Three parallel arrays: entry i of each gives the icon, the resource name and the label of
	 * default item i. The labels are also what the click handler matches on.
	 */
	public static int[] drawablesrcid = { R.drawable.wybl, R.drawable.fkhd,
			R.drawable.bmrx, R.drawable.bmgg, R.drawable.cgdt, R.drawable.gd };
	public static String[] drawname = { "wybl", "fkhd", "bmrx", "bmgg", "cgdt",
			"gd" };
	public static String[] text = { "问题上报", "反馈互动", "便民热线", "便民公告", "城管动态",
			"个人中心" };

	private Reportuser loginUser;
	private Context mContext;

	private String num;
	private ArrayList<MessagePush> msgpushs;
	private Boolean isFirstIn = false;
	private Boolean isload = false;
	private SharedPreferences isFirstSp;
	private String call = "";
	/**
	 * Time of the last back press in milliseconds, or 0 before the first press.
	 */
	private long preexit = 0;

	private static final int NOTIFICATION_ID = 1;

	private View.OnClickListener exitlistenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitdialog();
		}
	};

	private View.OnClickListener workhotlineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SharedPreferences sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
			// The number comes from the "login_user_info" preferences and falls back to the
			// default when the key is missing or holds an empty string.
			num = sp.getString("hotline", "12319");
			if (num.equals("")) {
				num = "12319";
			}
			new SweetAlertDialog(MainAcitivity.this,
					SweetAlertDialog.WARNING_TYPE)
					.setTitleText("继续操作将会拨打热线" + num
							+ "服务热线！\n产生话费按正常通话收取")
					.setContentText(null)
					.setCancelText(" 取  消 ")
					.setConfirmText(" 确  定 ")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
								}

							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									String toastStr = "正在拨打城管热线 : " + num;
									Gongju.callTel(context, num, toastStr);
								}
							}).show();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Items are identified by label rather than by position, because positions shift when
			// items are hidden or reordered.
			GridInfo gInfo = gridData.get(position);
			if (gInfo.getText().toString().equals(text[0])) {
				// A logged-in user goes through Userstate, whose answer arrives in getUserdate
				// with from "wybl". An anonymous user gets a dialog that can open
				// HuanyingActivity.
				if (!isnologin) {
					new Userstate(MainAcitivity.this, "wybl").showIsClose(MainAcitivity.this);
				} else {
					new SweetAlertDialog(MainAcitivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("匿名用户不能进行操作！是否登录账号？ ")
							.setContentText("若没有账号，请先注册！")
							.setCancelText(" 取  消 ")
							.setConfirmText(" 确  定 ")
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}

									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											Intent itIntent = new Intent(
													MainAcitivity.this,
													HuanyingActivity.class);
											startActivityForResult(itIntent, 0);
											sDialog.cancel();
										}
									}).show();
				}
			}
			if (gInfo.getText().toString().equals(text[1])) {
				if (!isnologin) {
					new Userstate(MainAcitivity.this, "fkhd").showIsClose(MainAcitivity.this);
				} else {
					new SweetAlertDialog(MainAcitivity.this,
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("匿名用户不能进行操作！是否登录账号？ ")
							.setContentText("若没有账号，请先注册！")
							.setCancelText(" 取  消 ")
							.setConfirmText(" 确  定 ")
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}

									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											Intent itIntent = new Intent(
													MainAcitivity.this,
													HuanyingActivity.class);
											startActivityForResult(itIntent, 0);
											sDialog.cancel();
										}
									}).show();
				}
			}
			if (gInfo.getText().toString().equals(text[2])) {
				Intent hdfkIntent = new Intent(context,
						ServiceTelActivity.class);
				startActivityForResult(hdfkIntent, 1001);
			}
			if (gInfo.getText().toString().equals(text[3])) {
				Intent bmggIntent = new Intent(context, NewsActivity.class);
				bmggIntent.putExtra("type", "bmgg");
				startActivityForResult(bmggIntent, 1001);
			}
			// Only this pair is joined by else. The six labels are all different, so at most one
			// branch matches anyway.
			if (gInfo.getText().toString().equals(text[4])) {
				Intent cgdtIntent = new Intent(context, NewsActivity.class);
				cgdtIntent.putExtra("type", "cgdt");
				startActivityForResult(cgdtIntent, 1001);
			} else if (gInfo.getText().toString().equals(text[5])) {
				Intent settingIntent = new Intent(context,
						SettingActivity.class);
				startActivityForResult(settingIntent, 1002);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		title = (TextView) findViewById(R.id.set_titleTextView);
		title.setText("六安市民通");
		gnbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		// The button is hidden, but its listener is still set below.
		gnbtn.setVisibility(View.GONE);
		gnbtn.setImageResource(R.drawable.ic_right_title_call);

		gnbtn.setOnClickListener(workhotlineClickListener);
		leftline = (LinearLayout) findViewById(R.id.lefttitlebar);
		leftline.setVisibility(View.VISIBLE);
		leftline.setOnClickListener(exitlistenter);
		isFirstSp = getSharedPreferences("update_newversion", Context.MODE_PRIVATE);
		// When isnewversion is true, the update dialog is shown once, the stored menu is cleared
		// and the flag is reset. When isloadversion is false, the stored menu is cleared on this
		// start as well.
		isFirstIn = isFirstSp.getBoolean("isnewversion", false);
		isload = isFirstSp.getBoolean("isloadversion", false);

		if (isFirstIn) {
			String str = "1.修改了部分软件BUG\n2.优化了程序";
			Dialog dialog = new AlertDialog.Builder(MainAcitivity.this)
					.setTitle("软件更新").setMessage(str)
					// 设置内容
					.setPositiveButton("确定",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();// 创建
			DbAdapter dbAdapter = new DbAdapter(this);
			dbAdapter.open();
			dbAdapter.clearOneTable("t_mainlist");
			dbAdapter.close();
			// 显示对话框
			dialog.show();
			SharedPreferences.Editor editor = isFirstSp.edit();
			editor.putBoolean("isnewversion", false);
			editor.commit();
		}

		// Until refrushList or a theme change sets isloadversion, every start discards the stored
		// order, so the grid is rebuilt from the static arrays.
		if (!isload) {
			DbAdapter dbAdapter = new DbAdapter(this);
			dbAdapter.open();
			dbAdapter.clearOneTable("t_mainlist");
			dbAdapter.close();
		}
		initView();

		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
		if (null == loginUser) {
			// isnologin is only read when an item is tapped, so setting it after initView still
			// takes effect.
			isnologin = true;
		}
	}

	protected void exitdialog() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(" 是否确定退出程序？ ")
				.setContentText(null)
				.setCancelText(" 取  消 ")
				.setConfirmText(" 确  定 ")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.cancel();
							}

						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {

								System.exit(0);
							}
						}).show();
	}

	private void initView() {
		initGridData();
		mGridView = (DragGridView) findViewById(R.id.gridview);
		gAdapter = new DragAdapter(this, gridData);
		gAdapter.setmInterface(this);
		mGridView.setAdapter(gAdapter);
		mGridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Clearing the table first makes the new GridList in initGridData find it empty. The same
	 * gridData list is then refilled from the static arrays, so notifyDataSetChanged shows the
	 * default order.
	 */
	private void refreshMenu() {
		gList.clearData();
		initGridData();
		gAdapter.notifyDataSetChanged();
	}

	private void initGridData() {
		gridData.clear();
		SharedPreferences sp = getSharedPreferences("main_menu_is_show", Context.MODE_PRIVATE);
		// Hidden items are removed before saving, so the table holds only the items shown at that
		// moment. An item hidden once comes back only after the table is cleared and reseeded.
		isShow = new boolean[text.length];
		gList = new GridList(this);
		if (gList.isEmpty()) {
			for (int i = 0; i < text.length; i++) {
				GridInfo gInfo = new GridInfo();
				gInfo.setText(text[i]);
				gInfo.setDrawsrcname(drawname[i]);
				gInfo.setIndex(i);
				isShow[i] = sp.getBoolean("main_menu_number:" + text[i], true);
				if (isShow[i]) {
					gridData.add(gInfo);
				}
			}
			// Saves the seeded items, so the next call finds the table non-empty and takes the
			// stored branch.
			gList.setGridInfos(gridData);
		} else {
			gridData = gList.getGridInfos();

			for (int i = 0; i < gridData.size(); i++) {
				GridInfo gInfo = gridData.get(i);
				// For stored A, B and C with B hidden: at i=1, B is removed and i drops to 0, so
				// the next pass at i=1 reads C.
				isShow[i] = sp.getBoolean("main_menu_number:" + gInfo.getText(), true);
				if (isShow[i] == false) {
					gridData.remove(i);
					// the next item has shifted into this position
					i--;
				}
			}
			gList.setGridInfos(gridData);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code EXIST_SYSTEM from settings restarts at the welcome screen. The theme check below
		// still runs afterwards.
		if (requestCode == 1002 && resultCode == SettingActivity.EXIST_SYSTEM) {
			finish();
			Intent itIntent = new Intent(this, HuanyingActivity.class);
			startActivity(itIntent);
		}
		// On a theme change, the stored order is cleared and isloadversion is set, so the
		// recreated activity's onCreate skips its own clearing. Otherwise message 0 is posted
		// after 10 ms, and mHandler checks whether the menu needs rebuilding.
		if (requestCode == 1002) {
			SharedPreferences sPreferences = getSharedPreferences("them", Context.MODE_PRIVATE);
			boolean isThemChanged = sPreferences.getBoolean("them_style_change", false);
			if(isThemChanged){
				gList.clearData();
				isFirstSp.edit().putBoolean("isloadversion", true).commit();
				recreate();
				sPreferences.edit().putBoolean("them_style_change", false).commit();
			}else{
				mHandler.sendEmptyMessageDelayed(0, 10);	
			}
		}

	}

	@Override
	protected void onDestroy() {
		SspApplication app = (SspApplication) this.getApplication();
		// Destroys the map manager held by the application and nulls the field, so it is not
		// destroyed a second time.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		long exittime = System.currentTimeMillis();
		// A second press within 1500 ms exits. With a first press at 1000, a press at 2200 is 1200
		// ms later and exits. A press at 2600 is 1600 ms later, so it shows the toast again and
		// sets preexit to 2600.
		if (preexit != 0 && exittime - preexit <= 1500) {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses("cn.com.ixvelor.ssp");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		} else {
			Toast.makeText(MainAcitivity.this, "再按一次退出六安市民通",
					Toast.LENGTH_SHORT).show();
			preexit = exittime;
		}
	}

	@Override
	public void getUserdate(boolean isclose, String closereason, String from) {
		if (isclose) {
			new SweetAlertDialog(this)
					.setTitleText("用户已冻结！")
					.setContentText(
							"由于" + closereason + ",程序将退出,请拨打热线12319进行处理！")
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									finish();
								}
							}).show();
		} else {
			if (from.equals("wybl")) {
				Intent wyblIntent = new Intent(MainAcitivity.this,
						WyblActivity.class);
				startActivity(wyblIntent);
			} else if (from.equals("fkhd")) {
				Intent hdfkIntent = new Intent(context,
						WtzzActivity.class);
				startActivityForResult(hdfkIntent, 1001);
			}
		}

	}

	/**
	 * Message 0 rebuilds the menu only if "main_menu_issort" was set, then clears that flag so the
	 * rebuild happens once.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				SharedPreferences sp = getSharedPreferences(
						"main_menu_is_show", Context.MODE_PRIVATE);
				if(sp.getBoolean("main_menu_issort", false)){
					refreshMenu();
					sp.edit().putBoolean("main_menu_issort", false).commit();
				}
			}
		}

	};

	@Override
	public void refrushList(List<GridInfo> gInfos) {
		// Setting isloadversion keeps later starts from discarding the order saved here. Each
		// label is then logged in its new order.
		isFirstSp.edit().putBoolean("isloadversion", true).commit();
		gList.setGridInfos(gInfos);
		for (int i = 0; i < gInfos.size(); i++) {
			Log.e(i + "", gInfos.get(i).getText());
		}
	}

}
