/*
 * Shows one notice in detail. It reads the notice id and type from the starting intent, fetches
 * the notice on a background thread through a web service call, parses the returned JSON with Gson
 * and reports a load state to a main-thread Handler. On success, setData fills the title, time,
 * paragraphs and source, then starts a second thread that fetches the media list and downloads the
 * image entries into images. When that thread reports at least one bitmap, setMedia builds one
 * pager page and one indicator dot per bitmap, and onPageSelected keeps the dots in step with the
 * pager. The threads hand results over through the shared fields detailData, images and loadState,
 * plus a Bundle key load_state.
 */
package cn.com.ixvelor.news.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.news.data.Ssp_nnmedia;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private NewsDetailActivity context = this;
	private String dataId;
	/**
	 * Overwritten in initUI by the intent's type extra; if that extra is absent it becomes null,
	 * which selects the cgdt title.
	 */
	protected String type = "cgdt";
	private SharedPreferences isPicSp;
	private boolean isPic;

	/**
	 * Written by both worker threads just before each posts its message. 1001 and 10103 are data
	 * results, 10111 and 10112 are media results.
	 */
	private int loadState;
	private Ssp_newsnotes detailData;
	private LinearLayout llContent;
	private TextView txtNNTitle;
	private TextView txtNNTime;
	private TextView txtNNSrc;
	private Thread dataThread;
	private Thread mediaThread;

	private ViewPager mediaPager;
	private MediaPagerAdapter mediaAdapter;
	protected List<View> medias;
	private ImageView[] dots;
	private FrameLayout mediaFrameLayout;
	/**
	 * Appended on the media thread and read on the main thread only after the 10112 message
	 * arrives.
	 */
	private List<Bitmap> images = new ArrayList<Bitmap>();

	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar refreshProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口加载
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_detail_view);
		// 设置窗口标题布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		isPicSp = getSharedPreferences("ispic", Context.MODE_PRIVATE);
		// Must run before beginLoadData, which needs dataId and refreshProgressBar set here.
		initUI();
		beginLoadData();
	}

	/**
	 * 初始化组件
	 * 
	 */
	private void initUI() {
		dataId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// 设置标题
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		// Constant-first equals keeps a null type from throwing.
		if ("bmgg".equals(type)) {
			txtTitle.setText(R.string.bmgg_title);
		} else {
			txtTitle.setText(R.string.cgdt_title);
		}
		// 设置标题栏按钮
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(ImageButton.GONE);// 保存按钮设置为隐藏

		txtNNTitle = (TextView) findViewById(R.id.main_detail_title);
		txtNNTime = (TextView) findViewById(R.id.main_detail_time);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		txtNNSrc = (TextView) findViewById(R.id.main_detail_src);
		mediaFrameLayout = (FrameLayout) findViewById(R.id.main_detail_media_frame);
	}

	/**
	 * 开始加载数据
	 * 
	 */
	private void beginLoadData() {
		// Shown here and hidden only by the media results 10111 or 10112. On a 10103 result the
		// activity finishes instead.
		refreshProgressBar.setVisibility(ProgressBar.VISIBLE);
		// An earlier thread is dropped from the field and interrupted; runnableData itself never
		// checks the interrupt flag.
		if (dataThread != null) {
			Thread t = dataThread;
			dataThread = null;
			t.interrupt();
		}
		dataThread = new Thread(runnableData);
		dataThread.start();
	}

	/**
	 * 开始加载媒体
	 * 
	 */
	private void beginLoadMedia() {
		if (mediaThread != null) {
			Thread t = mediaThread;
			mediaThread = null;
			t.interrupt();
		}
		mediaThread = new Thread(runnableMedia);
		mediaThread.start();
	}

	/**
	 * 数据加载子线程
	 */
	private Runnable runnableData = new Runnable() {
		public void run() {
			webservice ws = new webservice(context);
			try {
				// Method name, parameter names and parameter values are passed as parallel arrays
				// matched by index.
				boolean flag = ws.callFromweb("getNewsnotesBean",
						new String[] { "id" }, new String[] { dataId });
				if (flag) {
					// 取数据成功
					String xmlStr = ws.getXmlString();
					Gson gson = new Gson();
					detailData = gson.fromJson(xmlStr, Ssp_newsnotes.class);
					// Gson returns null for a null or empty JSON string, so an empty reply counts
					// as a failure like a false flag.
					if (detailData == null) {
						// 更新失败
						loadState = 10103;
					} else {
						loadState = 1001;
					}
				} else {
					// 取数据失败
					loadState = 10103;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				loadState = 10103;
			}
			// 发送消息
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("load_state", loadState);
			msg.setData(b);
			handler.sendMessage(msg);
			// 线程结束
		}
	};

	/**
	 * 媒体加载子线程
	 */
	private Runnable runnableMedia = new Runnable() {
		public void run() {
			webservice ws = new webservice(context);
			// Set as the default before the call, so a failed call, bad JSON, an empty list or
			// zero downloaded images all report 10111, which only hides the progress bar.
			loadState = 10111;
			try {
				boolean flag = ws.callFromweb("getNnmedias",
						new String[] { "nnId" }, new String[] { dataId });
				if (flag) {
					// 取数据成功
					String xmlStr = ws.getXmlString();
					Gson gson = new Gson();
					List<Ssp_nnmedia> mediaList = gson.fromJson(xmlStr,
							new TypeToken<List<Ssp_nnmedia>>() {
							}.getType());
					if (mediaList != null && mediaList.size() > 0) {
						Bitmap bp = null;
						for (Ssp_nnmedia nnMedia : mediaList) {
							// Entries of any other media type are skipped without a download.
							if ("jpg".equalsIgnoreCase(nnMedia.getMediatype())
									|| "jpeg".equalsIgnoreCase(nnMedia
											.getMediatype())
									|| "png".equalsIgnoreCase(nnMedia
											.getMediatype())
									|| "bmp".equalsIgnoreCase(nnMedia
											.getMediatype())
									|| "gif".equalsIgnoreCase(nnMedia
											.getMediatype())) {
								String serverPath = getResources()
										.getString(
												R.string.sspwebservice_serverpath);
								// Full URL is the server path resource followed directly by
								// mediapath.
								bp = Gongju.getBitmapFromServer(serverPath
										+ nnMedia.getMediapath());
								// The first failed download ends the loop but keeps what was
								// already fetched. For example, with three images and the second
								// failing, images holds one bitmap and the state becomes 10112.
								if (bp == null) {
									// 下载失败
									break;
								} else {
									images.add(bp);
								}
							}
						}
						if (images.size() > 0) {
							// 至少下载到一张图片
							loadState = 10112;
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// 发送消息
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("load_state", loadState);
			msg.setData(b);
			handler.sendMessage(msg);
			// 线程结束
		}
	};

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * Runs on the main thread. 1001 and 10103 come from the data thread; 10111 and 10112 come from
	 * the media thread. 10110 is never sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getInt yields 0 when the key is missing, and no case matches 0.
			int lState = msg.getData().getInt("load_state");
			switch (lState) {
			// ################################数据加载情况
			case 1001:
				// 有数据
				setData();
				break;
			case 10103:
				// 没有数据
				Toast.makeText(context, "\u6570\u636e\u52a0\u8f7d\u9519\u8bef",
						Toast.LENGTH_SHORT).show();
				// Closing on failure means setData never runs with a null detailData.
				finish();
				break;
			// ################################媒体加载情况
			case 10111:
				refreshProgressBar.setVisibility(ProgressBar.GONE);
				break;
			case 10110:
				refreshProgressBar.setVisibility(ProgressBar.GONE);
				break;
			case 10112:
				refreshProgressBar.setVisibility(ProgressBar.GONE);
				setMedia();
				break;
			}
		}
	};

	/**
	 * 数据写入组件
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void setData() {
		// 开始加载媒体
		beginLoadMedia();
		// 设置标题
		txtNNTitle.setText(detailData.getTitle());
		// 设置时间信息
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createtime is treated as milliseconds since the epoch, as Date(long) expects.
		String time = sdf.format(new Date(detailData.getCreatetime()));
		txtNNTime.setText("发布时间： " + time);
		// 设置信息内容
		String[] conts = detailData.getNote().split("\r\n");
		// Each CRLF-separated segment of the note becomes its own TextView with 20 px top padding.
		// Text broken only by bare newlines stays in one view.
		for (String cont : conts) {
			TextView txt = new TextView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txt.setLayoutParams(params);
			txt.setPadding(0, 20, 0, 0);
			txt.setGravity(Gravity.LEFT);
			txt.setTextColor(Color.BLACK);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txt.setText(cont);
			llContent.addView(txt);
		}
		// 设置信息来源
		String src = detailData.getSrc();
		// A null or empty source shows a fallback label instead.
		if (src == null || "".equals(src)) {
			src = "未知";
		}
		txtNNSrc.setText("(来源 : " + src + ")");
	}

	/**
	 * 媒体写入
	 */
	private void setMedia() {
		// 第一步 媒体轮流显示组
		medias = new ArrayList<View>();
		for (Bitmap image : images) {
			LayoutInflater lif = LayoutInflater.from(context);
			View mdV = lif.inflate(R.layout.news_detail_media_item_view, null);
			ImageView image1 = (ImageView) mdV
					.findViewById(R.id.media_imageview);
			// 得到存放是否加载图片的配置信息
			isPic = isPicSp.getBoolean("ispic", true);
			if (isPic == true) {
				// 显示图片
				image1.setVisibility(View.VISIBLE);
				mediaFrameLayout.setVisibility(View.VISIBLE);
			} else {
				image1.setVisibility(View.GONE);
				mediaFrameLayout.setVisibility(View.GONE);
			}
			Drawable drawable1 = new BitmapDrawable(image);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			image1.setBackgroundDrawable(drawable1);
			medias.add(mdV);
		}
		// 播放图片
		mediaPager = (ViewPager) findViewById(R.id.main_detail_viewpagerLayout);
		mediaAdapter = new MediaPagerAdapter(context);
		mediaPager.setAdapter(mediaAdapter);
		mediaPager.setOnPageChangeListener(this);
		mediaPager.setCurrentItem(0);
		// 第二步 媒体轮流显示下标组
		LinearLayout ll = (LinearLayout) findViewById(R.id.dot_image_group);
		// With one image the dot row is hidden, yet its single dot is still created below.
		if (medias.size() == 1) {
			ll.setVisibility(View.GONE);
		}
		// One dot per page, each 12 by 12 px with a 10 px left margin. Only dot 0 starts selected,
		// matching setCurrentItem(0).
		dots = new ImageView[medias.size()];
		for (int i = 0; i < medias.size(); i++) {
			dots[i] = new ImageView(context);
			if (i == 0) {
				dots[i].setImageResource(R.drawable.dot_image_selected);
			} else {
				dots[i].setImageResource(R.drawable.dot_image_normal);
			}
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					12, 12);
			margin.setMargins(10, 0, 0, 0);
			ll.addView(dots[i], margin);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Marks dots[position] selected and resets every other dot. For example, position 2 of 4
		// leaves dots 0, 1 and 3 normal.
		for (int i = 0; i < medias.size(); i++) {
			dots[position].setImageResource(R.drawable.dot_image_selected);
			if (position != i) {
				dots[i].setImageResource(R.drawable.dot_image_normal);
			}
		}
	}

}
