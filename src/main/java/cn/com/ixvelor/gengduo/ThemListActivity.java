/*
 * Lists five background themes and lets the user pick one, keeping the choice in the "them"
 * SharedPreferences file. On creation, the saved style id picks which row is marked as current.
 * All five rows are built with the same images and titles, and only the marked flag differs.
 * Tapping a row's button re-marks the rows and refreshes the adapter. It then stores the chosen
 * style id, the row index and a changed flag, and shows a toast. The adapter reads the activity's
 * items list directly, so the list and the rows on screen stay in step.
 */
package cn.com.ixvelor.gengduo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;

public class ThemListActivity extends BaseActivity {
	private ImageButton imbMenu;
	private TextView txtTitle;
	private LinearLayout llBack;
	/**
	 * Holds "them_style" (a style resource id), "them_number" (the chosen row index) and
	 * "them_style_change" (set true on each pick).
	 */
	public SharedPreferences sPreferences;
	/**
	 * Read once in onCreate, and not updated when a new theme is picked.
	 */
	public int THEMEID;
	private ArrayList<Them_item> items=new ArrayList<Them_item>();
	
	/**
	 * Indexed by row: row i always shows bgsourceid[i], from 0 to 4.
	 */
	private int[] bgsourceid={R.drawable.mainbg,R.drawable.mainbg2,
	                          R.drawable.mainbg4,R.drawable.mainbg7,R.drawable.mainbg8};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		sPreferences = getSharedPreferences("them", MODE_PRIVATE);
		// With nothing saved, the default is titlebarstyle, so row 0 is marked on first run.
		THEMEID = sPreferences.getInt("them_style", R.style.titlebarstyle);
		initUI();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		txtTitle.setText("更换主题");
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		listView = (ListView) findViewById(R.id.main_listView);
		// getCount reads items as it is, so rows added below, after setAdapter, still appear when
		// the list lays out.
		menuListAdapter = new MenuListAdapter(this);
		listView.setAdapter(menuListAdapter);

		// getView inflates with this, so it has to be set before the list asks for its first row.
		inflater = LayoutInflater.from(this);
		
		// Each branch adds the same five rows in the same order, and only the one whose isshow is
		// true differs. A style id that matches no branch leaves items empty and the list blank.
		if(THEMEID==R.style.titlebarstyle){//蓝色仙境
			Them_item map=new Them_item();
			
			map.setIsshow(true);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(false);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(false);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(false);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(false);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}
        if(THEMEID==R.style.titlebarstyle1){//绿荫青青
        	Them_item map=new Them_item();
			
			map.setIsshow(false);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(true);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(false);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(false);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(false);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}
        
		// Under titlebarstyle2, every row gets isshow false, so no row is marked.
		if(THEMEID==R.style.titlebarstyle2){
			Them_item map=new Them_item();
			
			map.setIsshow(false);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(false);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(false);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(false);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(false);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}
		if(THEMEID==R.style.titlebarstyle3){
			Them_item map=new Them_item();
			
			map.setIsshow(false);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(false);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(true);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(false);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(false);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}   
		if(THEMEID==R.style.titlebarstyle6){
			Them_item map=new Them_item();
			
			map.setIsshow(false);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(false);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(false);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(true);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(false);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}     
		if(THEMEID==R.style.titlebarstyle7){
			Them_item map=new Them_item();
			
			map.setIsshow(false);
			map.setResourceid(bgsourceid[0]);
			map.setTitle("蓝色仙境");
			items.add(map);
			
			Them_item map1=new Them_item();
			map1.setIsshow(false);
			map1.setResourceid(bgsourceid[1]);
			map1.setTitle("绿荫青青");
			items.add(map1);
			
			Them_item map2=new Them_item();
			map2.setIsshow(false);
			map2.setResourceid(bgsourceid[2]);
			map2.setTitle("粉系花瓣");
			items.add(map2);
			
			Them_item map3=new Them_item();
			map3.setIsshow(false);
			map3.setResourceid(bgsourceid[3]);
			map3.setTitle("天然碧海");
			items.add(map3);
			
			Them_item map4=new Them_item();
			map4.setIsshow(true);
			map4.setResourceid(bgsourceid[4]);
			map4.setTitle("鲜花蓝天");
			items.add(map4);
		}        

	}
	private OnClickListener btnBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			// Called right after finish, so the closing animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}

	};

	private LayoutInflater inflater;
	private ProgressBar progressBar;
	private ListView listView;
	
	private MenuListAdapter menuListAdapter;
	
	/**
	 * clickitem is an adapter position. The rows are re-marked so exactly that index shows the
	 * focus background, and the matching style id is then saved.
	 */
	public void showornotFocus(int clickitem){
		// Every edit() here is its own synchronous commit, so one tap writes to the file three
		// times. The changed flag is set even when the same row is tapped again.
		sPreferences.edit()
		.putBoolean("them_style_change",true)
		.commit();
		for (int j = 0; j < items.size(); j++) {
			if (j == clickitem) {
				Them_item item=items.get(j);
				item.setIsshow(true);
			}else{
				Them_item item=items.get(j);
				item.setIsshow(false);
			}
		}
		menuListAdapter.notifyDataSetChanged();
		// Row to style: 0 gives titlebarstyle, 1 titlebarstyle1, 2 titlebarstyle3, 3
		// titlebarstyle6 and 4 titlebarstyle7. For example, tapping row 2 saves titlebarstyle3,
		// and on the next launch that id makes initUI mark row 2 again. An index above 4 saves no
		// style.
		if(clickitem==0){
			sPreferences.edit()
			.putInt("them_style",R.style.titlebarstyle)
			.commit();
		}else if(clickitem==1){
			sPreferences.edit()
			.putInt("them_style",R.style.titlebarstyle1)
			.commit();
		}else if(clickitem==2){
			sPreferences.edit()
			.putInt("them_style",R.style.titlebarstyle3)
			.commit();
		}else if(clickitem==3){
			sPreferences.edit()
			.putInt("them_style",R.style.titlebarstyle6)
			.commit();
		}else if(clickitem==4){
			sPreferences.edit()
			.putInt("them_style",R.style.titlebarstyle7)
			.commit();
		}
		
		
		// Stores the raw row index, even for an index that saved no style above.
		sPreferences.edit()
		.putInt("them_number",clickitem)
		.commit();
		
		Toast.makeText(ThemListActivity.this, "已更换新主题",Toast.LENGTH_LONG).show();
		
	}

	/**
	 * Holds the activity only so its button callbacks can call showornotFocus. The data comes from
	 * the outer items list.
	 */
	private class MenuListAdapter extends BaseAdapter {
		private ThemListActivity themListActivity;

		public MenuListAdapter(ThemListActivity themListActivity) {
			this.themListActivity = themListActivity;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * getItem and getItemId return fixed values. getView reads items by position and does not
		 * use them.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view's tag, so findViewById runs only
			// once for each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.them_itembg, null);
				holder.imgMenu = (ImageView) convertView
						.findViewById(R.id.img_menu);
				holder.btnFocus = (Button) convertView
						.findViewById(R.id.btn_focus);
				holder.them_title=(TextView)convertView.findViewById(R.id.them_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Them_item item = items.get(position);
			holder.imgMenu.setImageResource(item.getResourceid());
			holder.them_title.setText(item.getTitle());
			// The focus button's background is the only mark for the current theme: addfocus when
			// chosen, cacelfocus otherwise.
			if (item.isIsshow()) {
				holder.btnFocus
						.setBackgroundResource(R.drawable.addfocus);
			} else {
				holder.btnFocus
						.setBackgroundResource(R.drawable.cacelfocus);
			}
			// Copied into a final local so the listener keeps this row's position, even after the
			// view is recycled for another row.
			final int index=position;
			holder.btnFocus
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							themListActivity.showornotFocus(index);
						}


					});
			return convertView;
		}
	}


	static class ViewHolder {
		ImageView imgMenu;
		TextView them_title;
		Button btnFocus;
	}
    
	/**
	 * One theme row: a drawable resource id, a title, and whether it is the chosen theme.
	 */
	static class Them_item{
		private int resourceid;
		private boolean isshow;
		private String title;
		
		public int getResourceid() {
			return resourceid;
		}
		public void setResourceid(int resourceid) {
			this.resourceid = resourceid;
		}
		public boolean isIsshow() {
			return isshow;
		}
		public void setIsshow(boolean isshow) {
			this.isshow = isshow;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		
	}
}
