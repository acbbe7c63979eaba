/*
 * On creation the application records itself as a static singleton, initialises the Baidu map
 * manager, starts GPS updates and checks the storage card, showing a toast for each problem it
 * finds. The location listener keeps the latest coordinates as strings for the getters, and the
 * map listener's permission callback sets m_bKeyRight. The login user and car-number list are only
 * held here.
 */
package cn.com.ixvelor.appcontext;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixvelor.tools.SdcardInfo;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.ArrayList;
import java.util.List;

public class SspApplication extends Application {

	private static SspApplication mInstance = null;

	/**
	 * Starts true; MyGeneralListener sets it false on a non-zero permission error and true on
	 * zero.
	 */
	public boolean m_bKeyRight = true;
	public static BMapManager mBMapManager = null;

	private LocationManager locationManager=null;
	private String m_Latitude;
	private String m_Longitude;
	public static boolean hadstoragecard=false;
	/**
	 * Only re-read from SdcardInfo when a card exists, so with no card it keeps its default true
	 * and only the no-card toast is shown.
	 */
	public static boolean storageisfull=true;
	public String File_Pic="";
	public String File_Video="";
	public String File_Voice="";
	public String File_Down="";
	
	public int Poiscope1=500;
	public int Poiscope2=1000;
	public int Poiscope3=2000;
	
	
	private Reportuser loginUser;
	
	public String getM_Latitude(){
	return m_Latitude;	
	}
	
	public String getM_Longitude(){
		
		return m_Longitude;
	}

	/**
	 * Returns the held list itself, so changes by callers change the application's list.
	 */
	public List<String> getListCarNo() {
		return listCarNo;
	}
	public void setListCarNo(List<String> listCarNo) {
		this.listCarNo = listCarNo;
	}
	public List<String> listCarNo=new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the init calls below, because their toasts reach the context through
		// getInstance(), which returns null until this is set.
		mInstance = this;
		initEngineManager(this);
		
		initGpsManage(this);
		
		checkSdcardInfo();
		
	}
	
	private void checkSdcardInfo(){
		SdcardInfo sd=new SdcardInfo();
		File_Pic=sd.File_Pic;
		File_Video=sd.File_Video;
		File_Voice=sd.File_Voice;
		File_Down=sd.File_Download;
		hadstoragecard=sd.isExistSDcard();
		if(hadstoragecard){
			storageisfull=sd.Sdcardisfull();
			
		}
		   if(!hadstoragecard){
			   
				Toast.makeText(getInstance().getApplicationContext(), "没有存储卡是无法随手拍的！", Toast.LENGTH_LONG).show();
		   }else{
			   if(storageisfull){
					Toast.makeText(getInstance().getApplicationContext(), "存储卡所剩空间不足，请及时清理！", Toast.LENGTH_LONG).show();
		            }
		   }
	}
	
	public boolean isopenGps(){
		 return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private void initGpsManage(Context context){

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
	   // With GPS off only a warning is shown and no updates are requested, so the coordinate
	   // getters return null.
	   if(!isopenGps()){

			Toast.makeText(getInstance().getApplicationContext(), "GPS未打开会影响上报问题的定位信息!", Toast.LENGTH_LONG).show();
			}else{
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置精度
				criteria.setAltitudeRequired(false);// 设置是否需要获取海拔信息
				criteria.setBearingRequired(false);// 设置是否需要方位信息
				criteria.setCostAllowed(true);// 设置是否允许付费
				criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置电池消耗
				
				String provider = locationManager.getBestProvider(criteria, true); // 获取最佳位置提供器，强制使用GPS
				// Whatever the criteria select, updates are always requested from the gps
				// provider.
				if (!provider.equalsIgnoreCase("gps")) {
					provider = "gps";
				}
				// Requests a fix at most every 1000 ms with no minimum distance, delivered to
				// locationListener.
				locationManager.requestLocationUpdates(provider, 1000, 0,
						locationListener);
			}
       
	}
	
	 private final LocationListener locationListener = new LocationListener() {
		 //当位置改变时触发
	        @Override
	        public void onLocationChanged(Location location) {
	            if (location != null) {
	            	m_Latitude=String.valueOf(location.getLatitude());
	            	m_Longitude=String.valueOf(location.getLongitude());
	            }
	        }

	        @Override
	        public void onProviderDisabled(String provider) {
	        	Log.i("SuperMap_city", "GPS_CLOSE");  
	        	// After a disable the getters return empty strings, while before any fix they
	        	// return null.
	        	m_Latitude="";
	        	m_Longitude="";
	        }

	        @Override
	        public void onProviderEnabled(String provider) {
	            Log.i("SuperMap_city", "GPS_OPEN");  
	        }

	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras) {
	        

	        }
	    };

	 
	 
	public void initEngineManager(Context context) {
		// The manager is static and created only once per process, but init runs again on every
		// call to this method.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init( new MyGeneralListener())) {
			Toast.makeText(getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static SspApplication getInstance() {
		return mInstance;
	}
	
	public Reportuser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(Reportuser loginUser) {
		this.loginUser = loginUser;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(SspApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(SspApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onGetPermissionState(int iError) {
			// Zero means the key was accepted; any other code is shown in a toast and marks the
			// key as wrong.
			if (iError != 0) {
				Toast.makeText(
						SspApplication.getInstance().getApplicationContext(),
						"请输入正确的授权Key,并检查您的网络连接是否正常！error: "
								+ iError, Toast.LENGTH_LONG).show();
				SspApplication.getInstance().m_bKeyRight = false;
			} else {
				SspApplication.getInstance().m_bKeyRight = true;
				Toast.makeText(SspApplication.getInstance()
						.getApplicationContext(), "key认证成功", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
