/*
 * Shows the subdivisions of one law book as a list and opens a detail screen for the one tapped.
 * onCreate reads the LawListBean passed under "lawlistbean". initUI titles the bar with that
 * bean's large-category name and gives the same bean to PolicyLawsAdapter. The item listener looks
 * up the tapped subdivision in that bean by list position. The bean is the only data source, since
 * beginLoadData does nothing.
 */
package cn.com.ixvelor.zcfg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.zcfg.bean.LawListBean;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;

public class PolicyLawsActivity extends BaseActivity {

	protected ImageButton imbCancleFocus;
	protected ProgressBar refreshProgressBar;
	private PolicyLawsActivity context = this;
	private LinearLayout llBack;
	private TextView txtTitle;
	private Intent intent;
	protected ListView listView;
	private LawListBean llbBean;
	private PolicyLawsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title to be requested before setContentView, and the
		// titlebar layout is set only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.policylaws_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// 获取传过来的bundle
		intent = this.getIntent();
		// The launching intent must carry extras with this key; PolicyLawsBook stores the bean
		// with putExtras under the same name.
		llbBean = (LawListBean) intent.getExtras().getSerializable(
				"lawlistbean");

		// initUI reads the title and builds the adapter from llbBean, so the bean must be loaded
		// first.
		initUI();

		beginLoadData();
	}

	// 定义titlebar上面的返回按钮的响应事件
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 初始化界面控件
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		// Nothing is loaded here, so the spinner and the title-bar button stay hidden.
		refreshProgressBar.setVisibility(View.GONE);
		txtTitle.setText(llbBean.getLawsLarge().getName());
		imbCancleFocus.setVisibility(View.GONE);
		llBack.setOnClickListener(btnBackClickListener);
		listView = (ListView) findViewById(R.id.main_listView);
		adapter = new PolicyLawsAdapter(context, llbBean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClickListener);
	}

	private void beginLoadData() {
	}

	// 获取listview每个条目根据position的事件监听
	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 根据position获取用户点击的subdivision
			Ssp_LawsSubdivision subdivision = llbBean.getLawsSubdivisions()
					.get(position);
			// Position is used directly as the subdivision index because the adapter draws one row
			// per entry of that same list. The detail screen gets the subdivision inside a nested
			// Bundle under "bundle", not as a top-level extra.
			Intent itIntent = new Intent(PolicyLawsActivity.this,
					PolicyLawsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("subdivision", subdivision);
			itIntent.putExtra("bundle", bundle);
			startActivity(itIntent);
		}
	};
}
