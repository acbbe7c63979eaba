/*
 * Shows full-screen the image file whose path arrives as "picpath" in the intent's "bundle" extra,
 * and closes when the image is tapped.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

/**
 * <b>项目名：</b>ssp<br/>
 * <b>包名：</b>cn.com.ixvelor.wybl<br/>
 * <b>文件名：</b>previewpic<br/>
 * <br/>
 */
public class previewpic extends BaseActivity implements View.OnClickListener {
	private ImageView preView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags and the no-title feature are applied before setContentView, where
		// Android requires window features to be set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previewpic);
		
		Intent it = getIntent();
		Bundle bundle = it.getBundleExtra("bundle");
		String picpath = bundle.getString("picpath");
		// decodeFile returns null for a missing or undecodable file, and the view then shows
		// nothing.
		Bitmap bm = BitmapFactory.decodeFile(picpath);
		preView = (ImageView) findViewById(R.id.prepic);
		preView.setImageBitmap(bm);
		
		preView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the image registers this listener, so a tap on it closes the screen.
		if(view == preView){
			this.finish();
		}
		
	}

}
