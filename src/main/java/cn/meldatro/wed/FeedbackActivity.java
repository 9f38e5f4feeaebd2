/*
 * Collects free-text feedback and sends it through MemberUC.Feedback together with the current
 * member's ID and phone number. On completion it thanks the user and closes the screen; on error
 * it shows the message and stays open.
 */
package cn.meldatro.wed;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.MemberUC;
import cn.meldatro.common.BaseActivity;

public class FeedbackActivity extends BaseActivity{
	private EditText mMessageContent = null;
	private Button mSubmitBtn=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//这个要写在前面
		setContentView(R.layout.activity_feedback);
		setCustomerTitle(getString(R.string.feedback), custTitle);

		mMessageContent = (EditText) findViewById(R.id.MessageContentTxt);
		mSubmitBtn=(Button)findViewById(R.id.SubmitBtn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message=mMessageContent.getText().toString();
				// Only a completely empty message is rejected; whitespace-only text is sent as is.
				// The current member must be set, since its ID and phone are read without a null
				// check.
				if(message.isEmpty()){
					Toast.makeText(FeedbackActivity.this, "请输入您的宝贵建议!", Toast.LENGTH_LONG).show();
				}else{
					Feedback(message, mApplication.getMemberInfo().getID(), mApplication.getMemberInfo().getTele());
				}
			}
		});
	}
	public void Feedback(String message,int memberID,String tel) {
		new MemberUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess, int whatFlag) {

				// Completion is treated as success whatever the code and data are, so the thanks
				// message and the closing happen every time.
				Toast.makeText(FeedbackActivity.this, "感谢您的支持！我们一定会认真对待您的建议！", Toast.LENGTH_LONG).show();
				FeedbackActivity.this.finish();

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(FeedbackActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}).Feedback(message, memberID, tel);
	}
}
