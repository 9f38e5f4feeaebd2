/*
 * Shows one invitation card for the current wedding and shares it by mail, WeChat or QQ. onCreate
 * reads the card id from the intent and asks InvitationUC for that card. An empty result sends the
 * user to MakeInvitationActivity; otherwise the card image is loaded and its full url kept in
 * mCardURL. shareListener builds each message from mCardURL, the member and the wedding info.
 * After a completed QQ share, Invitation logs the share with the server.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.InvitationUC;
import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.model.InvitationCardInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.ShareContent;
import cn.meldatro.model.WedInfo;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

// 邀请宾客
public class InvitationGuestsActicity extends BaseActivity {
	/**
	 * Request flag passed with the card lookup; the listener receives it as whatFlag but does not
	 * check it.
	 */
	private static final int WD_GET_INVITATION = 1;

	public static final int WD_INVITATION_GUESTS = 2;
	private ImageView mInvitationCardImg;
	private Button mQQShareBtn;
	private Button mWeiXinShareBtn;
	private Tencent mTencent;
	// 记录邀请函URL
	private String mCardURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which Android enforces; its result
		// tells setCustomerTitle whether the custom title is available.
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_invitation_guests);
		super.setCustomerTitle(getString(R.string.invited), custTitle);
		mInvitationCardImg = (ImageView) findViewById(R.id.InvitationCardImg);
		mQQShareBtn = (Button) findViewById(R.id.QQShareBtn);
		mWeiXinShareBtn = (Button) findViewById(R.id.WeiXinShareBtn);
		findViewById(R.id.MailShareBtn).setOnClickListener(shareListener);
		mQQShareBtn.setOnClickListener(shareListener);
		mWeiXinShareBtn.setOnClickListener(shareListener);
		// Defaults to 0 when the intent carries no card id; InvitationListActivity supplies this
		// extra from the tapped row.
		mInvitationCardID = this.getIntent().getIntExtra(
				"invitation_card_id", 0);
		new InvitationUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				ArrayList<InvitationCardInfo> ici = InvitationUC
						.GetInvitationCardInfos(data);
				// With no card for this wedding yet, the user is sent to MakeInvitationActivity,
				// and this screen stays beneath it in the back stack.
				if (ici.size() == 0) {
					Intent in = new Intent();
					in.setClass(InvitationGuestsActicity.this,
							MakeInvitationActivity.class);
					startActivity(in);
				} else {
					// Every card loads into the same ImageView, so with several cards the last one
					// is shown and mCardURL holds the last non-empty url.
					for (InvitationCardInfo ii : ici) {
						if (ii.getUrl().equals("")) {
							mInvitationCardImg
									.setImageResource(R.drawable.wed_icon);
						} else {
							// mCardURL stays null until a card with a non-empty url arrives; the
							// share handlers check or embed it.
							mCardURL = "http://www.wedshare.example"
									+ ii.getUrl();
							AsyncImageLoad.INSTANCE.loadImage(
									mInvitationCardImg, mCardURL);
						}
					}

				}
			}

			@Override
			public void onError(int code, String errorMessage) {
				Toast.makeText(InvitationGuestsActicity.this, errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}).GetInvitationCardByWedCode(
				mApplication.getCurrentWedInfo().getWedCode(),
				mInvitationCardID, 1, 1, WD_GET_INVITATION);

	}

	private int mInvitationCardID = 0;
	// 分享邀请函
	protected View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Built on every click, though only the WeChat case reads it.
			ShareContent sc = GetShareContent();
			switch (view.getId()) {
			// 邮件分享
			case R.id.MailShareBtn: {
				// If the card has not loaded, mCardURL is null and the format writes the text null
				// into the img tag.
				String mailText = String.format(
						"我要通过邮件发送请柬，<img src='%1$s' />", mCardURL);
				String title = String.format("%1$s的邀请",
						mApplication.getMemberInfo().getUserName());

				Uri uri = Uri.parse("mailto:invite@mail.example");
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
				mailIntent
						.putExtra(Intent.EXTRA_SUBJECT, title);
				mailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
				startActivity(Intent.createChooser(mailIntent, "请选择邮件发送软件"));
				break;
			}
			case R.id.WeiXinShareBtn: {
				regToWX();
				WXTextObject textObj = new WXTextObject();
				textObj.text = sc.GetContent();

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = sc.GetContent();

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction id of this request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				api.sendReq(req);
				break;
			}
			case R.id.QQShareBtn: {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						InvitationGuestsActicity.this);
				Bundle params = new Bundle();
				WedInfo wi = mApplication.getCurrentWedInfo();
				MemberInfo mi = mApplication.getMemberInfo();

				// A blank or whitespace-only user name falls back to the phone number, e.g. a name
				// of two spaces gives the tele value.
				String nickName = (mi.getUserName().trim().length() == 0) ? mi
						.getTele() : mi.getUserName();
				String title = String.format("%1$s的邀请", nickName);

				String desc = String
						.format("%1$s&%2$s在%3$s要结婚了，下载‘执手婚礼’，和其他宾朋一起拍照，帮新人留住美好瞬间吧！",
								wi.getGroomName(), wi.getBrideName(),
								wi.getDate());
				params.putString(
						"targetUrl",
						"http://www.wedshare.example/wed/download.aspx?invite_id="
								+ mInvitationCardID);
				params.putString("title", title);
				// The default logo is put first, and the card url, when present, replaces it under
				// the same key.
				params.putString("imageUrl",
						"http://www.wedshare.example/i/logo.png");
				if (mCardURL != null && !mCardURL.equals(""))
					params.putString("imageUrl", mCardURL);
				params.putString("summary", desc);
				params.putString("appName",
						getString(R.string.app_name));
				params.putInt("req_type", 1);
				mTencent.shareToQQ(InvitationGuestsActicity.this, params,
						new IUiListener() {

							@Override
							public void onComplete(Object obj) {
								Toast.makeText(InvitationGuestsActicity.this,
										obj.toString(), Toast.LENGTH_LONG)
										.show();
								// Only a completed share is logged, sent with share type "1"; a
								// cancel logs nothing.
								Invitation("1");
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(UiError error) {
								Toast.makeText(InvitationGuestsActicity.this,
										error.toString(), Toast.LENGTH_LONG)
										.show();
							}
						});
				break;
			}
			default:
				break;
			}
			return;
		}
	};

	/**
	 * Records a share with the server; the outcome, success or error, only shows in a toast and
	 * changes no state here.
	 */
	private void Invitation(String shareType) {
		new InvitationUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				Toast.makeText(InvitationGuestsActicity.this,
						"邀请的结果" + data, Toast.LENGTH_LONG).show();

			}

			@Override
			public void onError(int code, String errorMessage) {
				Toast.makeText(InvitationGuestsActicity.this,
						"邀请的结果:" + errorMessage, Toast.LENGTH_LONG).show();

			}
		}).InvitationGuestsLog(
				mApplication.getCurrentWedInfo().getWedCode(),
				mApplication.getMemberInfo().getID(), shareType,
				mInvitationCardID, "0001", mApplication.getLat(),
				mApplication.getLon(), WD_INVITATION_GUESTS);
	}
}
