/*
 * Lists the current wedding's invitation cards and opens the sharing screen for the tapped one.
 * onCreate loads the list at once. The listener maps each returned card to a row with an image and
 * a title. A tap passes that row's id on as the invitation_card_id extra.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.InvitationUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.WDAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// 邀请函列表
public class InvitationListActivity extends BaseActivity {
	private ListView mInvitationList;
	private final int WD_GET_CARD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_list);
		mInvitationList = (ListView) findViewById(R.id.InvitationList);
		GetInvitationCardList();
	}

	public void GetInvitationCardList() {

		new InvitationUC(this, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess,
					int whatFlag) {
				String[] from = new String[] { "card_img", "card_title" };
				ArrayList<HashMap<String, Object>> arrayList = InvitationUC
						.GetInvitationCardHashMap(data);
				// Keys in from pair by position with the view ids: card_img goes to the image and
				// card_title to the title text. It is final so the click listener can read it.
				final WDAdapter wdAdapter = new WDAdapter(
						InvitationListActivity.this, arrayList,
						R.layout.card_list, from, new int[] {
								R.id.InvitationCardImg, R.id.InvitationTitleTxt });
				mInvitationList.setAdapter(wdAdapter);
				mInvitationList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, Object> hashMap = (HashMap<String, Object>) wdAdapter
										.getItem(position);
								Intent intent = new Intent();
								intent.setClass(InvitationListActivity.this,
										InvitationGuestsActicity.class);
								// The row's id is read through toString and parsed, so a
								// non-numeric id throws NumberFormatException.
								intent.putExtra("invitation_card_id", Integer
										.parseInt(hashMap.get("id").toString()));
								startActivity(intent);

							}
						});
			}

			// Errors are ignored, leaving the list without an adapter.
			@Override
			public void onError(int code, String errorMessage) {
			}
		}).GetInvitationCardByWedCode(
				mApplication.getCurrentWedInfo().getWedCode(), 0, 1, 100, WD_GET_CARD);

	}

}
