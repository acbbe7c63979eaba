/*
 * Shows the cloud search results stored in Constants as a sorted list. onCreate copies each
 * CloudPoiInfo field by field into a MyCloudPoint, sorts the copies with SortComparator and hands
 * them to MyListAdapter along with the user's position and the map type taken from the launching
 * intent. The list is built only in onCreate, and the title bar back area only closes the screen.
 */
package cn.com.ixvelor.lbs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.baidumap.MyCloudPoint;
import cn.com.ixvelor.baidumap.MyListAdapter;
import cn.com.ixvelor.baidumap.SortComparator;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Constants;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Lbs_SearchlistActivity extends BaseActivity{
	
	private ListAdapter mAdapter;
	private MyListAdapter mAdapter2;
    private double mLatitude;		// 我的位置
    private double mLongitude;		// 我的位置
    private TextView mTitle;
    private ListView mLbsLv;
    private LinearLayout llBack;
    // 地图类型
    private BMapType mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be applied after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lbs_searchlist);		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// Missing extras fall back to 0, so a caller that omits them passes a position of 0,0 to
		// the adapter.
		mLatitude=getIntent().getDoubleExtra("latitude",0);
		mLongitude=getIntent().getDoubleExtra("longitude",0);
		
		mType= (BMapType) getIntent().getSerializableExtra("BMapType");
		mLbsLv=(ListView) findViewById(R.id.lbsLv);
		
		mTitle=(TextView)findViewById(R.id.set_titleTextView);
		llBack=(LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(btnBackClickListener);
		mTitle.setText("地图列表");
		// With no stored result the screen keeps its title but shows an empty list, because no
		// adapter is set.
		if(Constants.getResult()==null)
		{
			return;
		}
		if(Constants.getResult()!= null)
		  {
			  ArrayList<MyCloudPoint> mPoints=new ArrayList<MyCloudPoint>();
			  for(int i=0;i<Constants.getResult().size();i++)
			  {
				  MyCloudPoint mPoint=new MyCloudPoint();
				  // An entry whose copy throws is logged and left out, so the shown list can be
				  // shorter than the stored result.
				  try {
					  CloudPoiInfo cPoiInfo=Constants.getResult().get(i);
					  mPoint.address=cPoiInfo.address;
					  mPoint.city=cPoiInfo.city;
					  mPoint.distance=cPoiInfo.distance;
					  mPoint.district=cPoiInfo.district;
					  mPoint.extras=cPoiInfo.extras;
					  mPoint.geotableId=cPoiInfo.geotableId;
					  mPoint.latitude=cPoiInfo.latitude;
					  mPoint.longitude=cPoiInfo.longitude;
					  mPoint.province=cPoiInfo.province;
					  mPoint.tags=cPoiInfo.tags;
					  mPoint.title=cPoiInfo.title;
					  mPoint.uid=cPoiInfo.uid;
					  mPoint.weight=cPoiInfo.weight;
					  mPoints.add(mPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			  }
			Comparator comp = new SortComparator();  
			Collections.sort(mPoints, comp);  
			mAdapter2=new MyListAdapter(mPoints, this, mLatitude, mLongitude, mType);
			mLbsLv.setAdapter(mAdapter2);
			mLbsLv.setDividerHeight(10);
		  }
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Lbs_SearchlistActivity.this.finish();
        }
    };
}
