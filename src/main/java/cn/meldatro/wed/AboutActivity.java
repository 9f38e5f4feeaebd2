/*
 * Shows an about screen with a fixed line of text and then asks NewsUC for the page of channel 2.
 * When a reply tagged WD_GET_NEWS_PAGER arrives, the text is replaced with that page's content.
 */
package cn.meldatro.wed;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.NewsUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.model.NewsInfo;

public class AboutActivity extends BaseActivity {
	private final int mChannelID = 2;
	private static final int WD_GET_NEWS_LIST = 0;
	private static final int WD_GET_NEWS_PAGER =1;
	private TextView mAboutTxt;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and its result tells
		// setCustomerTitle whether the custom title was granted.
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		setCustomerTitle(getString(R.string.About),custTitle);
		mAboutTxt = (TextView)findViewById(R.id.AboutTxt);
		findViewById(R.id.CloseBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		// This text stays on screen if the request fails or never answers.
		mAboutTxt.setText("欢迎加入群：123456789（示例群）讨论和反馈问题；");
		GetNewsInfo(mChannelID);
	}
	
	public void GetNewsInfo(int channelID){
		NewsUC nuc = new NewsUC(this, new BaseUC.AsynListener() {
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				
				
			}
			
			@Override
			public void completed(int code, String data, String mess, int whatFlag) {
				// Only the reply tagged with the flag passed at the request updates the view.
				if(whatFlag==WD_GET_NEWS_PAGER)
				{
					NewsInfo ni = NewsUC.GetNewsInfo(data);
					mAboutTxt.setText(ni.getmContent());
				}
				
			}
		});
		nuc.GetPagerInfoByChannelID(channelID,WD_GET_NEWS_PAGER);
	}

}
