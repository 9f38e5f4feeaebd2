/*
 * Lets a user who has no current wedding create one from a bride name, a groom name, a date and a
 * free sacrament text. The inputs are checked and then sent to the server through WedUC.AddWed
 * together with the current member. On success, the JSON reply fills in the server-assigned
 * fields, and the result becomes the application's current wedding. While the current wedding's ID
 * is not positive, the back key does not close the screen; it offers to stay and create a wedding
 * or to open JoinWedActivity.
 */
package cn.meldatro.wed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.CommonUtility;
import cn.meldatro.model.WedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWedActivity extends BaseActivity implements View.OnClickListener {
    private EditText mBrideEdit = null;
    private EditText mGroomEdit = null;
    private EditText mWedSacramentEdit = null;
    private EditText mWedTimeEdit = null;
    /**
     * Request code passed to AddWed as whatFlag; the completed callback below does not look at it.
     */
    private final int WD_ADD_WED = 0;
    private Button mSubmitBtn;

    /**
     * Calls getID on the current wedding without a null check, so the application must always hold
     * a WedInfo here, even an empty one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        WedInfo wi = mApplication.getCurrentWedInfo();
        // A positive ID means a wedding is already set, so every key, back included, gets the
        // normal behaviour.
        if (wi.getID() > 0) {
            flag = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message says the user must create or join a wedding; this branch only runs for
            // the back key while no wedding is set.
            builder.setMessage("您需要创建或加入一个婚礼。")
                    .setNegativeButton("创建",
                            new DialogInterface.OnClickListener() {
                                // Dismissing the dialog is all the "create" choice does: the user
                                // stays on this form.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }
                    )
                    .setPositiveButton("被邀请",
                            new DialogInterface.OnClickListener() {
                                // Opens the join screen without finishing this one, so returning
                                // from it lands back here.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setClass(CreateWedActivity.this, JoinWedActivity.class);
                                    startActivity(intent);
                                }
                            }
                    )
                    .create().show();
            // Returning true consumes the back press, so the activity is not closed.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; the returned
        // flag tells setCustomerTitle whether the custom title is available.
        boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//这个要写在前面
        setContentView(R.layout.activity_create_wed);
        setCustomerTitle(getString(R.string.create_wed), custTitle);
        mBrideEdit = (EditText) findViewById(R.id.BrideEdit);
        mGroomEdit = (EditText) findViewById(R.id.GroomEdit);
        mWedTimeEdit = (EditText) findViewById(R.id.WedTimeEdit);
        mWedSacramentEdit = (EditText) findViewById(R.id.WedSacramentEdit);
        mSubmitBtn = (Button) findViewById(R.id.SubmitBtn);
        mSubmitBtn.setOnClickListener(this);
        findViewById(R.id.InvitedBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SubmitBtn:
                String brideEditTxt = mBrideEdit.getText().toString();
                String groomEditTxt = mGroomEdit.getText().toString();
                String dateEditTxt = mWedTimeEdit.getText().toString();
                // Names are trimmed only for this check, so whitespace-only names are rejected,
                // but the untrimmed text is what gets stored.
                if (brideEditTxt.trim().equals("")) {
                    Toast.makeText(CreateWedActivity.this, "新娘名称不能为空", Toast.LENGTH_LONG).show();
                } else if (groomEditTxt.trim().equals("")) {
                    Toast.makeText(CreateWedActivity.this, "新郎名称不能为空", Toast.LENGTH_LONG).show();
                } else if (!CommonUtility.IsDate(dateEditTxt)) {
                    Toast.makeText(CreateWedActivity.this, "日期格式错误，正确格式：2015-10-01", Toast.LENGTH_LONG).show();
                } else {
                    // Declared final because the callback captures it and adds the server's fields
                    // to this same object.
                    final WedInfo wi = new WedInfo();
                    wi.setBrideName(brideEditTxt);
                    wi.setGroomName(groomEditTxt);
                    wi.setDate(mWedTimeEdit.getText().toString());
                    wi.setSacrament(mWedSacramentEdit.getText().toString());
                    // The request carries the current member, so the creator becomes part of the
                    // new wedding in one call.
                    new WedUC(this, new BaseUC.AsynListener() {

                        @Override
                        public void completed(int code, String data, String mess, int whatFlag) {
                            // Any non-zero code counts as failure: the server's message is shown
                            // and the form stays open for another try.
                            if (code != 0) {
                                Toast.makeText(CreateWedActivity.this, mess, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CreateWedActivity.this, "创建成功，并且已经加入婚礼！", Toast.LENGTH_LONG).show();
                                // finish() only schedules closing, so the parsing and
                                // setCurrentWedInfo below still run. RESULT_OK tells MainActivity
                                // that a wedding was created.
                                setResult(RESULT_OK);
                                CreateWedActivity.this.finish();
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // ID is read with get and toString before parsing, so it is
                                    // accepted whether the JSON holds a number or a numeric
                                    // string.
                                    wi.setID(Integer.valueOf(json.get("ID").toString()));
                                    wi.setWedCode(json.getString("WedCode"));
                                    wi.setUpdateTime(json.getString("UpdateTime"));
                                    wi.setCreateTime(json.getString("CreateTime"));
                                    wi.setGroomMemberID(json.getInt("GroomMemberID"));
                                    wi.setBrideMemberID(json.getInt("BrideMemberID"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Placed after the catch, so the wedding is stored even when the
                                // reply could not be parsed.
                                mApplication.setCurrentWedInfo(wi);
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            Toast.makeText(CreateWedActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }).AddWed(wi, mApplication.getMemberInfo(), WD_ADD_WED);
                }

                break;
            // Takes the user straight to the join screen for weddings they were invited to,
            // leaving this screen on the stack.
            case R.id.InvitedBtn:
                Intent i = new Intent();
                i.setClass(this, JoinWedActivity.class);
                startActivity(i);
                break;
        }
    }
}
