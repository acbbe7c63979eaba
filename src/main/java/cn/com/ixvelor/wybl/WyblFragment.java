/*
 * Runs a problem-report form where the user takes photos with the system camera, attaches voice
 * and video lists returned by LuyinActivity and VideoActivity, types a description and picks an
 * event type from a popup list. The report button validates the form, joins each path list into a
 * semicolon-separated string on a WyblBean, and starts a SendThread. SendThread calls the sendMsg
 * web method and then uploads the attachments under the returned event id. It reports an integer
 * state through thhandler, which saves the bean through WyblData, tells the host activity to
 * refresh and clears the form. The form state lives in fields shared by the click handlers,
 * onActivityResult, sendData and the thread.
 */
package cn.com.ixvelor.wybl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.adapter.ZxAdapter;
import cn.com.ixvelor.wybl.bean.MediafileBean;
import cn.com.ixvelor.wybl.bean.WyblBean;
import cn.com.ixvelor.wybl.tool.xmlhelp;
import cn.com.ixvelor.wybl.view.PopWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题上报相关Fragment
 * 
 */
@SuppressLint("NewApi")
public class WyblFragment extends Fragment {
	// 上报状态:1成功,-1失败
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	// 附件上传失败参数
	private static final int ATTATCH_ERROR = -2;
	/**
	 * Directory taken from SspApplication.File_Pic when the camera is launched; picfile is the
	 * full path the camera writes to, and onActivityResult reads it back, so both must stay set
	 * between launch and result.
	 */
	private String File_Cur;
	private String picfile;
	private GridView gridView;
	private ZxAdapter zxAdapter;
	/**
	 * Toggled by a long-press on any photo item; only while true does a tap on a photo delete it.
	 */
	private boolean isallchoose = false;
	/**
	 * Thumbnail cache keyed by full file path and sized in kilobytes; it is created in
	 * onActivityCreated, so getThumbnail must not run before that.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/** 照相请求ID */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Request codes for LuyinActivity and VideoActivity; onActivityResult switches on them
	 * together with TAKE_PICTURE, so all three must stay distinct.
	 */
	private static final int LUYIN = 2;
	private static final int LUXIANG = 3;
	// 拍照按钮项的id
	private static final int CAMERA_ITEM_ID = ZxAdapter.defaultImgID;
	/**
	 * Photo paths in capture order; setAllChoose hands this same list to ZxAdapter, so adds and
	 * removes here change what the grid draws on the next redraw.
	 */
	private ArrayList<String> piclist;
	private ArrayList<String> videolist;
	/**
	 * Replaced wholesale by the list LuyinActivity returns; the report check and sendData both
	 * test it for null.
	 */
	private ArrayList<MediafileBean> voicelist;
	private DbAdapter dbAdapter;
	// 存储上报信息
	private WyblBean wBean;
	// 录音和录像区域定义
	private LinearLayout lyline;
	private LinearLayout lxline;
	private TextView voiceicon;
	private TextView videoicon;
	/**
	 * Set from the host activity in onAttach and called after each report is saved locally.
	 */
	OnRefrushListListener oRefrushListListener;
	private LinearLayout eventline;
	private TextView tView;

	private Button reportbtn;

	private EditText destText;
	/**
	 * Created in onActivityCreated, shown before each SendThread starts and cancelled at the top
	 * of thhandler.
	 */
	private ProgressDialog pd;
	private PopupWindow popupwindow;
	private ListView popListView;
	private int itemClickIndex = -1;
	// 上报类型id
	private String subtypeid = "";
	// 上报类型名称
	private String subtypename = "";
	/**
	 * Parallel to arrayid: popup position i selects arrayname[i] as subtype and arrayid[i] as
	 * subtypeid, so both arrays need the same length and order; the last entry maps to an empty
	 * id.
	 */
	private String[] arrayname = { "井盖丢失", "道路遗撒", "路面塌陷", "树(杆)倒伏", "其他" };
	private String[] arrayid = { "402889c64613a09c014613a8256b0002",
			"402889c64613a09c014613a86f6c0003",
			"a0f0dd8f1afc5b3e011afc5c1e290024",
			"402889c64613a09c014613a8c4620004", "" };
	/**
	 * Null until a type is picked; clickindex stays -1 until then and again after clearChacheData,
	 * and the report button rejects either condition.
	 */
	private String subtype = null;
	private int clickindex = -1;

	/**
	 * The host activity has to implement this, otherwise the cast in onAttach throws
	 * ClassCastException.
	 */
	public interface OnRefrushListListener {
		void OnRefrushlist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initGridView creates piclist and videolist, so it must run before the report button or
		// the video row can be used.
		View parentView = inflater.inflate(R.layout.wyblf, container, false);
		initLinearLayout(parentView);
		initGridView(parentView);
		voicelist = new ArrayList<MediafileBean>();
		tView = (TextView) parentView.findViewById(R.id.eventtypevalues);
		dbAdapter = new DbAdapter(getActivity());
		// Opened for the fragment's view lifetime and closed in onDestroyView; thhandler passes it
		// to WyblData when saving.
		dbAdapter.open();
		destText = (EditText) parentView.findViewById(R.id.descet);
		reportbtn = (Button) parentView.findViewById(R.id.report);
		reportbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order: at least one photo, then a description or a recording, then
				// a chosen type. The first one that fails shows a toast and stops the report.
				if (piclist == null || piclist.size() == 0) {
					Toast.makeText(getActivity(), "先拍照再上报吧", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String deststr = destText.getEditableText().toString();
				if ((deststr == null || deststr.length() == 0)
						&& (voicelist == null || voicelist.size() == 0)) {
					Toast.makeText(getActivity(), "录个音或者写个描述，便于查实问题",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (subtype == null || clickindex == -1) {
					Toast.makeText(getActivity(), "请选择问题类型",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Each press gets a fresh bean. A retry from thhandler resends the same bean
				// instead.
				wBean = new WyblBean();
				sendData();
			}
		});
		return parentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement OnRefrushListListener.
		oRefrushListListener = (OnRefrushListListener) activity;
	}

	/**
	 * Every list is joined with a trailing separator; for example, photos a.jpg and b.jpg give
	 * "a.jpg;b.jpg;", which getFilelist splits back later. isnull stays true only when all lists,
	 * the description and subtype are empty.
	 */
	private void sendData() {
		boolean isnull = true;
		String picstr = "";
		if (piclist != null) {
			for (String file : piclist) {
				picstr = picstr + file + ";";
				isnull = false;
			}
		}
		wBean.setPicpath(picstr);

		String voicestr = "";
		String voicelength = "";
		if (voicelist != null) {
			for (MediafileBean mBean : voicelist) {
				voicestr = voicestr + mBean.getPath() + ";";
				// Lengths are appended in the same order as the paths, so entry i of each string
				// describes the same recording.
				voicelength = voicelength + mBean.getFilelength() + ";";
				isnull = false;
			}
		}
		wBean.setVoicepath(voicestr);
		wBean.setVoicelength(voicelength);

		String videostr = "";
		if (videolist != null) {
			for (String file : videolist) {
				videostr = videostr + file + ";";
				isnull = false;
			}
		}
		wBean.setVideopath(videostr);
		String deststr = destText.getEditableText().toString();
		if (deststr != null && deststr.length() > 0) {
			isnull = false;
		}
		if (subtype != null && !subtype.equals("")) {
			isnull = false;
		}
		wBean.setEventtype(subtype);
		if (isnull) {
			Toast.makeText(getActivity(), "说点什么再上报吧", Toast.LENGTH_SHORT)
					.show();
		} else {
			wBean.setDesc(destText.getEditableText().toString());
			// Coordinates come from the application's last known position; SendThread sends them
			// as empty strings when null.
			wBean.setCoordx(SspApplication.getInstance().getM_Longitude());
			wBean.setCoordy(SspApplication.getInstance().getM_Latitude());
			// Gongju.file_name() supplies the record id; the same call also names captured photo
			// files.
			wBean.setId(Gongju.file_name());
			wBean.setCreatedate(System.currentTimeMillis() + "");
			// Without a location, the user must confirm before anything is sent. Choosing "否"
			// leaves the form as it is.
			if (wBean.getCoordx() == null || wBean.getCoordy().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity())
						.setTitle("提示")
						.setMessage("未获取到位置信息，是否要上报？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The dialog is shown before the thread starts, so
										// thhandler always finds it open to cancel.
										pd.show();
										SendThread td = new SendThread(wBean);
										td.start();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
				builder.show();
			} else {
				pd.show();
				SendThread td = new SendThread(wBean);
				td.start();
			}
		}
	}

	/**
	 * Resets the form after a report is saved, whether it was sent or not. The lists are cleared
	 * in place and the grid is redrawn from the now-empty piclist. Photo files stay on disk
	 * because the saved bean still holds their paths.
	 */
	private void clearChacheData() {
		wBean = null;
		piclist.clear();
		voicelist.clear();
		videolist.clear();
		destText.setText("");
		setAllChoose(false);
		voiceicon.setVisibility(View.GONE);
		videoicon.setVisibility(View.GONE);
		subtypeid = "";
		tView.setText("");
		subtype = "";
		clickindex = -1;
	}

	@Override
	public void onDestroyView() {
		// Closed here to match the open in onCreateView.
		dbAdapter.close();
		super.onDestroyView();
	}

	/**
	 * Inverse of the joining in sendData: "a.jpg;b.jpg;" gives [a.jpg, b.jpg], since String.split
	 * drops trailing empty strings. Null, empty or the literal "null" gives an empty list, which
	 * SendThread treats as nothing to upload.
	 */
	private ArrayList<String> getFilelist(String filepath) {
		ArrayList<String> files = new ArrayList<String>();
		if (filepath != null && !filepath.equals("")
				&& !filepath.equals("null")) {
			String[] filearray = filepath.split(";");
			if (filearray != null) {
				for (String string : filearray) {
					files.add(string);
				}
			}
		}
		return files;
	}

	/**
	 * 初始化录音、录像和问题类型点击响应事件
	 */
	private void initLinearLayout(View parentView) {
		lyline = (LinearLayout) parentView.findViewById(R.id.luyinline);
		lyline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current list goes out under key "voice" inside a bundle named "bundle". The
				// result comes back under a different key, "voicelist", in onActivityResult.
				Intent it = new Intent(getActivity(), LuyinActivity.class);
				Bundle blBundle = new Bundle();
				blBundle.putSerializable("voice", voicelist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUYIN);
			}
		});
		lxline = (LinearLayout) parentView.findViewById(R.id.lxline);
		lxline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as the voice row: sent under "video", read back under "videolist".
				Intent it = new Intent(getActivity(), VideoActivity.class);
				Bundle blBundle = new Bundle();
				blBundle.putStringArrayList("video", videolist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUXIANG);
			}
		});
		voiceicon = (TextView) parentView.findViewById(R.id.voiceiconimg);
		videoicon = (TextView) parentView.findViewById(R.id.videoiconimg);

		eventline = (LinearLayout) parentView.findViewById(R.id.eventline);
		eventline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while the popup is open closes it; otherwise a new popup is built on every
				// open.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView(v);
					popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	/**
	 * 初始化pop弹出菜单
	 * 
	 * @param view
	 */
	public void initmPopupWindowView(View view) {
		// 快捷菜单内容
		final ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		// One map per arrayname entry, added in array order, so list position matches the index
		// used by listviewItemclick.
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("gongnengtv", arrayname[0]);
		listitem.add(newmap);
		HashMap<String, Object> mainmap = new HashMap<String, Object>();
		mainmap.put("gongnengtv", arrayname[1]);
		listitem.add(mainmap);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gongnengtv", arrayname[2]);
		listitem.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("gongnengtv", arrayname[3]);
		listitem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("gongnengtv", arrayname[4]);
		listitem.add(map2);
		PopWindow pop = new PopWindow(getActivity(), listitem);
		popupwindow = pop.getPopupwindow();
		popListView = pop.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(getActivity(),
				listitem, R.layout.popwindowitem, new String[] { "gongnengtv" },
				new int[] { R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. SendThread posts its result
	 * here, so saving, dialogs and view updates happen on that thread.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only "state" is read; the bean is taken from the wBean field, not from the message.
			int state = msg.getData().getInt("state");
			WyblData wData;
			if (pd.isShowing()) {
				pd.cancel();
			}
			switch (state) {
			case STATE_FINISH:
				// Saved with send state "1", then the list is refreshed and the form cleared.
				// clearChacheData sets wBean to null, so it must come after saveData.
				wData = new WyblData(dbAdapter);
				wBean.setSendstate("1");
				wData.saveData(wBean);
				oRefrushListListener.OnRefrushlist();
				clearChacheData();
				SharedPreferences workdate = getActivity()
						.getSharedPreferences("workdate",
								Context.MODE_PRIVATE);
				// A stored value of "1" selects the longer message; any other value, or a missing
				// key (default "0"), gives the plain one.
				String ischeck_workdate = workdate.getString("workdate_check",
						"0");
				if (ischeck_workdate.equals("1")) {
					Toast.makeText(
							getActivity(),
							"上报成功,非工作日，本案卷将延后处理，如情况紧急，请拨打96310",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "上报成功", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// 上传失败
			case STATE_ERROR:
				// "是" resends the same wBean. "否" saves it with send state "0", so it stays in the
				// local list, then clears the form.
				new AlertDialog.Builder(getActivity())
						.setTitle("上报失败")
						.setMessage("是否继续上报？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										pd.show();
										SendThread td = new SendThread(wBean);
										td.start();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (pd.isShowing()) {
											pd.cancel();
										}
										WyblData wData1 = new WyblData(dbAdapter);
										wBean.setSendstate("0");
										wData1.saveData(wBean);
										oRefrushListListener.OnRefrushlist();
										clearChacheData();
									}
								}).show();
				break;
			// 上传附件失败
			case ATTATCH_ERROR:
				// Only a toast: the bean is not saved and the form keeps its data, so the user can
				// report again. SendThread has already asked the server to delete the event.
				Toast.makeText(getActivity(), "附件上传失败,请查看3G数据开关是否打开", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	/**
	 * Stores the picked position in clickindex and copies the matching name and id from the
	 * parallel arrays, then closes the popup.
	 */
	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			clickindex = position;
			subtypeid = arrayid[position];
			tView.setText(arrayname[position]);
			subtype = arrayname[position];
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache budget is an eighth of the heap limit in kilobytes. For example, a 64 MB limit
		// gives 65536 KB and a cache of 8192 KB; sizeOf also counts in KB so the units match.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		// 创建一个进度对话框
		pd = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");
	}

	/**
	 * 初始化GridView控件，添加适配器
	 * 
	 */
	private void initGridView(View view) {
		// The adapter gets piclist with delete mode off; later changes go through setAllChoose.
		gridView = (GridView) view.findViewById(R.id.gridview);
		zxAdapter = new ZxAdapter(getActivity());
		piclist = new ArrayList<String>();
		videolist = new ArrayList<String>();
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(false);
		gridView.setAdapter(zxAdapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The camera item is recognised by its view id. Returning false for it leaves
				// delete mode unchanged.
				if (view.getId() == CAMERA_ITEM_ID) {
					return false;
				}
				if (isallchoose) {
					setAllChoose(false);
					isallchoose = false;
				} else {
					setAllChoose(true);
					isallchoose = true;
				}
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getId() == CAMERA_ITEM_ID) {
					// Photos are blocked when the application reports no storage card or a full
					// one.
					if (!SspApplication.getInstance().hadstoragecard) {
						Toast.makeText(getActivity(), "存储卡不存在，无法拍照", Toast.LENGTH_LONG)
								.show();
					} else if (SspApplication.getInstance().storageisfull) {
						Toast.makeText(getActivity(), "存储卡已满，无法拍照", Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							String filename = Gongju.file_name() + ".jpg";
							// 启动系统照相功能照相
							File_Cur = SspApplication.getInstance().File_Pic;
							// Kept in a field because the camera writes to this path, and the
							// TAKE_PICTURE result handler reads the same path.
							picfile = File_Cur + File.separator + filename;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 创建File对象用于存储拍照的图片
							File f = new File(File_Cur, filename);
							// 将File对象转换为Uri并启动照相程序
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, TAKE_PICTURE);
						} catch (Exception ex) {
							// Any exception while building the path or starting the camera shows
							// the storage-directory toast instead.
							ex.printStackTrace();
							Toast.makeText(getActivity(), "没有找到储存目录",
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// The grid position is used directly as the piclist index. The file is removed
					// from the list and from disk. Deleting the last photo turns delete mode off
					// before the redraw.
					if (isallchoose) {
						if (piclist.size() == 1) {
							isallchoose = false;
						}
						String delfile = piclist.get(position);
						piclist.remove(position);
						deleteFile(delfile);
						setAllChoose(isallchoose);
					}
				}
			}
		});
	}

	/**
	 * Deletes only existing plain files; directories and missing paths are left alone, and the
	 * delete result is ignored.
	 */
	private void deleteFile(String filepath) {
		File flFile = new File(filepath);
		if (!flFile.isDirectory() && flFile.exists()) {
			flFile.delete();
		}
	}

	/**
	 * Re-binds piclist to the adapter, rebuilds its item views in the given mode and redraws the
	 * grid.
	 */
	private void setAllChoose(boolean isallchoose) {
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(isallchoose);
		zxAdapter.notifyDataSetChanged();
	}

	/** 处理拍照、录音和录像结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The photo is scaled down, rotated to match its EXIF orientation, and written
					// back over the same file as JPEG at quality 80. If this fails, the file is
					// not added to the list.
					Bitmap bitmap = tupianchuli.scalePicture2(picfile, 640,
							480);
					int degree = tupianchuli.readPictureDegree(picfile);
					bitmap = tupianchuli.rotateBitmapByDegree(bitmap, degree);
					tupianchuli.printDate(bitmap);
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					// 回收
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
				// Thumbnail work starts first, then the path is added and the grid redrawn with
				// delete mode off.
				getThumbnail(picfile);
				piclist.add(picfile);
				setAllChoose(false);
			}
			break;
		case LUYIN:
			if (resultCode == Activity.RESULT_OK) {
				// The returned list replaces the field. The badge shows its count, or is hidden
				// when the list is empty or missing.
				Bundle bl = data.getBundleExtra("bundle");
				voicelist = (ArrayList<MediafileBean>) bl
						.getSerializable("voicelist");
				if (voicelist != null && voicelist.size() > 0) {
					voiceicon.setVisibility(View.VISIBLE);
					voiceicon.setText(voicelist.size() + "");
				} else {
					voiceicon.setVisibility(View.GONE);
				}
			}
			break;
		case LUXIANG:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bl = data.getBundleExtra("bundle");
				// Same as the voice case, using the "videolist" key and the video badge.
				videolist = bl.getStringArrayList("videolist");
				if (videolist != null && videolist.size() > 0) {
					videoicon.setVisibility(View.VISIBLE);
					videoicon.setText(videolist.size() + "");
				} else {
					videoicon.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * 读取缩略图
	 * 
	 * @param picpath
	 * @return 小图直接解码的结果，大图异步处理时为null
	 */
	private Bitmap getThumbnail(String picpath) {
		// Files up to 20 KB (20480 bytes) are decoded here and returned. Larger ones go to
		// BitmapWorkerTask, which fills the cache and grid later, and null is returned.
		// File.length() is 0 for a missing file, so that case takes the direct decode.
		Bitmap originalImage = null;
		if (picpath == null) {
			originalImage = null;
		} else {
			File file = new File(picpath);
			if (file.length() > 20 * 1024) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				task.execute(picpath);
			} else {
				originalImage = BitmapFactory.decodeFile(picpath);
			}
		}
		return originalImage;
	}

	/**
	 * The first bitmap stored for a key wins; later ones for the same path are not stored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * The tag is the file name after the last slash; for example, /sd/pic/123.jpg gives 123.jpg.
	 * onPostExecute updates only a grid view carrying that bare name as its tag, while the cache
	 * key is the full path.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String tag = "";

		protected Bitmap doInBackground(String... params) {
			tag = params[0].substring(params[0].lastIndexOf("/") + 1);
			Bitmap srcBitmap = BitmapFactory.decodeFile(params[0]);
			// The full image is cut to a 150x150 thumbnail, and the source bitmap is recycled once
			// the thumbnail exists.
			Bitmap originalImage = ThumbnailUtils.extractThumbnail(srcBitmap,
					150, 150);
			srcBitmap.recycle();
			if (originalImage != null) {
				addBitmapToMemoryCache(params[0], originalImage);
			}
			return originalImage;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView imageView = (ImageView) gridView.findViewWithTag(tag);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Does the network work off the calling thread. It reads the bean it was given, but takes
	 * subtypeid from the fragment field at run time.
	 */
	private class SendThread extends Thread implements Runnable {
		private WyblBean wbBean;

		public SendThread(WyblBean wBean) {
			this.wbBean = wBean;
		}

		public void run() {
			webservice webservice1 = new webservice(SspApplication
					.getInstance());
			String caltell = "";
			if (SspApplication.getInstance().getLoginUser() != null) {
				caltell = SspApplication.getInstance().getLoginUser()
						.getCallTel();
			}
			// Names and values are matched by position, so both arrays must keep the same order.
			String[] colName1 = new String[] { "type", "content",
					"reportPhone", "coordinatex", "coordinatey", "subtypeid" };
			String[] colValue1 = new String[] {
					"06",
					wbBean.getDesc() == null ? "" : wbBean.getDesc(),
					caltell,
					wbBean.getCoordx() == null ? "" : wbBean.getCoordx(),
					wbBean.getCoordy() == null ? "" : wbBean.getCoordy(),
					subtypeid == null ? "" : subtypeid };
			// Three outcomes reach thhandler. STATE_FINISH means the call succeeded with result
			// code "1" and every upload passed. ATTATCH_ERROR means some upload failed.
			// STATE_ERROR means the call failed or returned another code.
			if (webservice1
					.callFromweb("sendMsg", colName1, colValue1)) {
				String xml = webservice1.getXmlString();
				xmlhelp xl = new xmlhelp();
				String resultcode = xl.resultcode(xml);
				if (resultcode != null && resultcode.equals("1")) {
					String eventid = xl.getEventid();
					wbBean.setScore(xl.getScore());
					wbBean.setMsgsrcid(eventid);
					// Local lists rebuilt from the bean's joined strings; they shadow the fragment
					// fields of the same names.
					ArrayList<String> piclist = getFilelist(wbBean.getPicpath());
					ArrayList<String> voicelist = getFilelist(wbBean
							.getVoicepath());
					ArrayList<String> videolist = getFilelist(wbBean
							.getVideopath());
					SendFile sFile = new SendFile(SspApplication.getInstance());
					// 图片上传
					boolean isallpic = sFile.isSendSuccess(piclist, eventid, "0");
					// 语音上传
					boolean isallvoice;
					if (voicelist.size() == 0) {
						isallvoice = true;
					} else {
						isallvoice = sFile.isSendSuccess(voicelist, eventid, "1");
					}
					// 视频上传
					boolean isallvideo;
					if (videolist.size() == 0) {
						isallvideo = true;
					} else {
						isallvideo = sFile.isSendSuccess(videolist, eventid, "2");
					}
					if (isallpic && isallvoice && isallvideo) {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", STATE_FINISH);
						// The bean goes into the bundle, but thhandler reads only "state".
						b.putSerializable("wyblbean", wbBean);
						msg.setData(b);
						thhandler.sendMessage(msg);
					} else {
						String[] colName = new String[] { "eventid" };
						String[] colValue = new String[] { eventid };
						// When an upload fails, the server-side event is deleted by its id; the
						// result of that call is not checked.
						webservice1
								.callFromweb("DeleteFailEvent", colName, colValue);
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", ATTATCH_ERROR);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}
				} else {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", STATE_ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			} else {
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}
	}
}
