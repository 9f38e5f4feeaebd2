/*
 * Serves as the shared base for the app's activities. It registers each activity with
 * WDApplication from onCreate to onDestroy, sets up a progress dialog, and reports Umeng session
 * resume and pause. When a subclass sets mIsGPS, every onStart requests a Baidu location.
 * myListener turns the first fix into a WDPosition, stores it on the application, passes it to
 * locationListener, then stops the client. The custom-title helpers fill the title_zone bar, and
 * the register methods show and wire its left, right and centre views.
 */
package cn.meldatro.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldatro.model.ShareContent;
import cn.meldatro.model.WDPosition;
import cn.meldatro.wed.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	/**
	 * Callback for code that wants each position after it has been stored on the application.
	 */
	public interface OnLocationListener {
		public void onLocationChangedLister(WDPosition position);
	}
	protected WDApplication mApplication;
	protected ProgressDialog _progress;
	public OnLocationListener locationListener;
	/**
	 * Last position built by myListener; each fix replaces it with a new object.
	 */
	WDPosition mPosition;
	protected final String WD_MAIN = "android.intent.action.MAIN";
	protected final String WD_ADD_ALBUMS = "android.intent.action.AddAlbum";
	protected final String WD_LOGIN="android.intent.action.Login";
	protected ImageView rightView = null;
	protected ImageView leftView = null;
	protected TextView mainView = null;
	protected IWXAPI api; 
	/**
	 * Must be set true before onStart runs, for example in a subclass's onCreate, or no location
	 * is requested.
	 */
	protected Boolean mIsGPS=false;
	Tencent mTencent;
	public LocationClient mLocationClient = null;
	@Override
	protected void onStart() {
		if(mIsGPS){
			// A new client is made on each start; mApplication is already set because onCreate
			// runs before onStart.
			mLocationClient = mApplication.createBDMapClient();
			 //声明LocationClient类
			mLocationClient.registerLocationListener( myListener );    //注册监听函数
			mLocationClient.start();
			mLocationClient.requestLocation();			
		}

		super.onStart();
	}
	
	public void setOnLocationChangedListener(OnLocationListener listener) {
		this.locationListener = listener;
	}

	@Override
	protected void onDestroy() {
		
		// The client may already be stopped, because myListener stops it after the first fix.
		if (mLocationClient != null && mLocationClient.isStarted()){
           mLocationClient.stop();
		} else {
            Log.d("LocSDK3", "locClient is null or not started");
        }		    
		
		// Pairs with addActivity in onCreate, so the application's activity list drops this
		// instance.
		mApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses and BaseFragement read mApplication, so super.onCreate must run before they
		// use it.
		mApplication = (WDApplication)getApplication();
		_progress = new ProgressDialog(this);
		_progress.setIndeterminate(true);
		_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		mApplication.addActivity(this);
	}
	/**
	 * Builds the default share text with source 1; subclasses may override it.
	 */
	protected ShareContent GetShareContent(){
		ShareContent sc=new ShareContent();
		sc.setFrom(1);
		sc.setContent("分享互动培训的应用！");
		return sc;
	}

	/**
	 * Must run before api is used; until then api is null.
	 */
	protected void regToWX(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result returns early without stopping the client, so the client may deliver
            // again.
            if ( location == null )
                return;
            mPosition=new WDPosition();
            mPosition.setLat(location.getLatitude());
            mPosition.setLon(location.getLongitude());
            // Only network fixes store an address here; every other type stores an empty string.
            if(location.getLocType()==BDLocation.TypeNetWorkLocation){
            	mPosition.setAddress(location.getAddrStr());
            }
            else{
            	mPosition.setAddress("");
            }
            mApplication.setCurrentPosition(mPosition);
            if(null!=locationListener)
            {
           	 locationListener.onLocationChangedLister(mPosition);
            }

            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
            } 
           
            // Stopping here ends updates after this fix until the next onStart starts a new
            // client.
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        }
		};	


	
	/**
	 * Calling this with custTitle true requires that the window has requested FEATURE_CUSTOM_TITLE. A
	 * null title does nothing.
	 */
	protected void setCustomerTitle(String title,boolean custTitle){
		if(title==null)
			return;
		if(custTitle==true){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_zone);
			String temp=title;
			// Example: a 12-character title keeps its first 10 characters plus "...", 13
			// characters in all.
			if(title.length()>10){
				temp=title.substring(0, 10)+"...";
			}
			// These views exist only once the custom title layout is set, so the other title
			// methods do nothing until this branch has run.
			mainView=(TextView)findViewById(R.id.MainView);
			mainView.setText(temp);
			leftView=(ImageView)findViewById(R.id.LeftView);
			rightView=(ImageView)findViewById(R.id.RightView);
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.GONE);
		}		
	}
	
	public void setCustomerTitle(String title){
		// Acts only after the two-argument form has set up the title bar; title must be non-null
		// here.
		if(mainView!=null){
			String temp=title;
			if(title.length()>10){
				temp=title.substring(0, 10)+"...";
			}
			mainView=(TextView)findViewById(R.id.MainView);
			mainView.setText(temp);
		}		
	}
	
	/**
	 * Each call replaces the listener and the icon; a null rightView, before the custom title
	 * exists, makes this a no-op.
	 */
	public void registRightViewListener(View.OnClickListener listener,int resID){
		if(rightView!=null){
			rightView.setOnClickListener(listener);
			rightView.setImageResource(resID);
			rightView.setVisibility(View.VISIBLE);
		}
	}
	public void registMainViewListener(View.OnClickListener listener,int resID){
		if(mainView!=null){
		// A null listener removes both the click handler and the right-side icon; resID is then
		// ignored.
		if(listener==null){
			mainView.setOnClickListener(null);
			mainView.setCompoundDrawables(null, null, null, null);
			return;
		}
		mainView.setOnClickListener(listener);
		Resources res=getResources();
		// setCompoundDrawables uses the bounds already on the drawable, so they are set first.
		Drawable d=res.getDrawable(resID);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		mainView.setCompoundDrawables(null, null, d, null);
		}
	}
	
	public void registLeftViewListener(View.OnClickListener listener,int resID){
		if(leftView!=null){
			leftView.setOnClickListener(listener);
			leftView.setImageResource(resID);
			leftView.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Hides the icon but keeps its click listener; a later register call replaces both.
	 */
	public void unRegistLeftViewListener(){
		if(leftView!=null){
			leftView.setVisibility(View.GONE);			
		}
	}
	public void unRegistRightViewListener(){
		if(rightView!=null){
			rightView.setVisibility(View.GONE);			
		}
	}
}
