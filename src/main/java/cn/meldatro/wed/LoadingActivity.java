/*
 * Fetches the giver information for the wedding code in the wed_code extra and shows its Title,
 * Content and Bottom fields. The text views are bound before the request starts, since the
 * listener writes to them.
 */
package cn.meldatro.wed;

import android.os.Bundle;
import android.widget.TextView;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	private final int WD_GET_GOVERINFO = 0;
	private TextView mBottomTxt;
	private TextView mContentTxt;
	private TextView mTitleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the gift guide layout. The listener shows the giver info's title, content and
		// closing line in its three TextViews.
		setContentView(R.layout.activity_gift_guide);
		mBottomTxt = (TextView) findViewById(R.id.GiftBottomTxt);
		mContentTxt = (TextView) findViewById(R.id.GiftContentTxt);
		mTitleTxt = (TextView) findViewById(R.id.GiftTitleTxt);
		String wedCode = this.getIntent().getStringExtra("wed_code");
		new WedUC(LoadingActivity.this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				// Fields are set in order, so if a later key is missing, getString throws and the
				// earlier texts stay set; the error is only printed.
				try {
					JSONObject jo = new JSONObject(data);
					mTitleTxt.setText(jo.getString("Title"));
					mContentTxt.setText(jo.getString("Content"));
					mBottomTxt.setText(jo.getString("Bottom"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Errors are ignored, leaving the layout's own text.
			@Override
			public void onError(int code, String errorMessage) {
			}
		}).GetGiverInfo(wedCode, WD_GET_GOVERINFO);
	}
}
