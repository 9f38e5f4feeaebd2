/*
 * Hosts the wedding album screen: a content area swapped between album, blessing and setting
 * fragments by bottom buttons, plus an upload screen opened for a result. checkUserState decides
 * what has to happen before the albums make sense. It sends a first run to login or a guide, a
 * gift-type app to the loading screen, a member without an ID to LoginActivity, and a member
 * without a current wedding through the wedding list request. onActivityResult closes that loop: a
 * login result sets the member, often by registering the SNS account, clears the wedding and calls
 * checkUserState again. Back must be pressed twice within two seconds to exit.
 */
package cn.meldatro.wed;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.AppType;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.SnsChannel;
import cn.meldatro.model.AlbumsInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int WD_CREATE_ALBUMS = 1;
    public static final int WD_UPLOAD_PHOTOS = 2;
    public static final int WD_LOGINED = 3;
    public static final int WD_CREATE_WED = 4;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private BlessFragment mBlessFragment;
    private SettingFragment mSettingFragment;
    private AlbumsFragment mAlbumsFragment;

    private View mPhotoImgBtn;
    private View mUploadImgBtn;
    private View mBlessImgBtn;
    private View mSettingImgBtn;

    /**
     * Result of requestWindowFeature, kept so setCustomerTitle knows whether the custom title bar
     * exists.
     */
    boolean custTitle;

    private ProgressBar mProgressBar;
    /**
     * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
     * always prompts.
     */
    private long exitTime;

    private void checkUserState() {
        // isFirstRun is cleared right after the first screen is launched, so later calls skip this
        // branch even if that screen is cancelled.
        if (mApplication.isFirstRun) {
            Intent intent = new Intent();
            if (mApplication.mAppType == AppType.SOCIAL) {
                intent.setClass(this, LoginActivity.class);
                // The IS_FIRST_RUN extra is set only on the social path; both first-run screens
                // report back under WD_LOGINED.
                intent.putExtra("IS_FIRST_RUN", true);
            } else {
                intent.setClass(this, CustomGuideActivity.class);
            }
            startActivityForResult(intent, WD_LOGINED);
            mApplication.isFirstRun = false;
        } else if (mApplication.mAppType == AppType.GIFT) {

            Intent i = new Intent();
            i.setClass(this, LoadingActivity.class);
            // Gift mode reads the current wedding's code and hands it to LoadingActivity without
            // waiting for a result.
            i.putExtra("wed_code", mApplication.getCurrentWedInfo().getWedCode());
            startActivity(i);
        } else {
            MemberInfo mi = mApplication.getMemberInfo();
            WedInfo wi = mApplication.getCurrentWedInfo();
            // An ID of 0 marks that no member is logged in, so login comes first and its result
            // returns as WD_LOGINED.
            if (mi.getID() == 0) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, WD_LOGINED);
            } else if (wi == null || wi.getWedCode().equals("")) {
                WedUC wedUC = new WedUC(this, new BaseUC.AsynListener() {
                    @Override
                    public void completed(int code, String data, String message, int what) {
                        ArrayList<WedInfo> wedList = WedUC.PraseArrayWedInfo(data);

                        // With several weddings the user picks one in WedListActivity. With
                        // exactly one it becomes current automatically, and a new album tab shows
                        // it. With none, CreateWedActivity opens and reports back under
                        // WD_CREATE_WED.
                        if (wedList.size() > 1) {
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, WedListActivity.class);
                            MainActivity.this.startActivity(i);
                        } else if (wedList.size() == 1) {
                            MainActivity.this.mApplication.setCurrentWedInfo(wedList.get(0));
                            mAlbumsFragment = new AlbumsFragment();
                            // A new fragment replaces the one made in onCreate, so the album tab
                            // is rebuilt once the current wedding has changed.
                            getFragmentManager().beginTransaction().replace(R.id.DummaryZone, mAlbumsFragment).commit();
                        } else {
                            //wedList.size() == 0
                            Intent intent = new Intent(MainActivity.this, CreateWedActivity.class);
                            startActivityForResult(intent, WD_CREATE_WED);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
                wedUC.GetWedListByMemberID(mi.getID(), 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        setCustomerTitle("婚礼相册", custTitle);

        this.mIsGPS = true;
        // checkUserState runs before the views are bound; any screen it launches starts only after
        // this onCreate has returned.
        checkUserState();

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mPhotoImgBtn = findViewById(R.id.PhotoImgBtn);
        mUploadImgBtn = findViewById(R.id.UploadImgBtn);
        mBlessImgBtn = findViewById(R.id.BlessImgBtn);
        mSettingImgBtn = findViewById(R.id.SettingImgBtn);
        mPhotoImgBtn.setOnClickListener(this);
        mUploadImgBtn.setOnClickListener(this);
        mBlessImgBtn.setOnClickListener(this);
        mSettingImgBtn.setOnClickListener(this);
        // All three fragments are created once and reused by onClick, so each tab keeps the same
        // instance across switches.
        mBlessFragment = new BlessFragment();
        mSettingFragment = new SettingFragment();
        mAlbumsFragment = new AlbumsFragment();

        // If there is a savedInstanceState (screen orientations, etc.), we probably don't
        // want to recreate the fragments           
        if (savedInstanceState == null) {

            // The albums tab is the default content.
            getFragmentManager().beginTransaction().replace(R.id.DummaryZone, mAlbumsFragment).commit();

        }
    }

    @Override
    public void onClick(View v) {
        /* 处理图标按钮点击事件 */

        mPhotoImgBtn.setEnabled(true);
        // Every button is enabled again first, and the pressed one is disabled after the switch.
        mUploadImgBtn.setEnabled(true);
        mBlessImgBtn.setEnabled(true);
        mSettingImgBtn.setEnabled(true);
        mFragmentManager = getFragmentManager();
        // Popping with null and POP_BACK_STACK_INCLUSIVE clears the whole back stack, so a tab
        // switch never returns to a screen pushed inside the previous tab.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // One transaction serves every case; for upload it stays empty but is still committed
        // below.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.PhotoImgBtn:
                mFragmentTransaction.replace(R.id.DummaryZone, mAlbumsFragment);
                AlbumsInfo ai = mApplication.getAlbumInfo();
                // The title becomes the name of the current album.
                setCustomerTitle(ai.getName());
                break;
            case R.id.UploadImgBtn:
                Intent intent = new Intent();
                intent.setClass(this, UploadPhotoActivity.class);
                // Upload opens its own screen and reports back under WD_UPLOAD_PHOTOS.
                startActivityForResult(intent, WD_UPLOAD_PHOTOS);
                break;
            case R.id.BlessImgBtn:
                mFragmentTransaction.replace(R.id.DummaryZone, mBlessFragment);
                setCustomerTitle("亲友祝福");
                break;
            case R.id.SettingImgBtn:
                mFragmentTransaction.replace(R.id.DummaryZone, mSettingFragment);
                setCustomerTitle("设置");
                break;
        }
        // The shown tab's button is disabled; upload opens a screen and stays enabled.
        v.setEnabled(v == mUploadImgBtn);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WD_UPLOAD_PHOTOS:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful upload the albums tab is shown through onClick, then the
                    // result is forwarded so the album fragment can react to it.
                    View v = findViewById(R.id.PhotoImgBtn);
                    onClick(v);
                    mAlbumsFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case WD_LOGINED:
                // Defaults to 0 when the extra is absent; SnsChannel.valueOf then maps the number
                // to a channel.
                int snsFlag = 0;
                if (resultCode == Activity.RESULT_OK) {
                    // Every success path in LoginActivity sets an intent with this extra, so data
                    // is present whenever RESULT_OK arrives from there.
                    snsFlag = data.getIntExtra("SNS_FLAG", 0);
                    SnsChannel sns = SnsChannel.valueOf(snsFlag);
                    switch (sns) {
                        case Register:
                        case Other:
                            // Clearing the wedding makes checkUserState skip the first-run and
                            // login branches for a member with an ID and fetch that member's
                            // weddings.
                            mApplication.setCurrentWedInfo(null);
                            checkUserState();


                            break;
                        // if it is QQ login
                        case QQ:
                            // The toast shows before registration, and the QQ token stored by
                            // LoginActivity is sent to look up the QQ user and register the
                            // member.
                            Toast.makeText(this, "登录成功！", Toast.LENGTH_LONG).show();
                            MemberUC mUC =new MemberUC(this, new BaseUC.AsynListener() {
                                @Override
                                public void completed(int code, String result, String message, int what) {
                                    try {
                                        // The response fields map one by one onto a new
                                        // MemberInfo; any missing key throws JSONException, so no
                                        // member is stored and a toast shows the error.
                                        JSONObject jsonObject = new JSONObject(result);

                                        MemberInfo mi = new MemberInfo();
                                        mi.setID(jsonObject.getInt("ID"));
                                        mi.setCode(jsonObject.getString("Code"));
                                        mi.setRegisterType(jsonObject.getInt("RegisteStyle"));
                                        mi.setUserName(jsonObject.getString("UserName"));
                                        mi.setHeadIcon(jsonObject.getString("HeadIcon"));
                                        mi.setSex(jsonObject.getInt("Sex"));
                                        mi.setLoginCount(jsonObject.getInt("LoginCount"));
                                        mi.setStatus(jsonObject.getInt("Status"));
                                        mApplication.setCurrentUser(mi);
                                        mApplication.setCurrentWedInfo(null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MainActivity.this.getApplication(),
                                                "注册出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // Runs after success and after a parse error alike, so the
                                    // next step depends on whichever member mApplication then
                                    // holds.
                                    checkUserState();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                }
                            });
                            mUC.getQQUserInfoAndRegisterMember(mApplication.getQQAccessToken(), SnsChannel.QQ, 1);
                            break;
                        case WeiBo:
                            // Same parsing and follow-up as the QQ case, but it uses the Weibo
                            // token and shows no toast first.
                            MemberUC mMemberUC= new MemberUC(this, new BaseUC.AsynListener() {
                                @Override
                                public void completed(int code, String result, String message, int what) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        MemberInfo mi = new MemberInfo();
                                        mi.setID(jsonObject.getInt("ID"));
                                        mi.setCode(jsonObject.getString("Code"));
                                        mi.setRegisterType(jsonObject.getInt("RegisteStyle"));
                                        mi.setUserName(jsonObject.getString("UserName"));
                                        mi.setHeadIcon(jsonObject.getString("HeadIcon"));
                                        mi.setSex(jsonObject.getInt("Sex"));
                                        mi.setLoginCount(jsonObject.getInt("LoginCount"));
                                        mi.setStatus(jsonObject.getInt("Status"));
                                        mApplication.setCurrentUser(mi);
                                        mApplication.setCurrentWedInfo(null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MainActivity.this.getApplication(),
                                                "注册出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    checkUserState();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {

                                }
                            });
                            mMemberUC.getWeiBoUserAndRegisterMember(mApplication.getWeiBoAccessToken(), SnsChannel.WeiBo, 1);
                            break;
                    }
                } else {
                    // Login closed without success: a member with a positive ID carries on through
                    // checkUserState, and otherwise the app exits.
                    MemberInfo mi = mApplication.getMemberInfo();
                    if (mi.getID() > 0) {
                        checkUserState();
                    } else {
                        mApplication.exit();
                    }
                }
                break;
            case WD_CREATE_WED:
                // Only a created wedding (RESULT_OK) switches to the upload screen through onClick.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "添加婚礼成功，现在可以开始上传照片了！", Toast.LENGTH_LONG).show();
                    // Treated as a press on the upload button, which opens UploadPhotoActivity.
                    onClick(mUploadImgBtn);
                }
                break;
        }
    }

    /*
     * onKeyDown 返回键
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events that come from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // For example, a press at time T that is more than 2000 ms after exitTime prompts and
            // stores T, and a second press at T+1500 falls through to exit.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, getString(R.string.alert_exit), Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
                return true;
            }
            // After exit the event still goes on to the default back handling.
            mApplication.exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
