/*
 * Shows the signed-in member's weddings in a list and opens one when a row is tapped. On creation
 * it asks WedUC for the list by the member ID held in mApplication. An empty list sends the user
 * to CreateWedActivity; otherwise a WDAdapter binds each row to list_wed. A tap sends the row's
 * wedding code to WedUC, and any reply other than "0" is parsed into WedInfo, stored as the
 * current wedding, and MainActivity is started. The Handler handles the same two outcomes, chosen
 * by the message's what value.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.WDAdapter;
import cn.meldatro.model.WedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class WedListActivity extends BaseActivity {

	private ListView mWedListView;
	private WDAdapter mWdAdapter;

	/**
	 * Passed to WedUC as the request flag and matched by the Handler's switch, so the two values
	 * must stay distinct.
	 */
	private final int WD_GET_WED_LIST = 0;
	private final int WD_GET_WEDINFO = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; the returned flag tells setCustomerTitle whether the
		// custom title feature was granted.
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_join_wed_list);

		setCustomerTitle(getString(R.string.switch_wed), custTitle);

		mWedListView = (ListView) findViewById(R.id.WedListView);

		mWedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code is read from the tapped row's view rather than the adapter data, so it
				// depends on the row binding WedCode into WedCodeTxt.
				TextView mWedCodeTxt = (TextView) view
						.findViewById(R.id.WedCodeTxt);

				String wedCodeTxt = mWedCodeTxt.getText().toString();

				// A code of only spaces counts as empty, so no request is sent.
				if (wedCodeTxt.trim().equals("")) {
					Toast.makeText(WedListActivity.this,
							"进入婚礼失败，婚礼邀请码为空！", Toast.LENGTH_LONG).show();
				} else {
					new WedUC(getApplicationContext(),
							new BaseUC.AsynListener() {

								@Override
								public void onError(int resultCode,
										String message) {
									Toast.makeText(WedListActivity.this, message,
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void completed(int resultCode,
										String data, String mess, int whatFlag) {

									// The reply "0" marks a code with no wedding; any other reply
									// is treated as wedding data.
									if (!data.equals("0")) {
										mApplication.setCurrentWedInfo(WedInfo
												.Parse(data));
										Intent intent = new Intent();
										intent.setClass(WedListActivity.this,
												MainActivity.class);
										startActivity(intent);
									} else {
										Toast.makeText(
												WedListActivity.this,
												"进入婚礼失败，婚礼邀请码为无效！",
												Toast.LENGTH_LONG).show();
									}

								}
							}).GetWedInfoByWedCode(wedCodeTxt, WD_GET_WEDINFO);
				}

			}
		});

		GetWedListByMemberID();
	}

	/**
	 * Requires mApplication.getMemberInfo() to be set before this runs, since its ID is read
	 * directly. The reply fills the list or redirects to wedding creation.
	 */
	public void GetWedListByMemberID() {
		new WedUC(this, new BaseUC.AsynListener() {

			@Override
			public void onError(int resultCode, String message) {
				Toast.makeText(WedListActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void completed(int resultCode, String data, String mess,
					int whatFlag) {
				// Keys and view IDs pair by index, e.g. "WedCode" fills R.id.WedCodeTxt, which the
				// row click listener later reads.
				String[] from = { "WedName", "WedCode", "WedDate", "ImageURL",
						"Descriptin", "Sacrament" };
				int[] to = { R.id.WedNameTxt, R.id.WedCodeTxt, R.id.DateTxt,
						R.id.WedImage, R.id.DescriptionTxt, R.id.WedSacramentTxt };

				ArrayList<HashMap<String, Object>> arrayList = WedUC
						.GetWedListHashMap(data);

				if (arrayList.size() == 0) {
					// This activity is not finished here, so it stays beneath CreateWedActivity.
					Intent intent = new Intent();
					intent.setClass(WedListActivity.this,
							CreateWedActivity.class);
					startActivity(intent);

					Toast.makeText(WedListActivity.this,
							"您还没有创建过婚礼，请在这里先创建婚礼活动！", Toast.LENGTH_LONG)
							.show();
				} else {

					mWdAdapter = new WDAdapter(WedListActivity.this, arrayList,
							R.layout.list_wed, from, to);

					mWedListView.setAdapter(mWdAdapter);
				}

			}
		}).GetWedListByMemberID(mApplication.getMemberInfo().getID(),
				WD_GET_WED_LIST);
	}

	/**
	 * Reads the reply from the message bundle's "data" key; for the list case it binds only the
	 * name and code columns.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String data = b.getString("data");

			switch (msg.what) {
			case WD_GET_WED_LIST:
				String[] from = { "WedName", "WedCode" };

				ArrayList<HashMap<String, Object>> arrayList = WedUC.GetWedListHashMap(data);

				mWdAdapter = new WDAdapter(WedListActivity.this, arrayList,
						R.layout.list_wed, from, new int[] { R.id.WedNameTxt,
								R.id.WedCodeTxt });

				mWedListView.setAdapter(mWdAdapter);

				break;
			case WD_GET_WEDINFO:
				if (!data.equals("0")) {
					mApplication.setCurrentWedInfo(WedInfo.Parse(data));
					Intent intent = new Intent();
					intent.setClass(WedListActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(WedListActivity.this, "进入婚礼失败，婚礼邀请码为无效！",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:

				break;
			}
		}
	};

}
