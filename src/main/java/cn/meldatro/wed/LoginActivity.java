/*
 * Lets a user sign in with a username and password, register with a phone number, or authorize
 * through the Weibo or QQ SDK. On success it closes with RESULT_OK and an SNS_FLAG extra that
 * names the channel used. onCreate binds the form views, routes clicks to onClick and creates the
 * Tencent instance that the QQ branch reuses. Each success path stores the member or the access
 * token in mApplication before setResult and finish, so the caller can read it when this screen
 * returns. Weibo authorization comes back through onActivityResult, which passes the result on to
 * mSsoHandler.
 */
package cn.meldatro.wed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.SnsChannel;
import cn.meldatro.model.MemberInfo;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the last argument of MemberUC.Login.
     */
    private final int WD_LOGIN = 0;

    private EditText mUserNameEdit;
    private EditText mUserPwdEdit;
    private Button mLoginBtn;
    private LinearLayout mLoginLinear;
    private LinearLayout mRegisterLinear;


    private RadioButton mMaleRadio;
    private RadioButton mFemaleRadio;

    private EditText mUserNameForRegEdit;
    private EditText mTeleTxt;
    private EditText mPassword;

    private TextView mMessageTxt;

    private int snsFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and its boolean result tells
        // setCustomerTitle whether the custom title bar was granted.
        boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        // The screen opens titled for registration, and the ToggleLoginZone and ToggleRegisterZone
        // cases later switch the title together with the visible zone.
        setCustomerTitle(this.getString(R.string.register), custTitle);
        mUserNameEdit = (EditText) this.findViewById(R.id.UserNameEdit);
        mUserPwdEdit = (EditText) this.findViewById(R.id.UserPwdEdit);
        mLoginBtn = (Button) this.findViewById(R.id.LoginBtn);
        mLoginLinear = (LinearLayout) this.findViewById(R.id.LoginZoneLinear);
        mRegisterLinear = (LinearLayout) this.findViewById(R.id.RegisterZone);
        mTeleTxt = (EditText) this.findViewById(R.id.UserTeleEdit);
        mPassword = (EditText) this.findViewById(R.id.PasswordEdit);
        mUserNameForRegEdit = (EditText) this.findViewById(R.id.UserNameForRegEdit);
        mMaleRadio = (RadioButton) this.findViewById(R.id.Male);
        mFemaleRadio = (RadioButton) this.findViewById(R.id.Female);
        mMessageTxt = (TextView) this.findViewById(R.id.MessageTxt);
        // The social buttons are looked up only to attach this activity as their listener, so they
        // are not kept in fields.
        View weiXinBtn = this.findViewById(R.id.WeiXin);
        weiXinBtn.setOnClickListener(this);
        View weiboBtn = this.findViewById(R.id.Weibo);
        weiboBtn.setOnClickListener(this);
        View qqBtn = this.findViewById(R.id.QQ);
        qqBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        // Created once per activity on the application context; the QQ branch loads a stored token
        // into it, calls login on it and later reads the new token back from it.
        mTencent = Tencent.createInstance(QQAPP_ID, this.getApplicationContext());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mSsoHandler is set only after the Weibo button is pressed, so while it is null other
        // results simply pass through; otherwise the Weibo SDK needs this result to finish SSO and
        // call its listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    Tencent mTencent;

    /**
     * Dispatches on the clicked view id, and any id without a case falls to default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LoginBtn:
                // The request uses the application context, while the callbacks still reach this
                // activity through LoginActivity.this for toasts, setResult and finish.
                MemberUC mMemberUC = new MemberUC(this.getApplicationContext(), new BaseUC.AsynListener() {
                    @Override
                    public void completed(int code, String data, String message, int what) {
                        // A non-zero code is a failure and message is shown. With code 0, data
                        // carries the response body that is parsed into the member.
                        if (code != 0) {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {
                            MemberInfo mi = MemberUC.parseMemberInfo(data);
                            // The member is stored before finish, so MainActivity, on receiving
                            // the Other flag, clears the wedding and reruns checkUserState with
                            // this member in place.
                            mApplication.setCurrentUser(mi);
                            Intent intent = new Intent();
                            intent.putExtra("SNS_FLAG", SnsChannel.Other.Value());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                });
                // The username is read through getEditableText and the password through getText,
                // and both are sent as typed, without trimming.
                mMemberUC.Login(this.mUserNameEdit.getEditableText().toString(), this.mUserPwdEdit.getText().toString(), WD_LOGIN);
                break;
            case R.id.SubmitBtn:
                String tele = mTeleTxt.getText().toString();
                String pass = mPassword.getText().toString();
                String userName = mUserNameForRegEdit.getText().toString();
                // Male maps to 2; female, or neither button checked, maps to 1.
                int gender = mMaleRadio.isChecked() ? 2 : 1;
                // The phone number is checked after trimming but the password only for being
                // empty, so a password of spaces passes; break leaves the case without sending any
                // request.
                if (tele.trim().length() == 0 || pass.length() == 0) {
                    Toast.makeText(this, "请填写手机号和密码！", Toast.LENGTH_LONG).show();
                    break;
                }
                // A blank name is sent as an empty string, while a non-blank name keeps any
                // surrounding spaces.
                if (userName.trim().length() == 0) {
                    userName = "";
                }
                // Reuses the local declared in the LoginBtn case, which Java allows because all
                // switch cases share one scope; it is assigned here before any use.
                mMemberUC = new MemberUC(this, new BaseUC.AsynListener() {

                    @Override
                    public void completed(int code, String data, String message, int what) {
                        MemberInfo mi = MemberUC.parseMemberInfo(data);
                        mApplication.setCurrentUser(mi);
                        Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        // The Register flag is handled by MainActivity exactly like Other.
                        intent.putExtra("SNS_FLAG", SnsChannel.Register.Value());
                        setResult(MainActivity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                });
                mMemberUC.Register(userName, tele, pass, gender, 1);
                break;
            case R.id.ToggleLoginZone:
                // Shows the login form and hides registration, and the title follows the zone that
                // is visible.
                setCustomerTitle(this.getString(R.string.login));
                this.mLoginLinear.setVisibility(View.VISIBLE);
                this.mRegisterLinear.setVisibility(View.GONE);
                break;
            case R.id.ToggleRegisterZone:
                setCustomerTitle(this.getString(R.string.register));
                this.mLoginLinear.setVisibility(View.GONE);
                this.mRegisterLinear.setVisibility(View.VISIBLE);
                break;
            case R.id.Weibo:

                // Both forms are hidden while authorization runs, so only the message with the
                // Weibo icon stays visible.
                mLoginLinear.setVisibility(View.GONE);
                mRegisterLinear.setVisibility(View.GONE);
                Drawable weiboIcon = getResources().getDrawable(R.drawable.weibo_icon);
                // setCompoundDrawables draws nothing without bounds, so the icon gets a 100 by 100
                // pixel box.
                weiboIcon.setBounds(0, 0, 100, 100);
                mMessageTxt.setCompoundDrawables(weiboIcon, null, null, null);
                mMessageTxt.setText("请您进行授权...");
                // AuthInfo and SsoHandler are built again on each press; the handler is kept in a
                // field because onActivityResult must reach it.
                mWeiboAuth = new AuthInfo(this, Weibo_APP_KEY, Weibo_REDIRECT_URL, SCOPE);
                mSsoHandler = new SsoHandler(this, mWeiboAuth);
                WeiboAuthListener weiBoListener = new WeiboAuthListener() {

                    @Override
                    public void onComplete(Bundle bundle) {
                        // The token parsed from the bundle is stored in mApplication, where
                        // MainActivity reads it for the WeiBo flag to fetch the user and register
                        // a member.
                        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        mApplication.setWeiBoAccessToken(mAccessToken);
                        Intent intent = new Intent();
                        intent.putExtra("SNS_FLAG", SnsChannel.WeiBo.Value());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        // On failure only the login zone reappears, whereas cancelling also shows
                        // the SNS zone again.
                        mMessageTxt.setText("授权失败，您可以用其他方式登录！");
                        mLoginLinear.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        mMessageTxt.setText("您已经取消！");
                        mLoginLinear.setVisibility(View.VISIBLE);
                        findViewById(R.id.SnsZone).setVisibility(View.VISIBLE);
                    }
                };
                mSsoHandler.authorize(weiBoListener);

                break;
            case R.id.QQ:
                mLoginLinear.setVisibility(View.GONE);
                mRegisterLinear.setVisibility(View.GONE);
                // Unlike the Weibo branch, this one also hides the SNS button zone.
                findViewById(R.id.SnsZone).setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.qq_icon);
                drawable.setBounds(0, 0, 100, 100);
                mMessageTxt.setCompoundDrawables(drawable, null, null, null);
                mMessageTxt.setText("正在进行授权...");
                // A QQ token stored from an earlier login is loaded into mTencent before login,
                // with its expiry passed as a string of seconds.
                QQToken qqToken = mApplication.getQQAccessToken();
                if (qqToken != null) {
                    mTencent.setOpenId(qqToken.getOpenId());
                    mTencent.setAccessToken(qqToken.getAccessToken(), String.valueOf(qqToken.getExpireTimeInSecond()));
                }
                IUiListener listener = new IUiListener() {

                    @Override
                    public void onComplete(Object o) {
                        // After login mTencent holds the token, so it is copied into mApplication
                        // for MainActivity to use when it registers the member.
                        mApplication.setQQAccessToken(mTencent.getQQToken());

                        Intent intent = new Intent();
                        intent.putExtra("SNS_FLAG", SnsChannel.QQ.Value());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(UiError e) {
                        mMessageTxt.setText("第三方授权失败，您可以用其他方式登录！");
                        mLoginLinear.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        mMessageTxt.setText("您已经取消！");
                        mLoginLinear.setVisibility(View.VISIBLE);
                        findViewById(R.id.SnsZone).setVisibility(View.VISIBLE);
                    }

                };
                // "all" is the scope string given to Tencent.login, and the listener above
                // receives the outcome.
                mTencent.login(this, "all", listener);
                break;
            default:
                break;
        }
    }

    // Weibo app key
    private static final String Weibo_APP_KEY = "YOUR_WEIBO_APP_KEY";
    // Weibo authorization redirect URL
    private static final String Weibo_REDIRECT_URL = "http://www.wedding-app.example";
    // Weibo authorization scope
    final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
    // Authorization helper
    AuthInfo mWeiboAuth;
    // Weibo SSO authorization handler
    private SsoHandler mSsoHandler;

    // QQ app id
    private static final String QQAPP_ID = "YOUR_QQ_APP_ID";

    /**
     * Keys go straight to the default handling, so back closes this screen without setResult and
     * the caller receives RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
