/*
 * Lets the user pick an office, either by typing a name or by tapping one of three category
 * labels. A typed name is sent to the getPartments web service on a GetPartment worker thread,
 * which parses the JSON into the list field and posts a state code to mHandler; the handler
 * rebuilds allPoiInfos on the main thread and refreshes the JgfbAdapter sharing that list. Tapping
 * a row stores that entry through Constants.setResult and finishes with RESULT_OK. A location
 * client keeps locData current, and cloud nearby-search pages are appended to the same list.
 */
package cn.com.ixvelor.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.lbs.bean.Ssp_Partment;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookForJG extends Activity implements View.OnClickListener,CloudListener{
	
	private static final GeoPoint GEO_LANXI  = new GeoPoint(29214040, 119467129);
	
	private Button findbtn;
	private EditText findet;
	private TextView alltv,parttv,windowstv;
	
	private ListView partListView;
	private LinearLayout findlistline;
	private Intent itIntent;
	private List<Ssp_Partment> list;

	private static int GET_OK=0;
	private static int GET_ERROR=1;
	private static int GET_NODATA=2;
	
	/**
	 * Page of the cloud nearby search to request next; it is advanced after each non-empty page
	 * and reset to 0 once a short page ends the run.
	 */
	private int pageindex=0;
	/**
	 * Search radius, read from the radius_jgfb string resource in onCreate; a non-integer value
	 * there makes parseInt throw.
	 */
	private static int radius;
	private JgfbAdapter jgfbAdapter;
	
	
	//百度坐标
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;
	boolean isGetcity=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SspApplication app = (SspApplication)this.getApplication();
        // The map manager lives on the application object, so it is created and initialised only
        // once and later screens reuse it.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init(new SspApplication.MyGeneralListener());
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lookforjg);
		radius=Integer.parseInt(getString(R.string.radius_jgfb));
		CloudManager.getInstance().init(this);		
		itIntent=this.getIntent();
		findbtn=(Button)findViewById(R.id.keybtn);
		findbtn.setOnClickListener(findClickListener);
		findet=(EditText) findViewById(R.id.keytext);
		alltv=(TextView) findViewById(R.id.alltext);
		alltv.setOnClickListener(this);
		parttv=(TextView) findViewById(R.id.parttext);
		parttv.setOnClickListener(this);
		windowstv=(TextView) findViewById(R.id.wintext);
		windowstv.setOnClickListener(this);
		
		partListView=(ListView) findViewById(R.id.partmentlist);		
		// allPoiInfos is declared further down, but field initialisers run at construction, before
		// onCreate, so the adapter receives the live, non-null list.
		jgfbAdapter=new JgfbAdapter(this, allPoiInfos);
		partListView.setAdapter(jgfbAdapter);
		partListView.setOnItemClickListener(itemclick);
		findlistline=(LinearLayout) findViewById(R.id.findlistline);
		
		// 定位初始化
        mLocClient = new LocationClient(this);
        locData = new LocationData();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
	}

	private List<CloudPoiInfo> allPoiInfos=new ArrayList<CloudPoiInfo>();
	private AdapterView.OnItemClickListener itemclick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CloudPoiInfo cPoiInfo=allPoiInfos.get(position);
			List<CloudPoiInfo> poInfos = new ArrayList<CloudPoiInfo>();
			poInfos.add(cPoiInfo);
			Constants.setResult(poInfos);
			// The caller gets the chosen entry from Constants rather than from the intent.
			setResult(RESULT_OK, itIntent);
			finish();
		}
	};
	private View.OnClickListener findClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String tString=findet.getText().toString();
			// Empty input and the literal text "null" are rejected with a toast instead of
			// starting a query.
			if(tString!=null && !tString.equals("") && !tString.equals("null")){
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				GetPartment gPartment=new GetPartment(tString);
				gPartment.start();
			}else {
				Toast.makeText(LookForJG.this, "先输入查询条件吧", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Each label returns a fixed search keyword in the "find" extra; the all label returns an
		// empty string.
		if (v == alltv) {
			itIntent.putExtra("find", "");
			setResult(RESULT_OK, itIntent);
			finish();
		} else if (v == parttv) {
			itIntent.putExtra("find", "办事处");
			setResult(RESULT_OK, itIntent);
			finish();
		} else if (v == windowstv) {
			itIntent.putExtra("find", "服务中心");
			setResult(RESULT_OK, itIntent);
			finish();
		} 
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; it reads the
	 * list field that GetPartment fills before sending the message.
	 */
	private Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int state = data.getInt("state");
				if(state == GET_OK){
					// allPoiInfos is cleared and refilled in place because the adapter holds that
					// same list object; each office becomes a CloudPoiInfo whose extras map
					// carries the hotline under "C_HOTLINE", the key JgfbAdapter reads.
					if(list != null){
						allPoiInfos.clear();
						for (int i = 0; i < list.size(); i++) {
							CloudPoiInfo poiInfo=new CloudPoiInfo();
							Map<String, Object> map = new HashMap<String, Object>();
							Ssp_Partment spPartment = list.get(i);
							poiInfo.address=spPartment.getLocation();
							map.put("C_HOTLINE", spPartment.getHotline());
							poiInfo.extras=map;
							poiInfo.latitude=spPartment.getLat();
							poiInfo.longitude=spPartment.getLog();
							poiInfo.title=spPartment.getPartname();
							allPoiInfos.add(poiInfo);
						}
					}
					// When list is null the old entries are not cleared, so the area is shown with
					// whatever it held before.
					findlistline.setVisibility(View.VISIBLE);
					jgfbAdapter.notifyDataSetChanged();
				}else if(state == GET_ERROR){
					findlistline.setVisibility(View.GONE);
					Toast.makeText(LookForJG.this, "机构搜索失败", Toast.LENGTH_SHORT).show();
				}else if(state == GET_NODATA){
					findlistline.setVisibility(View.GONE);
					Toast.makeText(LookForJG.this, "没有搜索到相应机构", Toast.LENGTH_SHORT).show();
				}
			};
	};
	private class GetPartment extends Thread implements Runnable{

		private String mpartName;
		public GetPartment(String partment) {
			this.mpartName = partment;
		}
		@Override
		public void run() {
			Message msg=mHandler.obtainMessage();
			Bundle blBundle=new Bundle();
			webservice webservice = new webservice(LookForJG.this);
			// Sends the typed text as the partname_like parameter; a failed call and an "error"
			// reply both map to GET_ERROR, "nodata" maps to GET_NODATA, and any other reply is
			// parsed as a JSON array of Ssp_Partment.
			boolean isSuccess = webservice.callFromweb(
					"getPartments", new String[]{"partname_like"}, new String[]{mpartName});
			if(isSuccess){
				String result=webservice.getXmlString();
				if(result.equals("nodata")){
					blBundle.putInt("state", GET_NODATA);
				}else if (result.equals("error")) {
					blBundle.putInt("state", GET_ERROR);
				}else {
					blBundle.putInt("state", GET_OK);
					Type streamType = new TypeToken<List<Ssp_Partment>>() {}.getType();
					// list is assigned before sendMessage below, so the handler sees the parsed
					// value when it handles GET_OK.
					list = new Gson().fromJson(result, streamType);
				}
			}else {
				blBundle.putInt("state", GET_ERROR);
			}
			msg.setData(blBundle);
			mHandler.sendMessage(msg);
		}
		
	}
	private Runnable nearbySearchRunnable=new Runnable() {
		
		@Override
		public void run() {
			NearbySearchInfo info = new NearbySearchInfo();
			 info.ak="YOUR_BAIDU_AK";
			 info.geoTableId=64490;
			// The location string puts longitude first, then latitude, taken from the latest fix
			// in locData.
			info.location = locData.longitude + "," + locData.latitude;
			info.radius = radius;
			info.pageIndex=pageindex;
			// Page size 50 matches the threshold in onGetSearchResult that decides whether another
			// page is fetched.
			info.pageSize=50;
			CloudManager.getInstance().nearbySearch(info);
		}
	};
	
	/**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            // When the strlat resource is non-empty, the fixed coordinates from strlat and strlog
            // replace the device fix, while accuracy and direction still come from the device.
            String lat=getString(R.string.strlat);
            String log=getString(R.string.strlog);
            if(lat!=null && !lat.equals("")){
            	locData.latitude=Double.parseDouble(lat);
   			 	locData.longitude=Double.parseDouble(log);
            }
            locData.accuracy = location.getRadius();
            locData.direction = location.getDerect();         
        }

		public void onReceivePoi(BDLocation arg0) {
			
		}
    }

	@Override
	public void onGetDetailSearchResult(DetailSearchResult arg0, int arg1) {
		
	}

	@Override
	public void onGetSearchResult(CloudSearchResult result, int arg1) {
		if(result!=null && result.poiList!=null && result.poiList.size()>0){
			// Pages are appended, not cleared, so results build up across pages: a page of 50
			// raises pageindex from 0 to 1 and starts another search thread, and a following page
			// of 12 resets pageindex to 0 and shows the list.
			allPoiInfos.addAll(result.poiList);
			pageindex++;
			// a full page means more results may follow, so fetch the next page
			if(result.poiList.size()>=50){
				Thread td=new Thread(nearbySearchRunnable);
				td.start();
			}else {
				pageindex=0;
				if(allPoiInfos.size()>0 ){
					findlistline.setVisibility(View.VISIBLE);
					jgfbAdapter.notifyDataSetChanged();
				}
			}
		}else {
			// This also runs when a later page comes back empty, so the list area is hidden even
			// though earlier pages were appended.
			findlistline.setVisibility(View.GONE);
			Toast.makeText(this, "没有符合条件的机构", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates started in onCreate so no fix is delivered to myListener
		// after the activity is gone.
		mLocClient.unRegisterLocationListener(myListener);  
		mLocClient.stop();
		super.onDestroy();
	}

}
