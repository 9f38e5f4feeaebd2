/*
 * Joins the user to a wedding by its invite code, registering them first when no member is signed
 * in. onCreate picks a layout by member id: a signed-in member gets only the code field, while
 * anyone else also gets registration fields and a login link. JoinWed sends mMemberID and the
 * code; a valid reply becomes the current wedding and opens MainActivity. RegisterMember stores
 * the new member and refreshes mMemberID from it. If that id is positive, it chains straight into
 * JoinWed.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

// 参加婚礼
public class JoinWedActivity extends BaseActivity {
	// 用户注册
	private Button mLoginBtn;
	private Button mRegisterBtn;
	// 参加婚礼
	private Button mJoinWedBtn;
	private EditText mWedCodeEdit;
	private EditText mUserNameEdit;
	private EditText mUserTeleEdit;
	private EditText mUserPassWordEdit;
	private RadioGroup mSexRadioGro;
	private RadioButton mBoyRadioBtn;
	private RadioButton mGrilRadioBtn;
	private int mMemberID = 0;
	private final int WD_JOINWED = 1;
	private final int WD_MEMBER_REGISTER = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which Android requires for window features.
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mi = mApplication.getMemberInfo();
		mMemberID = mi.getID();
		// A positive id means a member is already known. The simple layout has no registration
		// views, so those fields stay null and RegisterMember is only reachable from the full
		// layout.
		if (mMemberID > 0) {
			setContentView(R.layout.activity_join_wed_simple);
			mWedCodeEdit = (EditText) findViewById(R.id.WedCodeEdit);
			mJoinWedBtn = (Button) findViewById(R.id.JoinWedBtn);

		} else {
			setContentView(R.layout.activity_join_wed);
			mSexRadioGro = (RadioGroup) findViewById(R.id.SexRadioGro);
			mBoyRadioBtn = (RadioButton) findViewById(R.id.BoyRadioBtn);
			mGrilRadioBtn = (RadioButton) findViewById(R.id.GrilRadioBtn);
			mWedCodeEdit = (EditText) findViewById(R.id.WedCodeEdit);
			mRegisterBtn = (Button) findViewById(R.id.BindWedBtn);
			mLoginBtn = (Button) findViewById(R.id.LoginBtn);
			mUserNameEdit = (EditText) findViewById(R.id.UserNameEdit);
			mUserTeleEdit = (EditText) findViewById(R.id.UserTeleEdit);
			mUserPassWordEdit = (EditText) findViewById(R.id.UserPwdEdit);
			mJoinWedBtn = (Button) findViewById(R.id.JoinWedBtn);
			mLoginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(JoinWedActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			mRegisterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegisterMember();
				}
			});
		}
		super.setCustomerTitle(getString(R.string.join_wed), custTitle);
		// 加入婚礼事件
		mJoinWedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while the request runs. It is enabled again only
				// on an invalid code or an error, and stays off after a successful join.
				v.setEnabled(false);
				JoinWed();
			}
		});
	}

	/**
	 * Read once in onCreate; later calls use mMemberID, not this.
	 */
	private MemberInfo mi = null;

	// 游客加入婚礼
	public void JoinWed() {
		new WedUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				// A reply of "0" or the text "null" means the code matched no wedding; anything
				// else is parsed as WedInfo.
				if (data.equals("0") || data.equals("null")) {
					mJoinWedBtn.setEnabled(true);
					Toast.makeText(JoinWedActivity.this,
							"婚礼邀请码无效，请重新录入。", Toast.LENGTH_LONG).show();

				} else {
					mApplication.setCurrentWedInfo(WedInfo.Parse(data));
					Intent intent = new Intent();
					intent.setClass(JoinWedActivity.this, MainActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onError(int code, String errorMessage) {
				mJoinWedBtn.setEnabled(true);
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}).JoinWed(mMemberID, mWedCodeEdit.getText().toString(),
				WD_JOINWED);
	}

	// 用户注册
	public void RegisterMember() {
		String userName = mUserNameEdit.getText().toString();
		String userPass = mUserPassWordEdit.getText().toString();
		String userTele = mUserTeleEdit.getText().toString();
		int sexTxt;
		// 2 (male) when the boy button is checked, otherwise 1 (female), also when neither is checked.
		if (mBoyRadioBtn.isChecked()) {
			sexTxt = 2;
		} else {
			sexTxt = 1;
		}
		new MemberUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				// The parsed member becomes the current user before its id is checked, so a reply
				// without a positive id also replaces the stored member. In that case the raw
				// reply is shown as the message.
				mApplication.setCurrentUser(MemberUC.parseMemberInfo(data));
				mMemberID = mApplication.getMemberInfo().getID();
				if (mMemberID <= 0) {
					Toast.makeText(JoinWedActivity.this, data,
							Toast.LENGTH_LONG).show();
				} else {
					// mMemberID now holds the new id, which JoinWed sends along with the code.
					JoinWed();
				}
			}

			@Override
			public void onError(int code, String errorMessage) {
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_LONG).show();

			}
		}).Register(userName, userTele,
				userPass, sexTxt, WD_MEMBER_REGISTER);

	}
}
