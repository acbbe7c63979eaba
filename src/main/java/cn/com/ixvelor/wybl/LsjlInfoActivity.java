/*
 * Shows the details of one report. It loads the stored row from t_blinfo by the id in the intent's
 * "bundle" extra. It then adds the status fields passed in that same bundle. The database is
 * opened and closed within onCreate.
 */
package cn.com.ixvelor.wybl;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Gongju;

//一条上报信息的详情：本地记录，加上列表传来的状态
public class LsjlInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lsjlinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText("上报详情");
		findViewById(R.id.lefttitlebar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bl = getIntent().getBundleExtra("bundle");
		DbAdapter dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		Cursor cr = dbAdapter.getDiary("t_blinfo", null, "id", bl.getString("id"));
		// With no matching row the local fields keep their layout text, and only the status lines
		// below are filled. An empty or null event type is shown as 其他.
		if (cr.getCount() > 0) {
			String type = cr.getString(cr.getColumnIndex("eventtype"));
			show(R.id.lefttext, "上报时间：", Gongju.longtoString(cr.getString(cr.getColumnIndex("createdate"))));
			show(R.id.title, "问题类型：", type == null || type.equals("") ? "其他" : type);
			show(R.id.desc, "问题描述：", cr.getString(cr.getColumnIndex("desc")));
			show(R.id.picfile, "附件：", "图片" + count(cr.getString(cr.getColumnIndex("picpath")))
					+ "张，录音" + count(cr.getString(cr.getColumnIndex("voicepath")))
					+ "段，录像" + count(cr.getString(cr.getColumnIndex("videopath"))) + "段");
		}
		cr.close();
		dbAdapter.close();
		show(R.id.righttext, "处理状态：", bl.getString("state"));
		show(R.id.fqtype, "废弃类型：", bl.getString("fqtype"));
		show(R.id.fqreason, "废弃原因：", bl.getString("fqreason"));
		// 未同步过状态时列表传来的是文字 "null"
		String msgresult = bl.getString("msgresult");
		show(R.id.msgresult, "处理结果：", "null".equals(msgresult) ? "" : msgresult);
	}

	private void show(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + (value == null ? "" : value));
	}

	// 以 ";" 连接的路径个数
	private int count(String paths) {
		int n = 0;
		// Empty pieces are skipped, so null or "" counts 0 and ";a.jpg;b.jpg" counts 2.
		for (String path : (paths == null ? "" : paths).split(";")) {
			if (path.length() > 0) {
				n++;
			}
		}
		return n;
	}
}
