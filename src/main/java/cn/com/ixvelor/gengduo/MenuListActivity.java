/*
 * Shows the home-menu entries as a list in which each row's button switches that entry between
 * shown and hidden, keeping the choice in the "main_menu_is_show" preferences. onCreate sets up
 * the custom title and views, then beginLoadData runs initGridData on a worker thread to build
 * gridData from MainAcitivity.text, MainAcitivity.drawname and the stored flags. The worker posts
 * state 1001 to handler, which runs on the main thread and either closes the screen when nothing
 * was loaded or attaches MenuListAdapter. A row's button calls showornotFocus, which writes the
 * flipped flag, updates the GridInfo and redraws the list.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.ResourcImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页菜单设置
 * 
 */
@SuppressLint("HandlerLeak")
public class MenuListActivity extends BaseActivity {
	private MenuListActivity context = MenuListActivity.this;
	private ListView listView;
	private TextView txtTitle;// 标题
	private LinearLayout llBack;// 返回
	private ImageButton imbMenu;// 保存
	private MenuListAdapter adapter;// listview适配器
	private ProgressBar progressBar; // 提交、加载进度条
	private Thread localThread;// 加载线程
	/**
	 * Filled by initGridData on the worker thread and read by the adapter by position; each
	 * GridInfo holds the entry's text, drawable name and shown flag.
	 */
	private List<GridInfo> gridData = new ArrayList<GridInfo>();
	private LayoutInflater inflater;// 布局加载器
	private ResourcImageUtil resourcImageUtil;
	/**
	 * One flag per MainAcitivity.text entry, rebuilt on each load and used only to seed the
	 * GridInfo items.
	 */
	private boolean[] isShow;// 集合菜单是否显示标志

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		resourcImageUtil = new ResourcImageUtil(MenuListActivity.this);
		initUI();
		beginLoadData();

	}

	private void initUI() {
		txtTitle = (TextView) this.findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) this.findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.setting_menu_title);
		llBack.setOnClickListener(btnBackClickListener);
		// The save button stays hidden because each toggle is written as soon as it is tapped.
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) this
				.findViewById(R.id.refresh_title_progressbar);
		listView = (ListView) this.findViewById(R.id.main_listView);
		// The adapter's getView inflates rows with this, so initUI has to run before the adapter
		// is created.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 开始加载
	 */
	private void beginLoadData() {
		// Stays visible until handler receives the worker's message.
		progressBar.setVisibility(View.VISIBLE);
		// beginLoadData is only called from onCreate, so localThread is null on that call.
		if (localThread != null) {
			Thread myThread = localThread;
			localThread = null;
			myThread.interrupt();
		}
		localThread = new Thread(runnable);
		localThread.start();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			initGridData();
			// The result goes through handler so that the list and the toast are touched on the
			// main thread.
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("load_state", 1001);
			message.setData(bundle);
			handler.sendMessage(message);
		}

	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// Only 1001 is handled; any other value just hides the progress bar.
			switch (msg.getData().getInt("load_state")) {
			case 1001:// 加载完成
				// With nothing to offer, the screen closes with the same slide animation as the
				// back button.
				if (gridData == null || gridData.size() == 0) {
					Toast.makeText(context, "暂无更多功能可供添加",
							Toast.LENGTH_LONG).show();

					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					
				} else {
					adapter = new MenuListAdapter(MenuListActivity.this);
					listView.setAdapter(adapter);
				}
				break;
			}
		};
	};

	/**
	 * 数据初始化
	 */
	private void initGridData() {
		// Cleared first so that loading again does not append duplicate rows.
		gridData.clear();
		SharedPreferences sp = getSharedPreferences("main_menu_is_show",
				MODE_PRIVATE);
		isShow = new boolean[MainAcitivity.text.length];
		for (int i = 0; i < MainAcitivity.text.length; i++) {
			// A missing key defaults to true, so an entry never toggled counts as shown; for
			// example, no stored value for text[2] gives isShow[2] = true and the row gets the
			// addfocus background.
			isShow[i] = sp.getBoolean("main_menu_number:"
					+ MainAcitivity.text[i], true);
			// The last entry is never offered as a row, so gridData holds text.length - 1 items;
			// with the six entries of MainAcitivity.text the first five appear.
			if (i != isShow.length - 1) {
				GridInfo gInfo = new GridInfo();
				gInfo.setText(MainAcitivity.text[i]);
				gInfo.setDrawsrcname(MainAcitivity.drawname[i]);
				gInfo.setIsshow(isShow[i]);
				gridData.add(gInfo);
			}
		}

	}

	/**
	 * getItem and getItemId return fixed placeholders; rows are read straight from gridData by
	 * position.
	 */
	private class MenuListAdapter extends BaseAdapter {
		private MenuListActivity menuListActivity;

		public MenuListAdapter(MenuListActivity context) {
			this.menuListActivity = context;
		}

		public int getCount() {
			return gridData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated and its children cached in a ViewHolder
			// tag only when no view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.menulist_item_view,
						null);
				holder.imgMenu = (ImageView) convertView
						.findViewById(R.id.img_menu);
				holder.txtMenu = (TextView) convertView
						.findViewById(R.id.txt_menu);
				holder.btnFocus = (Button) convertView
						.findViewById(R.id.btn_focus);
				holder.txtFocus = (TextView) convertView
						.findViewById(R.id.txt_focus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GridInfo item = gridData.get(position);
			holder.imgMenu.setImageResource(resourcImageUtil
					.getResource(item.getDrawsrcname()));
			holder.txtMenu.setText(item.getText());
			if (item.isIsshow()) {
				holder.btnFocus.setBackgroundResource(R.drawable.addfocus);
			} else {
				holder.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
			}
			// The listener is set again on every bind, so a recycled row toggles the item at its
			// current position rather than the one it first showed.
			holder.btnFocus.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					menuListActivity.showornotFocus(gridData.get(position));

				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView imgMenu;
		TextView txtMenu;
		Button btnFocus;
		TextView txtFocus;
	}

	/**
	 * 设置集合菜单是否显示
	 */
	private void showornotFocus(GridInfo item) {
		// A null item is ignored and nothing is written.
		if (item != null) {
			SharedPreferences sp = getSharedPreferences("main_menu_is_show",
					MODE_PRIVATE);
			// Every toggle also sets "main_menu_issort" to true in the same preferences, and each
			// commit writes synchronously.
			sp.edit().putBoolean("main_menu_issort", true).commit();
			// Each block compares the item's text with one fixed entry of MainAcitivity.text and
			// flips both the stored key and the item's flag; for example, a shown item matching
			// text[1] gets "main_menu_number:" + text[1] stored as false and redraws with
			// cacelfocus.
			if (item.getText().equals(MainAcitivity.text[0])) {
				if (item.isIsshow() == true) {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[0], false)
							.commit();
					item.setIsshow(false);
				} else {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[0], true)
							.commit();
					item.setIsshow(true);
				}
			}
			if (item.getText().equals(MainAcitivity.text[1])) {
				if (item.isIsshow() == true) {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[1], false)
							.commit();
					item.setIsshow(false);
				} else {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[1], true)
							.commit();
					item.setIsshow(true);
				}
			}
			if (item.getText().equals(MainAcitivity.text[2])) {
				if (item.isIsshow() == true) {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[2], false)
							.commit();
					item.setIsshow(false);
				} else {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[2], true)
							.commit();
					item.setIsshow(true);
				}
			}
			if (item.getText().equals(MainAcitivity.text[3])) {
				if (item.isIsshow() == true) {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[3], false)
							.commit();
					item.setIsshow(false);

				} else {
					sp.edit().putBoolean(
							"main_menu_number:" + MainAcitivity.text[3], true)
							.commit();
					item.setIsshow(true);
				}

			} else {
				// This check sits in the else of the text[3] check, so it runs for any item whose
				// text is not text[3]; an item matching none of text[0] to text[4] is only
				// redrawn.
				if (item.getText().equals(MainAcitivity.text[4])) {
					if (item.isIsshow() == true) {
						sp.edit().putBoolean(
								"main_menu_number:" + MainAcitivity.text[4],
								false).commit();
						item.setIsshow(false);
					} else {
						sp.edit().putBoolean(
								"main_menu_number:" + MainAcitivity.text[4],
								true).commit();
						item.setIsshow(true);
					}

				}

			}
			// adapter is set before any row exists, so it is non-null whenever a row's button can
			// be tapped.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 返回按钮动作
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		// The title-bar back area behaves like the hardware back key in onKeyDown.
		public void onClick(View v) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	/**
	 * Back is consumed here to finish with the slide animation; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
