/*
 * Process-wide Android Application that holds shared app state: network status, the signed-in
 * member, the active wedding, the current position, the chosen album and third-party login tokens.
 * onCreate runs first. It reads connectivity, registers NetStatusReceiver for later changes,
 * creates cache folders, starts a server check of the cached account, reads the first-run flag and
 * sets up the image loader. Most getters build their value lazily from SharedPreferences on first
 * call and keep it in a field, while the matching setters update the field and write it back.
 * Activities register through addActivity so exit can finish them all before ending the process.
 */
package cn.meldatro.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.biz.TaskUC;
import cn.meldatro.config.WebUrlInterface;
import cn.meldatro.model.AlbumsInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WDPosition;
import cn.meldatro.model.WedInfo;
import cn.meldatro.wed.R;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WDApplication extends Application {
    /**
     * Listens for the connectivity broadcasts registered in onCreate and updates the outer
     * isConnected and NetConnectType fields. Each broadcast that arrives with Wi-Fi active also
     * starts a TaskUC upload. Network types other than Wi-Fi and mobile leave both fields as they
     * were. No active network clears isConnected but keeps the last NetConnectType.
     */
    public class NetStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetConnectType = NET_TYPE_WIFI;
                    isConnected = true;

                    TaskUC uc = new TaskUC(getApplicationContext());
                    uc.startUpload();
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true;
                    NetConnectType = NET_TYPE_3G;
                }
            } else {
                isConnected = false;
            }

        }
    }

    public final AppType mAppType = AppType.SOCIAL;
    public boolean isConnected = false;
    /**
     * Set true by setCurrentUser and by a matching server reply in onCreate; set false when the
     * server returns a member whose ID differs from the cached one.
     */
    public boolean isCheckedByServer = false;
    public int NetConnectType = NET_TYPE_NO_KNOWN; // 0,未知,1,wifi,2,3g
    public static final int NET_TYPE_NO_KNOWN = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_3G = 2;
    private NetStatusReceiver mNetReceiver;
    /**
     * Loaded in onCreate from WD_APPLICATION_FILE, defaulting to true; exit writes it back only
     * when a wedding is current.
     */
    public boolean isFirstRun = true;
    public static final String WD_APPLICATION_ISFIRSTRUN = "wd_application_isfirstrun";
    private MemberInfo _currentUser;
    private Oauth2AccessToken mWeiBoAccessToken;
    private QQToken mQQAccessToken;
    public static final String WD_APPLICATION_FILE = "wd_application_sharepreference";
    private static final String WD_APPLICATION_POS_LAT = "pos_lat";
    private static final String WD_APPLICATION_POS_LON = "pos_lon";
    private WedInfo mCurrentWedInfo; // 当前活动的婚礼信息
    /**
     * Read directly by getLat and getLon, so those return "0" until getCurrentPosition or
     * setCurrentPosition fills it.
     */
    WDPosition _wdPosition;
    private AlbumsInfo mAlbumInfo; // 相册

    public void setAlbumInfo(AlbumsInfo ai) {
        this.mAlbumInfo = ai;
    }

    /**
     * Never returns null: with no album selected it creates one with ID -1, named by the
     * all_photos string, and keeps it.
     */
    public AlbumsInfo getAlbumInfo() {
        if (mAlbumInfo == null) {
            mAlbumInfo = new AlbumsInfo();
            mAlbumInfo.setAlumsID(-1);
            mAlbumInfo.setName(getString(R.string.all_photos));
        }
        return mAlbumInfo;
    }

    public QQToken getQQAccessToken() {
        return mQQAccessToken;
    }

    public void setQQAccessToken(QQToken mAccessToken) {
        this.mQQAccessToken = mAccessToken;
    }

    /**
     * Restores the last saved position from the account preferences on first call, and both
     * coordinates are 0 when nothing was saved. Values are stored as float, so precision beyond
     * float is lost on restore.
     */
    public WDPosition getCurrentPosition() {
        if (_wdPosition == null) {
            _wdPosition = new WDPosition();
            SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                    MODE_APPEND);
            _wdPosition.setLat(wdAccountSP.getFloat(WD_APPLICATION_POS_LAT, 0));
            _wdPosition.setLon(wdAccountSP.getFloat(WD_APPLICATION_POS_LON, 0));
        }
        return _wdPosition;
    }

    public void setWeiBoAccessToken(Oauth2AccessToken accessToken) {
        this.mWeiBoAccessToken = accessToken;
    }

    public Oauth2AccessToken getWeiBoAccessToken() {
        return this.mWeiBoAccessToken;

    }

    /**
     * Tracked activities are finished by exit; one that is never removed stays referenced in the
     * list.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Writes to the same account preferences file that clearAccount wipes, so clearing the account
     * also drops the saved position; wdPosition must not be null because its coordinates are read.
     */
    public void setCurrentPosition(WDPosition wdPosition) {
        _wdPosition = wdPosition;
        SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                MODE_APPEND);
        SharedPreferences.Editor ed = wdAccountSP.edit();
        ed.putFloat(WD_APPLICATION_POS_LAT, (float) wdPosition.getLat());
        ed.putFloat(WD_APPLICATION_POS_LON, (float) wdPosition.getLon());
        ed.commit();

    }

    public String getLat() {
        String out;

        if (_wdPosition == null) {
            out = "0";
        } else {
            // For example, 31.23456 becomes "31.2346" and 0.5 becomes ".5000", because '#' prints
            // no integer digit when it is zero.
            DecimalFormat df = new DecimalFormat("#.0000");
            out = df.format(_wdPosition.getLat());
        }

        return out;
    }

    /**
     * Same rules as getLat, applied to longitude.
     */
    public String getLon() {
        String out;
        if (_wdPosition == null) {
            out = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#.0000");
            out = df.format(_wdPosition.getLon());
        }

        return out;
    }

    /**
     * Passing null clears every key in the wedding preferences file, so the next getCurrentWedInfo
     * returns an empty WedInfo with ID 0 rather than null.
     */
    public void setCurrentWedInfo(WedInfo wiModel) {
        this.mCurrentWedInfo = wiModel;
        SharedPreferences appSP = this.getSharedPreferences("wd_application_weding",
                MODE_APPEND);
        SharedPreferences.Editor ed = appSP.edit();
        if (mCurrentWedInfo == null) {
            ed.clear().commit();
        } else {

            // Each key written here must match the key getCurrentWedInfo reads back.
            ed.putString("WD_WED_CODE", wiModel.getWedCode());
            ed.putInt("WD_WED_ID", wiModel.getID());
            ed.putInt("WD_WED_BRIDE_MEMBER_ID", wiModel.getBrideMemberID());
            ed.putInt("WD_WED_GROOM_MEMBER_ID", wiModel.getGroomMemberID());
            ed.putString("WD_WED_GROOM_NAME", wiModel.getGroomName());
            ed.putString("WD_WED_BRIDE_NAME", wiModel.getBrideName());
            ed.putString("WD_WED_TIME", wiModel.getDateString());
            ed.putString("WD_WED_SACRAMENT", wiModel.getSacrament());
            ed.commit();
        }

    }

    /**
     * Builds the wedding from the preferences on first use, defaulting to empty strings and 0; the
     * date is restored from the string that getDateString produced.
     */
    public WedInfo getCurrentWedInfo() {
        if (mCurrentWedInfo == null) {
            mCurrentWedInfo = new WedInfo();
            SharedPreferences appSP = this.getSharedPreferences("wd_application_weding",
                    MODE_APPEND);
            mCurrentWedInfo.setWedCode(appSP.getString("WD_WED_CODE", ""));
            mCurrentWedInfo.setID(appSP.getInt("WD_WED_ID", 0));
            mCurrentWedInfo.setBrideMemberID(appSP.getInt("WD_WED_BRIDE_MEMBER_ID", 0));
            mCurrentWedInfo.setGroomMemberID(appSP.getInt("WD_WED_GROOM_MEMBER_ID", 0));
            mCurrentWedInfo.setBrideName(appSP.getString("WD_WED_BRIDE_NAME", ""));
            mCurrentWedInfo.setGroomName(appSP.getString("WD_WED_GROOM_NAME", ""));
            mCurrentWedInfo.setSacrament(appSP.getString("WD_WED_SACRAMENT", ""));
            mCurrentWedInfo.setDate(appSP.getString("WD_WED_TIME", ""));
        }
        return mCurrentWedInfo;
    }

    /**
     * Saves the first-run flag and the wedding code to WD_APPLICATION_FILE only when a wedding is
     * loaded. It then finishes every tracked activity and ends the process with System.exit(0).
     */
    public void exit() { // 保存访问过的婚礼信息
        if (mCurrentWedInfo != null) {
            SharedPreferences wdAccountSP = getSharedPreferences(WD_APPLICATION_FILE, MODE_APPEND);
            SharedPreferences.Editor ef = wdAccountSP.edit();
            ef.putBoolean(WD_APPLICATION_ISFIRSTRUN, isFirstRun);
            ef.putString("WD_WED_CODE", mCurrentWedInfo.getWedCode());
            ef.commit();
        }

        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Reads the remembered-account slots numbered 1 to account_login_count, each stored under keys
     * with the slot number appended, such as user_name1 and user_name2. Accounts are keyed by
     * member code, so two slots with the same code collapse into one entry.
     */
    private HashMap getPreferenceMembers() {
        List<MemberInfo> miList = new ArrayList<MemberInfo>();
        SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference", MODE_PRIVATE);

        HashMap<String, MemberInfo> membersMap = new HashMap<String, MemberInfo>();
        int loginCount = wdAccountSP.getInt("account_login_count", 0);
        for (int i = 1; i <= loginCount; i++) {
            MemberInfo mi = new MemberInfo();
            mi.setPassword(wdAccountSP.getString("password" + i, ""));
            mi.setUserName(wdAccountSP.getString("user_name" + i, "匿名会员"));
            mi.setEmail(wdAccountSP.getString("member_email" + i, ""));
            mi.setTele(wdAccountSP.getString("member_tele" + i, ""));
            mi.setID(wdAccountSP.getInt("user_id" + i, 0));
            mi.setCode(wdAccountSP.getString("member_code" + i, ""));
            membersMap.put(mi.getCode(), mi);
        }

        return membersMap;

    }

    /**
     * Stores the member as the current one under unsuffixed keys, which getMemberInfo and onCreate
     * read, and marks it as server-checked. A member whose code is not yet among the remembered
     * slots is also written to a numbered slot.
     */
    public void setCurrentUser(MemberInfo mi) {
        isCheckedByServer = true;
        _currentUser = mi;
        SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                MODE_APPEND);
        SharedPreferences.Editor ed = wdAccountSP.edit();
        int pos = wdAccountSP.getInt("account_login_count", 0);

        ed.putInt("user_id", mi.getID());
        ed.putString("user_name", mi.getUserName());
        // Any stored password for the current account is deleted rather than saved.
        ed.remove("password");
        ed.putString("member_email", mi.getEmail());
        ed.putString("member_code", mi.getCode());
        ed.putString("member_tele", mi.getTele());
        ed.putInt("member_flag", mi.getFlag());
        ed.putInt("member_actorid", mi.getActorID());
        ed.putInt("member_status", mi.getStatus());
        ed.putString("member_first_name", mi.getFirstName());
        ed.putString("member_last_name", mi.getLastName());

        HashMap<String, MemberInfo> mh = getPreferenceMembers();
        // For a known code, only the unsuffixed current-account keys are committed and the
        // numbered slot is not refreshed.
        if (mh.containsKey(mi.getCode())) {
            ed.commit();
        } else {
            // Example: with account_login_count 2 the new member goes to slot 3 and the count
            // becomes 3; with 4 it goes to slot 5 and the count is capped at 5.
            if (pos <= 5)
                pos += 1;
            else
                pos = 1;

            if (pos < 5) {
                ed.putInt("account_login_count", pos);
            } else {
                ed.putInt("account_login_count", 5);
            }

            ed.putInt("user_id" + pos, mi.getID());
            ed.putString("user_name" + pos, mi.getUserName());
            ed.remove("password" + pos);
            ed.putString("member_email" + pos, mi.getEmail());
            ed.putString("member_code" + pos, mi.getCode());
            ed.putString("member_tele" + pos, mi.getTele());
            ed.putInt("member_flag" + pos, mi.getFlag());
            ed.putInt("member_actorid" + pos, mi.getActorID());
            ed.putInt("member_status" + pos, mi.getStatus());
            ed.putString("member_first_name" + pos, mi.getFirstName());
            ed.putString("member_last_name" + pos, mi.getLastName());
            ed.commit();
        }
    }

    /**
     * Returns a Baidu LocationClient configured for high-accuracy fixes in bd09ll coordinates
     * every 5000 ms, with address and direction. It is not started here, so the caller must start
     * and stop it.
     */
    public LocationClient createBDMapClient() {
        LocationClient mLocationClient = new LocationClient(getApplicationContext());

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：高精度
        option.setCoorType("bd09ll");// 返回的定位结果坐标系
        option.setScanSpan(5000);// 定位请求的间隔（毫秒）
        option.setIsNeedAddress(true);// 需要地址信息
        option.setNeedDeviceDirect(true);// 需要设备方向结果
        mLocationClient.setLocOption(option);

        return mLocationClient;
    }

    /**
     * Wipes the whole account preferences file: current account, remembered slots and saved
     * position. The next getMemberInfo call then rebuilds a member with ID 0 from the empty file.
     */
    public void clearAccount() {
        SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                MODE_APPEND);
        SharedPreferences.Editor ed = wdAccountSP.edit();
        ed.clear().commit();
        _currentUser = null;
    }

    /**
     * ID and phone of the last stored account, used by the onCreate server check to match the
     * reply.
     */
    private int mCacheMemberID = 0;
    private String mCacheMemberTele = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Initial state is read once here and later changes arrive through NetStatusReceiver.
        // Wi-Fi is checked first, so a device with both networks counts as Wi-Fi and starts
        // pending uploads.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isAvailable()) {
                isConnected = true;
                NetConnectType = NET_TYPE_WIFI;

                TaskUC uc = new TaskUC(getApplicationContext());
                uc.startUpload();
            } else {
                info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    if (info.isAvailable()) {
                        // Mobile data shows the net_type_title toast; if the device reports no
                        // mobile network at all, the fields keep their defaults.
                        Toast.makeText(this, getString(R.string.net_type_title), Toast.LENGTH_LONG).show();
                        isConnected = true;
                        NetConnectType = NET_TYPE_3G;
                    } else {
                        isConnected = false;
                        NetConnectType = NET_TYPE_NO_KNOWN;
                    }
                }

            }
        }

        // Registered after the initial check so that later connectivity broadcasts keep
        // isConnected and NetConnectType current.
        mNetReceiver = new NetStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, filter);

        String state = Environment.getExternalStorageState();
        // Cache, data and upload folders are created only when external storage is mounted. The
        // image cache uses mkdir, so its parent folders must already exist, while the other two
        // use mkdirs.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
            String ImageCache = ext + WebUrlInterface.AppSetting.WD_IMAGE_CACHE;
            File imageCacheDir = new File(ImageCache);
            if (!imageCacheDir.exists()) {
                imageCacheDir.mkdir();
            }
            File file = new File(ext + WebUrlInterface.AppSetting.WD_DATA_CACHE);
            if (!file.exists()) {
                file.mkdirs();
            }
            File localPath = new File(ext + WebUrlInterface.AppSetting.WD_UPLOAD_TEMP);
            if (!localPath.exists()) {
                localPath.mkdirs();
            }
        }
        // cache user account
        SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                MODE_APPEND);
        // A stored user_id of 0 means there is no remembered account.
        if (wdAccountSP.getInt("user_id", 0) == 0) {
            _currentUser = null;
        } else {
            mCacheMemberID = wdAccountSP.getInt("user_id", 0);
            mCacheMemberTele = wdAccountSP.getString("member_tele", "");

            // The server check runs only when a phone number was stored. It looks the member up by
            // phone and accepts the reply only if its ID equals the cached user_id.
            if (!mCacheMemberTele.equals("")) {
                MemberUC _memberUC = new MemberUC(getApplicationContext(), new BaseUC.AsynListener() {

                    @Override
                    public void completed(int statusCode, String responseBody, String message, int what) {
                        mCheckedMember = MemberUC.parseMemberInfo(responseBody);
                        if (mCheckedMember.getID() == mCacheMemberID) {
                            _currentUser = mCheckedMember;
                            isCheckedByServer = true;
                        } else {
                            // A mismatch shows memberIDIsZero and does not replace _currentUser,
                            // so getMemberInfo falls back to the stored fields.
                            Toast.makeText(WDApplication.this, R.string.memberIDIsZero, Toast.LENGTH_SHORT).show();
                            isCheckedByServer = false;

                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
                _memberUC.GetMemberInfoByTele(mCacheMemberTele, 1);
            }

        }

        SharedPreferences settings = this.getSharedPreferences(WD_APPLICATION_FILE, MODE_APPEND);
        isFirstRun = settings.getBoolean(WD_APPLICATION_ISFIRSTRUN, true);
        // Must run before any ImageLoader use elsewhere in the app.
        initImageLoader(getApplicationContext());

    }

    private MemberInfo mCheckedMember;

    /**
     * Never returns null. On first call, or after clearAccount, it builds the member from the
     * unsuffixed current-account keys, with ID 0 and empty strings when nothing is stored.
     */
    public MemberInfo getMemberInfo() {
        if (_currentUser == null) {
            _currentUser = new MemberInfo();
            SharedPreferences wdAccountSP = this.getSharedPreferences("wd_member_account_sharepreference",
                    MODE_APPEND);
            _currentUser.setPassword(wdAccountSP.getString("password", ""));
            _currentUser.setUserName(wdAccountSP.getString("user_name", ""));
            _currentUser.setID(wdAccountSP.getInt("user_id", 0));
            _currentUser.setCode(wdAccountSP.getString("member_code", ""));
            _currentUser.setTele(wdAccountSP.getString("member_tele", ""));
            _currentUser.setFlag(wdAccountSP.getInt("member_flag", 0));
            _currentUser.setActorID(wdAccountSP.getInt("member_actorid", 0));
            _currentUser.setStatus(wdAccountSP.getInt("member_status", 0));
            _currentUser.setFirstName(wdAccountSP.getString("member_first_name", ""));
            _currentUser.setLastName(wdAccountSP.getString("member_last_name", ""));
        }
        return _currentUser;
    }

    /**
     * Sets up the shared ImageLoader with lowered thread priority, a 50 MB disk cache of MD5-named
     * files and one in-memory size per image. LIFO order makes the most recently requested images
     * load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());

    }

}
