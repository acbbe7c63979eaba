/*
 * Records voice notes with MediaRecorder as AMR files and adds them, with their lengths, to the
 * list the caller passed as "voice". One button calls startRecord or stopRecord depending on
 * whether a recorder exists, so a non-null recorder means a recording is running. After every
 * change, showList redraws the list and also sets the activity result. Whichever way the screen
 * closes, the caller gets the current list.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.wybl.bean.MediafileBean;

import java.io.File;
import java.util.ArrayList;

//录音：录下的语音存入 File_Voice，列表经 "bundle"/"voicelist" 带回问题上报
public class LuyinActivity extends BaseActivity {
	private ArrayList<MediafileBean> voicelist;
	private ListView voiceListView;
	private Button recordbtn;
	private MediaRecorder recorder;
	private String voicefile;
	private long starttime;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.voice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText("录音");
		findViewById(R.id.lefttitlebar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		voicelist = (ArrayList<MediafileBean>) getIntent().getBundleExtra("bundle").getSerializable("voice");
		voiceListView = (ListView) findViewById(R.id.revoicefile);
		recordbtn = (Button) findViewById(R.id.recordvoice);
		recordbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		showList();
	}

	private void startRecord() {
		// The path is only remembered here. It joins the list once stopRecord succeeds.
		voicefile = SspApplication.getInstance().File_Voice + File.separator + Gongju.file_name() + ".amr";
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start. On any failure the recorder is released and set back to null, so the next
			// click starts over.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicefile);
			recorder.prepare();
			recorder.start();
			starttime = System.currentTimeMillis();
			recordbtn.setText("停止录音");
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
			// The length is rounded to the nearest second, with a floor of 1. 2400 ms gives 2,
			// 2600 ms gives 3, and 300 ms gives 1.
			long seconds = Math.max(1, (System.currentTimeMillis() - starttime + 500) / 1000);
			voicelist.add(new MediafileBean(voicefile, String.valueOf(seconds)));
		} catch (RuntimeException e) {
			// 录音太短时 stop 会失败，文件无用
			new File(voicefile).delete();
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
		}
		// Released on both paths so the button goes back to its start state and the next click
		// records again.
		recorder.release();
		recorder = null;
		recordbtn.setText("开始录音");
		showList();
	}

	// 显示录音列表，并把当前列表作为返回结果（标题栏返回和返回键都带回）
	private void showList() {
		ArrayList<String> names = new ArrayList<String>();
		for (MediafileBean mBean : voicelist) {
			names.add(new File(mBean.getPath()).getName() + "  " + mBean.getFilelength() + "秒");
		}
		voiceListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		Bundle bundle = new Bundle();
		bundle.putSerializable("voicelist", voicelist);
		setResult(RESULT_OK, new Intent().putExtra("bundle", bundle));
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen mid-recording frees the microphone. That recording is never stopped
		// or added to the list.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
