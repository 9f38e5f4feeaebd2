/*
 * Shows the current wedding's bride, groom, date and sacrament for editing, and saves the changes
 * through WedUC. The fields are read-only, and the save button is hidden, unless the signed-in
 * member is the bride or the groom. Saving checks the date text first, then updates the
 * application's wedding object before the server call, and closes the screen only when the server
 * reports code 0.
 */
package cn.meldatro.wed;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.CommonUtility;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

public class WedInfoActivity extends BaseActivity {

    private EditText mBrideEdit;
    private EditText mGroomEdit;
    private EditText mWedTimeEdit;
    private EditText mWedSacramentEdit;

    private Button mSaveBtn;
    WedInfo wi;
    WedUC wedUC;
    /**
     * Sent with the update request and matched against whatFlag in completed.
     */
    private final int WD_UPDATE_WED = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wed_info);
        setCustomerTitle(getString(R.string.wed_info), custTitle);

        mBrideEdit = (EditText) this.findViewById(R.id.BrideEdit);
        mGroomEdit = (EditText) this.findViewById(R.id.GroomEdit);
        mWedTimeEdit = (EditText) this.findViewById(R.id.WedTimeEdit);
        mWedSacramentEdit = (EditText) this.findViewById(R.id.WedSacramentEdit);

        mSaveBtn = (Button) this.findViewById(R.id.SaveBtn);

        wi = mApplication.getCurrentWedInfo();
        mBrideEdit.setText(wi.getBrideName());
        mGroomEdit.setText(wi.getGroomName());
        mWedTimeEdit.setText(wi.getDateString());
        mWedSacramentEdit.setText(wi.getSacrament());

        MemberInfo mi = mApplication.getMemberInfo();
        // A member is compared by ID with the two member IDs stored on the wedding; anyone else
        // gets view-only fields.
        if (mi.getID() != wi.getBrideMemberID() && mi.getID() != wi.getGroomMemberID()) {
            mBrideEdit.setEnabled(false);
            mGroomEdit.setEnabled(false);
            mWedTimeEdit.setEnabled(false);
            mSaveBtn.setEnabled(false);
            mWedSacramentEdit.setEnabled(false);

            mSaveBtn.setVisibility(View.GONE);
        }

        mSaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveWedInfo();
            }
        });
    }

    public void SaveWedInfo() {
        // WedInfo.setDate would store today's date for text it cannot read.
        if (!CommonUtility.IsDate(mWedTimeEdit.getText().toString())) {
            Toast.makeText(WedInfoActivity.this, "日期格式错误，正确格式：2015-10-01", Toast.LENGTH_LONG).show();
            return;
        }
        // These edits change wi, the object read from mApplication, so the app's wedding data
        // changes even if the server update later fails.
        wi.setGroomName(mGroomEdit.getText().toString());
        wi.setBrideName(mBrideEdit.getText().toString());
        wi.setDate(mWedTimeEdit.getText().toString());
        wi.setSacrament(mWedSacramentEdit.getText().toString());

        // Stores the edited object back before the request, so other screens see the new values
        // right away.
        mApplication.setCurrentWedInfo(wi);

        wedUC = new WedUC(this, new BaseUC.AsynListener() {

            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(WedInfoActivity.this, "错误信息=" + errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void completed(int code, String data, String message, int whatFlag) {
                switch (whatFlag) {
                    case WD_UPDATE_WED:
                        // A non-zero code gives no message and keeps the screen open; errors in
                        // the call itself come through onError instead.
                        if (code == 0) {
                            Toast.makeText(WedInfoActivity.this, "婚礼信息保存成功！", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        break;
                }
            }
        });

        // Sends the whole edited wedding record, identified by its wedding code.
        wedUC.UpdateWedInfoByWedCode(wi, WD_UPDATE_WED);
    }
}
