/*
 * Shows one early warning, chosen by the "id" intent extra, with its text, source, image gallery
 * and map points. onCreate builds the views and runs runnableData on a new thread, which fetches
 * the warning and posts a "load_state" int to handler; on 1001 the handler calls setData. setData
 * starts runnableMedia, which downloads the images while the text is being filled in, and its
 * 10112 result makes setMedia build the ViewPager and its dots. Each worker writes the shared
 * loadState field, plus detailData or images, before posting, and the handler applies each result
 * on the thread that created it.
 */
package cn.com.ixvelor.yjxx.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.yjxx.data.Ewmedia;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class EarlyWarningDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Alias for this, used as the Context inside the anonymous listeners, runnables and handler.
	 */
	private EarlyWarningDetailActivity context = this;

	private TextView txtTitle;

	private LinearLayout llBack;

	private ImageButton imbMenu;

	private ProgressBar refreshProgressBar;

	private TextView txtEWTitle;

	private TextView txtEWTime;

	private TextView txtEWSrc;

	private LinearLayout llContent;

	private FrameLayout mediaFrameLayout;

	private MediaPagerAdapter mediaAdapter;

	private int loadState;

	/** 预警图片集合 */
	protected List<View> medias;

	private ImageView[] dots;

	private ViewPager mediaPager;

	/**
	 * Each thread field holds only the most recently started worker; starting a new one interrupts
	 * the old one and drops the reference to it.
	 */
	private Thread dataThread;

	private Thread mediaThread;

	private String dataId;

	private List<Bitmap> images = new ArrayList<Bitmap>();

	private Ssp_earlywarning detailData;

	/**
	 * Filled by decodeStr from the warning's coordinates and passed to the map screen. It stays
	 * empty if the warning has no coordinates or its data has not arrived yet.
	 */
	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens OverlayEw with the current points, stored as a Serializable under "geopoints" in a
	 * Bundle that is passed as the "bundle" extra.
	 */
	private View.OnClickListener btnMapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent itIntent = new Intent(EarlyWarningDetailActivity.this, OverlayEw.class);
			Bundle bl = new Bundle();
			bl.putSerializable("geopoints", points);
			itIntent.putExtra("bundle", bl);
			startActivity(itIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_detail_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		initUI();
		beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		txtTitle.setText(R.string.yjxx_title);
		llBack.setOnClickListener(btnBackClickListener);

		imbMenu.setVisibility(View.VISIBLE);
		imbMenu.setImageResource(R.drawable.mapbtnbg);
		imbMenu.setOnClickListener(btnMapClickListener);

		txtEWTitle = (TextView) findViewById(R.id.main_detail_title);
		txtEWTime = (TextView) findViewById(R.id.main_detail_time);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		txtEWSrc = (TextView) findViewById(R.id.main_detail_src);
		mediaFrameLayout = (FrameLayout) findViewById(R.id.main_detail_media_frame);

		// The id read here is sent to both the detail and the media services; if the extra is
		// missing, dataId is null.
		dataId = getIntent().getStringExtra("id");
	}

	private void beginLoadData() {
		refreshProgressBar.setVisibility(View.VISIBLE);
		if (dataThread != null) {
			Thread temp = dataThread;
			dataThread = null;
			temp.interrupt();
		}
		dataThread = new Thread(runnableData);
		dataThread.start();
	}

	/**
	 * Runs on the handler's thread once detailData is parsed. The media download starts first, so
	 * it proceeds while the text views are added.
	 */
	private void setData() {
		beginLoadMedia();
		txtEWTitle.setText(detailData.getTitle());
		txtEWTime.setText("发布时间：" + Gongju.getDateTimeByLong(detailData.getCreatetime()));
		// Each CRLF-separated line of the note gets its own black 18sp TextView with 20 px top
		// padding, so "a\r\nb" yields two paragraphs.
		String[] notes = detailData.getNote().split("\r\n");
		if (detailData.getCoordinates() != null) {
			decodeStr(detailData.getCoordinates());
		}
		for (String note : notes) {
			TextView tv = new TextView(context);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(param);
			tv.setPadding(0, 20, 0, 0);
			tv.setGravity(Gravity.LEFT);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText(note);
			llContent.addView(tv);
		}

		String src = detailData.getSrc();
		// A null or empty source is shown as 未知.
		txtEWSrc.setText("(来源 : " + (src == null || "".equals(src) ? "未知" : src) + ")");
	}

	/**
	 * Drops the first and last character of the whole string and of each ";"-separated entry, then
	 * reads the part before the comma as longitude and the part after it as latitude. For example
	 * "[(1.5,2.5);(3,)]" gives (log 1.5, lat 2.5) and (log 3, lat 0), because an empty or "null"
	 * part counts as 0. points is cleared first, so repeated calls replace the old points instead
	 * of adding to them.
	 */
	private void decodeStr(String coordinates) {
		points.clear();

		if (coordinates.length() > 0) {
			String[] coor = coordinates.substring(1, coordinates.length() - 1).split(";");
			if (coor != null) {
				for (int i = 0; i < coor.length; i++) {
					GeoPoint gpPoint = new GeoPoint();
					String cs = coor[i].substring(1, coor[i].length() - 1);
					// The -1 limit keeps a trailing empty part, so "3," still has an index 1 and
					// yields an empty y. Each entry must contain a comma for index 1 to exist.
					String coorx = cs.split(",", -1)[0];
					String coory = cs.split(",", -1)[1];
					if (coorx == null || coorx.equals("") || coorx.equals("null")) {
						coorx = "0";
					}
					if (coory == null || coory.equals("") || coory.equals("null")) {
						coory = "0";
					}
					gpPoint.setLat(Double.parseDouble(coory));
					gpPoint.setLog(Double.parseDouble(coorx));
					points.add(gpPoint);
				}
			}
		}
	}

	private void beginLoadMedia() {
		if (mediaThread != null) {
			Thread temp = mediaThread;
			mediaThread = null;
			temp.interrupt();
		}
		mediaThread = new Thread(runnableMedia);
		mediaThread.start();
	}

	/**
	 * Called only for a 10112 result, so images holds at least one bitmap. Each bitmap becomes an
	 * inflated page with the bitmap as the background of its image view, and each page gets a
	 * 12x12 px dot with a 10 px left margin, the first marked as selected.
	 */
	private void setMedia() {

		medias = new ArrayList<View>();
		for (Bitmap pic : images) {
			View v = LayoutInflater.from(context).inflate(R.layout.news_detail_media_item_view, null);
			ImageView img1 = (ImageView) v.findViewById(R.id.media_imageview);
			Drawable d = new BitmapDrawable(pic);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			img1.setBackgroundDrawable(d);
			medias.add(v);
		}
		mediaFrameLayout.setVisibility(View.VISIBLE);
		mediaPager = (ViewPager) findViewById(R.id.main_detail_viewpagerLayout);
		mediaAdapter = new MediaPagerAdapter(context);
		// 设置Adapter
		mediaPager.setAdapter(mediaAdapter);
		// 设置监听，主要是设置点点的背景
		mediaPager.setOnPageChangeListener(context);
		// 设置ViewPager的默认项
		mediaPager.setCurrentItem(0);
		LinearLayout ll = (LinearLayout) findViewById(R.id.dot_image_group);
		// With a single image the dot row is hidden, although its one dot is still created and
		// added.
		if (medias.size() == 1) {
			ll.setVisibility(View.GONE);
		}

		dots = new ImageView[medias.size()];

		// 循环取得小点图片
		for (int i = 0; i < medias.size(); i++) {
			dots[i] = new ImageView(context);
			if (i == 0) {
				// 默认选中第一张图片
				dots[i].setImageResource(R.drawable.dot_image_selected);
			} else {
				dots[i].setImageResource(R.drawable.dot_image_normal);
			}

			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(12, 12);
			margin.setMargins(10, 0, 0, 0);
			ll.addView(dots[i], margin);
		}
	}

	/**
	 * loadState starts at 10103, so a failed call, a null parse or a JsonSyntaxException all reach
	 * the handler as 10103, which shows an error toast and closes the screen.
	 */
	private Runnable runnableData = new Runnable() {
		@Override
		public void run() {
			// 初始化返回结果
			loadState = 10103;

			// 请求获取预警详情
			webservice callWebservice = new webservice(context);
			try {
				boolean flag = callWebservice.callFromweb("getEarlywarningBean", new String[] { "id" },
						new String[] { dataId });
				if (flag) {
					// 解析返回值
					String xmlContent = callWebservice.getXmlString();
					Gson gs = new Gson();
					detailData = gs.fromJson(xmlContent, Ssp_earlywarning.class);

					if (detailData != null) {
						loadState = 1001;
					}
				}
			} catch (JsonSyntaxException e2) {
				e2.printStackTrace();
			}

			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("load_state", loadState);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Posts 10112 if at least one image was downloaded and 10111 otherwise. Only media typed jpg,
	 * jpeg, png, bmp or gif, ignoring case, are fetched, from the server-path string resource
	 * joined with the media's path.
	 */
	private Runnable runnableMedia = new Runnable() {
		@Override
		public void run() {
			webservice callWebservice = new webservice(context);
			loadState = 10111;
			try {
				boolean flag = callWebservice.callFromweb("getEwMedia", new String[] { "nnId" },
						new String[] { dataId });
				if (flag) {
					// 解析返回值
					String xmlContent = callWebservice.getXmlString();
					Gson gson = new Gson();
					Type type_detail_media = new TypeToken<List<Ewmedia>>() {
					}.getType();
					List<Ewmedia> listData = gson.fromJson(xmlContent, type_detail_media);
					if (listData != null && listData.size() > 0) {
						for (Ewmedia fsmedia : listData) {
							if ("jpg".equalsIgnoreCase(fsmedia.getMediatype())
									|| "jpeg".equalsIgnoreCase(fsmedia.getMediatype())
									|| "png".equalsIgnoreCase(fsmedia.getMediatype())
									|| "bmp".equalsIgnoreCase(fsmedia.getMediatype())
									|| "gif".equalsIgnoreCase(fsmedia.getMediatype())) {
								String spath = getResources().getString(R.string.sspwebservice_serverpath);
								Bitmap pic = Gongju.getBitmapFromServer(spath + fsmedia.getPath());
								if (pic != null) {
									images.add(pic);
								} else {
									// The first failed download ends the loop but keeps the images
									// already fetched; with 3 images where the second fails, only
									// the first is shown.
									break;
								}
							}
						}
						if (images.size() > 0) {
							loadState = 10112;
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("load_state", loadState);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Hides the progress bar for every result. 10103 closes the activity, 1001 fills in the text,
	 * 10112 builds the gallery, and 10110 and 10111 do nothing further.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshProgressBar.setVisibility(View.GONE);
			Bundle data = msg.getData();
			int state = data.getInt("load_state");
			switch (state) {
			case 10103:
				Toast.makeText(context, "数据加载错误", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 10110:
			case 10111:
				refreshProgressBar.setVisibility(View.GONE);
				break;
			case 10112:
				refreshProgressBar.setVisibility(View.GONE);
				setMedia();
				break;
			case 1001:
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Marks the dot of the selected page arg0 and resets every other dot to the normal image.
	 */
	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < medias.size(); i++) {
			dots[arg0].setImageResource(R.drawable.dot_image_selected);
			if (arg0 != i) {
				dots[i].setImageResource(R.drawable.dot_image_normal);
			}
		}
	}

}
