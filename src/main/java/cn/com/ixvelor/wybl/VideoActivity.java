/*
 * Records videos with the system camera app and keeps their paths in the list the caller passed as
 * "video". Each click picks a fresh target file and asks the camera to write there. The path is
 * added only when the camera returns RESULT_OK. showList redraws the names and resets the activity
 * result after every change, so leaving by any route returns the current list.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;

import java.io.File;
import java.util.ArrayList;

//录像：由相机录入 File_Video，列表经 "bundle"/"videolist" 带回问题上报
public class VideoActivity extends BaseActivity {
	private static final int TAKE_VIDEO = 1;
	private ArrayList<String> videolist;
	private ListView videoListView;
	private String videofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.video);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText("录像");
		findViewById(R.id.lefttitlebar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		videolist = getIntent().getBundleExtra("bundle").getStringArrayList("video");
		videoListView = (ListView) findViewById(R.id.videofile);
		findViewById(R.id.record_video).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is kept in a field because onActivityResult gets no path back. Each
				// click overwrites it, so only the most recently requested file can be added.
				videofile = SspApplication.getInstance().File_Video + File.separator + Gongju.file_name() + ".mp4";
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videofile)));
				startActivityForResult(intent, TAKE_VIDEO);
			}
		});
		showList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_VIDEO && resultCode == RESULT_OK) {
			// A cancelled or failed capture adds nothing and leaves the earlier result in place.
			videolist.add(videofile);
			showList();
		}
	}

	// 显示录像列表，并把当前列表作为返回结果（标题栏返回和返回键都带回）
	private void showList() {
		ArrayList<String> names = new ArrayList<String>();
		for (String path : videolist) {
			names.add(new File(path).getName());
		}
		videoListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("videolist", videolist);
		setResult(RESULT_OK, new Intent().putExtra("bundle", bundle));
	}
}
