/*
 * Binds a bride or groom account to an existing wedding that is found by its serial number. A
 * submit first looks up the serial and stores the wedding as current. It then asks whether the
 * phone number is registered. A registered phone goes to Login, which checks the chosen role's
 * slot against the logged-in member. An unregistered phone goes to RegisterMember, but only if
 * that slot is still free. Both paths call UpdateWedMemberID when the slot is empty, and that
 * opens MakeInvitationActivity once binding succeeds. The callbacks share state through fields
 * that onClick sets before the chain begins. The back key exits the application after a second
 * press within two seconds.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.AppType;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

public class CustomGuideActivity extends BaseActivity implements View.OnClickListener {
    private Button mBindWedBtn;
    private RadioButton mBrideRadio;
    private RadioButton mGroomRadio;
    private EditText mSerialEdit;
    private EditText mUserNameEdit;

    private EditText mUserPass;
    private EditText mUserTele;
    /**
     * Time of the last back-press prompt in milliseconds; it starts at 0, so the first press
     * always prompts.
     */
    long exit_time;

    /**
     * Set from the radio buttons on each submit. It is sent unchanged to the serial lookup and the
     * bind call, and every later callback in the chain reads it.
     */
    private int brideOrgroom = 1;//1代表新郎，2代表新娘
    /**
     * Set only by a successful login; the registration path stores its member in the application
     * instead.
     */
    private MemberInfo memberInfo;
    private String passTxt;
    private String serialTxt;
    private String teleTxt;
    private String userNameTxt;
    /**
     * Filled by the serial lookup callback; ExistTele and Login read its member IDs without a null
     * check, so they must only run after that lookup has succeeded.
     */
    private WedInfo wedInfo;

    /**
     * Request codes passed as whatFlag to the UC calls; no callback in this class checks them.
     */
    private static final int WD_WED_AND_MEMBER = 5;
    private static final int WD_GET_MEMBER_BY_TELE = 4;

    private final int WD_GET_WED = 0;
    private final int WD_MEMBER_REISTER = 1;
    private final int WD_TELE_EXIST = 2;
    private final int WD_LOGIN = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//这个要写在前面
        setContentView(R.layout.activity_custom_guide);
        // The title depends on the application type: one text for the gift build, another for
        // every other type.
        if (mApplication.mAppType == AppType.GIFT) {
            setCustomerTitle(getString(R.string.gift_title), custTitle);
        } else {
            setCustomerTitle(getString(R.string.private_title), custTitle);
        }
        mBindWedBtn = (Button) findViewById(R.id.BindWedBtn);
        mSerialEdit = (EditText) findViewById(R.id.SerialEdit);
        mBrideRadio = (RadioButton) findViewById(R.id.BrideRadio);
        mGroomRadio = (RadioButton) findViewById(R.id.GroomRadio);
        mUserTele = (EditText) findViewById(R.id.UserTeleEdit);
        mUserPass = (EditText) findViewById(R.id.UserPwdEdit);
        mUserNameEdit = (EditText) findViewById(R.id.UserNameEdit);
        // Only the bind button gets a listener; the radio buttons are read when it is clicked.
        mBindWedBtn.setOnClickListener(this);
    }

    public void RegisterMember() {
        // The member's sex code is 2 (male) for the groom and 1 (female) for the bride.
        new MemberUC(this, new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                // The result is stored whatever code is. Only a parsed ID above 0 moves on;
                // otherwise the server's message is shown.
                mApplication.setCurrentUser(MemberUC.parseMemberInfo(data));
                // Whether the member is new is judged only by the ID, so a failed registration
                // that still parses to an ID of 0 or less falls through to the message toast.
                int mMemberID = mApplication.getMemberInfo().getID();
                if (mMemberID > 0) {
                    // The bind callback opens MakeInvitationActivity once the bind succeeded, and
                    // shows a failure from this screen.
                    UpdateWedMemberID(mMemberID);
                } else {
                    Toast.makeText(CustomGuideActivity.this, mess, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(CustomGuideActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).Register(userNameTxt, teleTxt, passTxt, brideOrgroom == 1 ? 2 : 1, WD_MEMBER_REISTER);
    }

    public void Login() {
        new MemberUC(this, new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                // Code 1 shows the server's message. Otherwise data "-1" means the phone exists
                // but the password does not match, and "-2" means the phone does not exist; any
                // other data is parsed as the member.
                if (code == 1) {
                    Toast.makeText(CustomGuideActivity.this, mess, Toast.LENGTH_LONG).show();
                } else if (data.equals("-1")) {
                    Toast.makeText(CustomGuideActivity.this, "电话已存在，且，电话和密码不匹配", Toast.LENGTH_LONG).show();
                } else if (data.equals("-2")) {
                    Toast.makeText(CustomGuideActivity.this, "电话不存在，且，电话和密码不匹配", Toast.LENGTH_LONG).show();
                } else {
                    memberInfo = MemberUC.parseMemberInfo(data);
                    mApplication.setCurrentUser(memberInfo);
                    // For the chosen role: a slot ID of 0 means the role is unbound, so the member
                    // is bound to it. A slot equal to the member's ID means the member is already
                    // bound, so the user goes straight on. Any other ID rejects the login for that
                    // role.
                    if (brideOrgroom == 1) {
                        if (wedInfo.getGroomMemberID() == 0) {
                            UpdateWedMemberID(memberInfo.getID());
                        } else if (wedInfo.getGroomMemberID() == memberInfo.getID()) {
                            // Unlike the path after binding, this one marks a first run with
                            // is_first_run 1 and finishes the guide.
                            Intent intent = new Intent();
                            intent.setClass(CustomGuideActivity.this, MakeInvitationActivity.class);
                            intent.putExtra("is_first_run", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(CustomGuideActivity.this, "新郎身份验证失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (wedInfo.getBrideMemberID() == 0) {
                            UpdateWedMemberID(memberInfo.getID());
                        } else if (wedInfo.getBrideMemberID() == memberInfo.getID()) {
                            Intent intent = new Intent();
                            intent.setClass(CustomGuideActivity.this, MakeInvitationActivity.class);
                            intent.putExtra("is_first_run", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(CustomGuideActivity.this, "新娘身份验证失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(CustomGuideActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).Login(teleTxt, passTxt, WD_LOGIN);
    }

    /**
     * Binds a member to the chosen role of the wedding found by serialTxt; the second argument is
     * always sent as an empty string.
     */
    public void UpdateWedMemberID(int memberID) {
        new WedUC(this, new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                // Only data "1" counts as bound.
                if (data.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(CustomGuideActivity.this, MakeInvitationActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CustomGuideActivity.this, "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(CustomGuideActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).UpdateWedMemberIDBySerial(serialTxt, "", memberID, brideOrgroom, WD_WED_AND_MEMBER);
    }

    /**
     * Picks login or registration for teleTxt; this needs wedInfo to be set first, because the
     * registration branch reads its slots.
     */
    private void ExistTele() {
        new MemberUC(this, new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                // Data "1" means the phone is registered; lower-casing has no effect on this digit
                // check.
                if (data.toLowerCase().equals("1")) {
                    Login();
                } else {
                    // A new account cannot take a slot that is already bound, so registration is
                    // refused up front; existing accounts are instead checked by ID in Login.
                    if (brideOrgroom == 1 && wedInfo.getGroomMemberID() > 0) {
                        Toast.makeText(CustomGuideActivity.this, "婚礼的新郎已经绑定，请确认！", Toast.LENGTH_LONG).show();
                    } else if (brideOrgroom == 2 && wedInfo.getBrideMemberID() > 0) {
                        Toast.makeText(CustomGuideActivity.this, "婚礼的新娘已经绑定，请确认！", Toast.LENGTH_LONG).show();
                    } else {
                        RegisterMember();
                    }
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(CustomGuideActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).ExistTele(teleTxt, WD_TELE_EXIST);
    }

    public void GetMemberByTele() {
        new MemberUC(this, new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
            }

            @Override
            public void onError(int code, String errorMessage) {
            }
        }).GetMemberInfoByTele(teleTxt, WD_GET_MEMBER_BY_TELE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events of a held key. Example: a prompt at
        // t=10000 followed by a press at 11500 gives 1500, which is not above 2000, so the
        // application exits; a press at 12500 instead gives 2500, and the user is prompted again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - exit_time > 2000) {
                Toast.makeText(this, R.string.alert_exit, Toast.LENGTH_LONG).show();
                exit_time = System.currentTimeMillis();
                return true;
            } else {
                // After exit the event still falls through to the default back handling.
                mApplication.exit();
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BindWedBtn:
                // The inputs are copied into fields because the later callbacks read them after
                // this method has returned.
                serialTxt = mSerialEdit.getText().toString();
                teleTxt = mUserTele.getText().toString();
                passTxt = mUserPass.getText().toString();
                userNameTxt = mUserNameEdit.getText().toString();
                // Serial, phone and password must be non-blank after trimming; the user name is
                // not checked and is only used when registering.
                if (serialTxt.trim().equals("")) {
                    Toast.makeText(CustomGuideActivity.this, "序列号不能为空！", Toast.LENGTH_LONG).show();
                } else if (teleTxt.trim().equals("")) {
                    Toast.makeText(CustomGuideActivity.this, "电话号码不能为空！", Toast.LENGTH_LONG).show();
                } else if (passTxt.trim().equals("")) {
                    Toast.makeText(CustomGuideActivity.this, "密码不能为空！", Toast.LENGTH_LONG).show();
                } else {
                    if (mBrideRadio.isChecked()) {
                        brideOrgroom = 2;
                    } else {
                        brideOrgroom = 1;
                    }
                    new WedUC(this, new BaseUC.AsynListener() {

                        @Override
                        public void completed(int code, String data, String mess, int whatFlag) {
                            // On code 0 the wedding is parsed and stored as current before the
                            // phone check starts. On any other code, the raw reply is shown with
                            // the invalid-serial message.
                            if (code == 0) {
                                wedInfo = WedInfo.Parse(data);
                                mApplication.setCurrentWedInfo(wedInfo);
                                ExistTele();
                            } else {
                                Toast.makeText(CustomGuideActivity.this, "序列号无效，返回值为=" + data, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            Toast.makeText(CustomGuideActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }).GetWedInfoBySerial(serialTxt, brideOrgroom, WD_GET_WED);
                }
                break;
        }
    }
}
