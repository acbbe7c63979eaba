/*
 * Drives a problem-report screen where the user takes photos, records voice or video in child
 * activities, writes a description, picks a problem type and sends it all to a web service. Each
 * photo is captured to the path held in picfile, then shrunk and rewritten in onActivityResult,
 * and shown in a grid whose long press toggles delete mode. Pressing report checks the inputs,
 * sendData packs them into a WyblBean and starts SendThread, which calls sendMsg and then uploads
 * each attachment list under the returned event id. The thread reports back through thhandler on
 * the main thread, which saves the bean to the local database and either clears the form or offers
 * a retry.
 */
package cn.com.ixvelor.wybl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import cn.com.ixvelor.ssp.luan.BaseActivity;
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

//问题上报
public class WyblActivity extends BaseActivity{
	private TextView tView;
	private ZxAdapter zxAdapter;
	
	private GridView gridView;
	/**
	 * True while the grid is in delete mode: a tap on a photo then removes it, and a long press
	 * toggles the mode.
	 */
	private boolean isallchoose = false;
	/**
	 * Paths of captured photos in grid order; the report button will not send without at least
	 * one.
	 */
	private ArrayList<String> piclist;
	private ArrayList<String> videolist;
	/**
	 * Replaced as a whole by the list LuyinActivity returns; its paths and lengths are joined into
	 * the bean in sendData.
	 */
	private ArrayList<MediafileBean> voicelist;

	private EditText destText;
	private String deststr = "";
	private LinearLayout backline,lxline, eventline,lyline;
	private TextView voiceicon,videoicon;
	private PopupWindow popupwindow;

	private ListView popListView;
	private ProgressDialog pd;
	private LruCache<String, Bitmap> mMemoryCache;
	private TextView titletv;
	private DbAdapter dbAdapter;

	private WyblBean wBean;
	private Button reportbtn;

	/**
	 * Values of the "state" int that SendThread puts in its message bundle for thhandler.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_FINISH = 1;
	private static final int ATTATCH_ERROR = -2;
	/**
	 * Request codes for startActivityForResult; TAKE_PICTURE below is the one for photos.
	 */
	private static final int LUYIN = 2;
	private static final int LUXIANG = 3;

	private String File_Cur;
	/**
	 * Full path the camera is told to write to; onActivityResult reads, rewrites and stores this
	 * same path, so it must be set before the camera starts.
	 */
	private String picfile;
	private static final int TAKE_PICTURE = 1;
	//依事件类型显示
	private int itemClickIndex=-1;
	private String subtypeid ="";
	private String subtypename ="";
	
	/**
	 * Parallel arrays: a position picked in the type popup indexes both, so they must keep the
	 * same order and length as the five rows built in initmPopupWindowView.
	 */
	private String[] arrayname = {"井盖丢失", "道路遗撒", "路面塌陷", "树(杆)倒伏", "其他" };
	private String[] arrayid = {"402889c64613a09c014613a8256b0002",
			"402889c64613a09c014613a86f6c0003",
			"a0f0dd8f1afc5b3e011afc5c1e290024",
			"402889c64613a09c014613a8c4620004",
			""};
	/**
	 * Name of the chosen type; null until a pick and reset to "" after a send, while clickindex
	 * goes back to -1 so the report button asks for a new pick.
	 */
	private String subtype = null;
	
	private int clickindex=-1; 
	// 发送完成后的线程处理;
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field on the main thread, so this runs there and may
			// touch views, while SendThread posts to it from its own thread.
			int state = msg.getData().getInt("state");
			// 关闭进度条
			if (pd.isShowing()) {
				// Every outcome stops the spinner first.
				pd.cancel();
			}
			switch (state) {
			case STATE_FINISH:
				WyblData wData = new WyblData(dbAdapter);
				// Marked as sent ("1") before saving; the "否" branch below saves the same bean
				// with "0" instead.
				wBean.setSendstate("1");

				// 写入数据库
				wData.saveData(wBean);

				// 清理缓存
				clearChacheData();

				
				// A workdate_check of "1" shows the delayed-handling notice and keeps the screen
				// open with a cleared form; any other value, including the default "0", closes the
				// screen.
				SharedPreferences prefemcach = 
						getSharedPreferences("workdate", MODE_PRIVATE);
				
				String workdate_check = prefemcach.getString("workdate_check", "0");
				
				if(workdate_check.equals("1")){
					Toast.makeText(WyblActivity.this, "上报成功,非工作日，本案卷将延后处理，如情况紧急，请拨打12319", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(WyblActivity.this, "上报成功", Toast.LENGTH_LONG)
					.show();
					WyblActivity.this.finish();
				}
				break;
			case STATE_ERROR:
				new AlertDialog.Builder(WyblActivity.this)
						.setTitle("上报失败")
						.setMessage("是否继续上报？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Retries with the same bean, so the id and creation time
										// set in sendData are kept.
										pd.show();
										SendThread td = new SendThread(wBean);
										td.start();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 关闭进度条
										if (pd.isShowing()) {
											pd.cancel();
										}
										WyblData wData = new WyblData(dbAdapter);
										wBean.setSendstate("0");
										// 写入数据库
										wData.saveData(wBean);

										// 清理缓存
										clearChacheData();
									}
								}).show();
				break;
			case ATTATCH_ERROR:
				// Only a toast: the form and wBean stay as they were, so the user can press report
				// again, which builds a new bean.
				Toast.makeText(WyblActivity.this, "附件上传失败,请查看3G数据开关是否打开", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wyblf);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("问题上报");
		
		backline = (LinearLayout) findViewById(R.id.lefttitlebar);
		backline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WyblActivity.this.finish();
			}
		});
		// 获取应用程序最大可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The limit is in kilobytes, matching sizeOf below: with a 64 MB heap, maxMemory/1024 is
		// 65536, and an eighth of that gives an 8192 KB cache.
		int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 获取缩略图大小
				return bitmap.getByteCount() / 1024;
			}
		};

		pd = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");

		// Must run before the report button is usable: initLinearLayout binds voiceicon and
		// videoicon, and initGridView creates piclist and videolist, which clearChacheData and
		// sendData use.
		initLinearLayout();

		initGridView();
		voicelist = new ArrayList<MediafileBean>();
		tView = (TextView) findViewById(R.id.eventtypevalues);
		dbAdapter = new DbAdapter(this);
		dbAdapter.open();

		destText = (EditText) findViewById(R.id.descet);

		reportbtn = (Button) findViewById(R.id.report);
		reportbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks run in order: at least one photo, then a description or a voice clip,
				// then a chosen type; a fresh bean is built only when all of them pass.
				if ((piclist == null) || (piclist.size() == 0)) {
					Toast.makeText(WyblActivity.this, "先拍照再上报吧", Toast.LENGTH_SHORT)
							.show();
				}
				else {
					deststr = destText.getEditableText().toString();
					if ((deststr == null || deststr.length() == 0)&&(voicelist == null||voicelist.size()==0)) {
						// 提示需要说点什么
						Toast.makeText(WyblActivity.this, "录个音或者写个描述，便于查实问题",
								Toast.LENGTH_SHORT).show();
					} else {
						if(subtype == null || clickindex==-1){
							Toast.makeText(WyblActivity.this, "请选择问题类型", Toast.LENGTH_SHORT).show();
						}else{
							// 发送数据
							wBean = new WyblBean();
							sendData();
						}
						
					}

				}
				
			}
		});
	}

	// 上传数据
	private void sendData() {
		// isnull stays true only if no photo, voice, video, description or type is found.
		boolean isnull = true;
		String picstr = "";
		if (piclist != null) {
			for (String file : piclist) {
				// Each path is followed by ';', so a.jpg and b.jpg give "a.jpg;b.jpg;";
				// getFilelist splits this back apart in SendThread.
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
				// Lengths are joined in the same order as the paths, so the nth length belongs to
				// the nth voice file.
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
		if (deststr != null && deststr.length() > 0)
			isnull = false;

		if(subtype != null && !subtype.equals(""))
			isnull=false;
		wBean.setEventtype(subtype);
		
		
		if(!isnull){
			wBean.setDesc(destText.getEditableText().toString());
			wBean.setCoordx(SspApplication.getInstance().getM_Longitude());
			wBean.setCoordy(SspApplication.getInstance().getM_Latitude());
			// The id comes from Gongju.file_name(), the same call that names photo files; the
			// creation time is epoch milliseconds as text.
			wBean.setId(Gongju.file_name());
			wBean.setCreatedate(String.valueOf(System.currentTimeMillis()));
			
			// Sends at once when longitude is non-null and latitude is not empty; otherwise it
			// asks first, and "否" just closes the dialog with nothing sent.
			if(wBean.getCoordx()!=null && !wBean.getCoordy().equals("")){
				pd.show();
				SendThread td = new SendThread(wBean);
				td.start();
			}else{
				new AlertDialog.Builder(WyblActivity.this)
				.setTitle("提示")
				.setMessage("未获取到位置信息，是否要上报？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								pd.show();
								SendThread td = new SendThread(wBean);
								td.start();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).show();
			}
		
		}else{
			Toast.makeText(this, "说点什么再上报吧", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// 清理缓存数据
	private void clearChacheData() {
		// Resets every input so a screen that stays open starts a blank report: photo, voice and
		// video lists, description, type choice and the badge icons.
		wBean = null;
		piclist.clear();
		voicelist.clear();
		videolist.clear();
		destText.setText("");

		// Refreshes the grid from the now empty piclist and leaves delete mode.
		setAllChoose(false);
		voiceicon.setVisibility(View.GONE);
		videoicon.setVisibility(View.GONE);
		subtypeid="";
		tView.setText("");
		subtype ="";
		// -1 makes the report button demand a new type choice.
		clickindex=-1;
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate; the WyblData objects built in thhandler use this
		// adapter.
		dbAdapter.close();
		super.onDestroy();

	}

	// 将字符串转成path
	private ArrayList<String> getFilelist(String filepath) {
		ArrayList<String> files = new ArrayList<String>();

		// Empty input and the literal text "null" both give an empty list.
		if (filepath != null && !filepath.equals("")  && !filepath.equals("null")) {
			// split drops trailing empty strings, so "a.jpg;b.jpg;" yields two paths, not three.
			String[] filearray = filepath.split(";");
			if (filearray != null) {
				for (String string : filearray) {
					files.add(string);
				}
			}
		}

		return files;
	}

	private void initLinearLayout() {

		lyline = (LinearLayout) findViewById(R.id.luyinline);
		lyline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WyblActivity.this, LuyinActivity.class);
				Bundle blBundle = new Bundle();
				// 将语音问题集合传过去
				blBundle.putSerializable("voice", voicelist);
				// The current list is handed over under "voice" so the recorder can show and edit
				// it; the result comes back under a different key, "voicelist".
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUYIN);
			}
		});

		lxline = (LinearLayout) findViewById(R.id.lxline);
		lxline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WyblActivity.this, VideoActivity.class);
				Bundle blBundle = new Bundle();
				// 将视频集合传过去
				blBundle.putStringArrayList("video", videolist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUXIANG);
				
				
			}
		});
		
		voiceicon = (TextView) findViewById(R.id.voiceiconimg);
		videoicon = (TextView) findViewById(R.id.videoiconimg);
		
		eventline=(LinearLayout) findViewById(R.id.eventline);
		eventline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles the type popup, and each opening builds a new popup and list.
				if (popupwindow !=null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView(v);//显示PopupWindow
					popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
		    }
		});
		
	}

	public void initmPopupWindowView(View view) {
		 ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		 
		 // Rows are added in arrayname order so list positions line up with both arrayname and
		 // arrayid.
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
      
		PopWindow pop = new PopWindow(this, listitem);
		popupwindow  = pop.getPopupwindow();
		popListView = pop.getmListView();
		// Binds the "gongnengtv" key of each row to the R.id.gongnengtv view of popwindowitem.
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, listitem, R.layout.popwindowitem, 
				new String[] {"gongnengtv"}, 
				new int[] {R.id.gongnengtv});
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);
	}
	private OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		 @Override  
		  
		    public void onItemClick(AdapterView<?> parent, View view, int position,  
		      long id) {  
			 // Stores the position and the matching id and name; subtypeid is what SendThread
			 // sends, and subtype is what the report button and sendData test.
			 clickindex =position;
			 subtypeid = arrayid[position]; 
			 tView.setText(arrayname[position]);
			 subtype = arrayname[position];
	         if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} 
		 }
	};
	

	// 初始化及删除等相应操作
	private void initGridView() {
		gridView = (GridView) findViewById(R.id.gridview);
		zxAdapter = new ZxAdapter(this);

		piclist = new ArrayList<String>();
		videolist = new ArrayList<String>();

		// The adapter gets the same list object, so later adds and removes in piclist appear once
		// setAllChoose refreshes it.
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(false);
		gridView.setAdapter(zxAdapter);

		// A long press on the add-photo cell, marked by ZxAdapter.defaultImgID, is ignored and
		// returns false; a long press on any photo cell flips delete mode for the whole grid.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 调整全选或者不全选状态
				if (view.getId() != ZxAdapter.defaultImgID) {
					if (isallchoose) {
						setAllChoose(false);
						isallchoose = false;
					} else {
						setAllChoose(true);
						isallchoose = true;
					}
					return true;
				}

				return false;
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getId() == ZxAdapter.defaultImgID) {// 如果是添加图片，则调用照相
					// The camera starts only when SspApplication reports a storage card that is
					// present and not full.
					if (!SspApplication.getInstance().hadstoragecard) {
						Toast.makeText(WyblActivity.this, "存储卡不存在，无法拍照", Toast.LENGTH_LONG).show();
					} else if (SspApplication.getInstance().storageisfull) {
						Toast.makeText(WyblActivity.this, "存储卡已满，无法拍照", Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							String filename = Gongju.file_name() + ".jpg";// 文件名
							File_Cur = SspApplication.getInstance().File_Pic;// 存储路径
							//创建新文件
							
							picfile = File_Cur+File.separator+filename;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(File_Cur, filename);
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

							startActivityForResult(intent, TAKE_PICTURE);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(WyblActivity.this, "没有找到储存目录", Toast.LENGTH_LONG)
									.show();
						}

					}
				} else {// 否则，则需要长按后才有删除功能
						// 如果可以删除，则点击后删除
					if (isallchoose) {
						// 长度是1，则删除后退出长按
						if (piclist.size() == 1) {
							// Deleting the last photo also ends delete mode, so the grid returns
							// to normal with only the add cell.
							isallchoose = false;
						}
						// 删除文件
						String delfile = piclist.get(position);
						piclist.remove(position);
						deletefile(delfile);
						// 重新设置标志
						setAllChoose(isallchoose);
					}
				}
			}
		});
	}

	// 是否全选
	private void setAllChoose(boolean isallchoose) {
		// Sets the list again, rebuilds the cell views with or without delete marks, and redraws
		// the grid.
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(isallchoose);
		zxAdapter.notifyDataSetChanged();
	}

	private void deletefile(String filepath) {
		// 删除指定文件
		File flFile = new File(filepath);
		// Only an existing plain file is deleted; a missing path or a directory is left alone.
		if (!flFile.isDirectory() && flFile.exists())
			flFile.delete();

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				
				
				try {
					// 处理图片
					Bitmap bitmap = tupianchuli.scalePicture2(picfile, 640, 480);
					bitmap = tupianchuli.rotateBitmapByDegree(bitmap,tupianchuli.readPictureDegree(picfile));
					tupianchuli.printDate(bitmap);
					// 保存图片
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bitmap.compress(
							android.graphics.Bitmap.CompressFormat.JPEG, 80,
							bos);
					bos.flush();
					bos.close();
					
					if (null != bitmap) {
						bitmap.recycle();
					}
				} catch (Exception e) {
					// Any failure, such as the camera leaving no file, breaks out so the path is
					// never added; on success the path joins piclist, files over 20 KB get their
					// thumbnail later from BitmapWorkerTask, and the grid is rebuilt out of delete
					// mode.
					e.printStackTrace();
					// 照片缺失或处理失败，不加入上报列表
					break;
				}

				// 显示缩略图
				getThumbnail(picfile);

				// 将文件路径保存
				piclist.add(picfile);

				// 重新设置标志
				setAllChoose(false);

			}
			break;
		case LUYIN:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bdBundle = data.getBundleExtra("bundle");
				// The returned list replaces voicelist, and the badge shows its size, such as "3"
				// for three clips, or is hidden when the list is empty.
				voicelist = (ArrayList<MediafileBean>) bdBundle.getSerializable("voicelist");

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
				Bundle bdBundle = data.getBundleExtra("bundle");
				// The same happens for videos: the returned list replaces videolist and sets the
				// badge count.
				videolist = bdBundle.getStringArrayList("videolist");
				if (videolist != null && videolist.size() > 0) {
					videoicon.setVisibility(View.VISIBLE);
					videoicon.setText(videolist.size() + "");
				} else {
					videoicon.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	// 获取缩略图
	private Bitmap getThumbnail(String picpath) {
		Bitmap originalImage = null;
		if (picpath == null) {
			return null;
		} else {
			File file = new File(picpath);
			// 如果文件大于20k，则在异步线程中生成缩略图
			if (file.length() > 20 * 1024) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				task.execute(picpath);
			} else {
				originalImage = BitmapFactory.decodeFile(picpath);
			}
		}
		return originalImage;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key; a later one for the same path is not put.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	// 启动一个异步线程来解析缩略图
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String tag = "";

		@Override
		protected Bitmap doInBackground(String... params) {
			// tag is the file name after the last '/', so "/sd/pic/123.jpg" gives "123.jpg"; the
			// cache key stays the full path.
			tag = params[0].substring(params[0].lastIndexOf("/") + 1);

			Bitmap srcBitmap = BitmapFactory.decodeFile(params[0]);
			// The bitmap is cropped and scaled to 150 by 150 pixels, after which the full-size
			// decode is recycled.
			Bitmap originalImage = ThumbnailUtils.extractThumbnail(srcBitmap,
					150, 150);

			srcBitmap.recycle();

			// 把它加到缓存中
			if (originalImage != null) {
				addBitmapToMemoryCache(params[0], originalImage);
			}

			// 返回结果
			return originalImage;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// Runs on the main thread and sets the image only if a grid view still carries the
			// file-name tag.
			ImageView imageView = (ImageView) gridView.findViewWithTag(tag);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	// 发送成果线程
	private class SendThread extends Thread implements Runnable {

		/**
		 * Holds the bean given at start; subtypeid, though, is read from the activity field when
		 * run executes.
		 */
		private WyblBean wbBean;

		public SendThread(WyblBean wBean) {
			this.wbBean = wBean;
		}

		@Override
		public void run() {
			boolean sendsuccess = false;
			webservice webservice = new webservice(SspApplication.getInstance());
			// 发送所需数据
			String[] attrname = { "type", "content", "reportPhone",
					"coordinatex", "coordinatey","subtypeid"};
			String caltell="";
		
			if (SspApplication.getInstance().getLoginUser()!=null)
				caltell=SspApplication.getInstance().getLoginUser().getCallTel();
			// Values match attrname by position; type is always "06", and a null description or
			// coordinate is sent as empty text.
			String[] attrvalue = { "06", 
					wbBean.getDesc() == null ? "" : wbBean.getDesc(),
					caltell,
					wbBean.getCoordx() == null ? "" : wbBean.getCoordx(),
					wbBean.getCoordy() == null ? "" : wbBean.getCoordy(),
					subtypeid == null ? "" : subtypeid};
			
			//发送成果
			boolean sucess = webservice.callFromweb("sendMsg", attrname,
					attrvalue);
			if (sucess) {
				// 返回相应的成果id等
				String xml = webservice.getXmlString();

				xmlhelp xl = new xmlhelp();
				String resultcode = xl.resultcode(xml);
				// Only result code "1" counts as created; any other code, or a failed call, falls
				// through to STATE_ERROR below.
				if (resultcode != null && resultcode.equals("1")) {
					String eventid = xl.getEventid();
					wbBean.setScore(xl.getScore());
					wbBean.setMsgsrcid(eventid);
					// 插成果成功，则开始插入相应成果id和附件信息
					ArrayList<String> pics = getFilelist(wbBean
							.getPicpath());
					ArrayList<String> voices = getFilelist(wbBean
							.getVoicepath());
					// After the three path strings are split, photos are uploaded under kind "0",
					// voices under "1" and videos under "2"; an empty voice or video list counts
					// as sent without a call.
					ArrayList<String> vedios = getFilelist(wbBean
							.getVideopath());

					// 将相应的附件发送至服务器端
					SendFile sFile = new SendFile(SspApplication.getInstance());

					// 发送图片，且判断是否成功发送所有图片
					boolean isallpic = sFile.isSendSuccess(pics, eventid,
							"0");

					// 发送语音，且判断是否成功发送所有语音
					boolean isallvoice = voices.size() == 0 ? true : sFile
							.isSendSuccess(voices, eventid, "1");

					// 发送视频，且判断是否成功发送所有视频
					boolean isallvideo = vedios.size() == 0 ? true : sFile
							.isSendSuccess(vedios, eventid, "2");

					// All three uploads must succeed for STATE_FINISH; the bean, now holding the
					// score and the server event id, travels in the message too.
					if (isallpic && isallvoice && isallvideo) {
						sendsuccess = true;
						// 发送成功，把信息返回
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", STATE_FINISH);
						b.putSerializable("wyblbean", wbBean);
						msg.setData(b);
						thhandler.sendMessage(msg);
					} else {
						// 附件发送失败，删除服务器端的该事件
						attrname = new String[] { "eventid" };
						attrvalue = new String[] { eventid };
						webservice
								.callFromweb("DeleteFailEvent", attrname, attrvalue);
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", ATTATCH_ERROR);
						msg.setData(b);
						thhandler.sendMessage(msg);
						return;
					}
				}

			}
			// 没成功，就发消息，采用弹出对话框的形式，是否进行重发
			if (!sendsuccess) {
				// Reached with sendsuccess false when sendMsg failed or its result code was not
				// "1".
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}
	}

}
