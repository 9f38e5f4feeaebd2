/*
 * Shows the blessing messages for the current wedding and lets the member send one or reply to
 * one. onCreateView reads the wedding and member from the application, checks whether the member
 * is the bride or groom, loads the list and wires the send button. A tapped link in a list row
 * reaches mListener, which sets mFatherID and the hint, so the next message is sent as a reply.
 * When an add completes, the whole list is loaded again; both requests go through the shared
 * blessUC field, which each call replaces.
 */
package cn.meldatro.wed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.BlessUC;
import cn.meldatro.common.BaseFragement;
import cn.meldatro.common.BlessListAdapter;
import cn.meldatro.model.BlessInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BlessFragment extends BaseFragement {

    private LinearLayout mBlessLine;
    private EditText mMessageContentTxt;
    private Button mSendBtn;
    private ListView mBlessListView;
    /**
     * 0, the default, sends a message that replies to nobody; mListener sets it to the tapped
     * message's ID.
     */
    private int mFatherID;
    private BlessUC blessUC;
    /**
     * Each request passes one of these as whatFlag, and completed switches on it to tell which
     * request finished.
     */
    private static final int WD_GET_BLESS = 1;
    private static final int WD_ADD_BLESS = 2;
    private WedInfo wi;
    private MemberInfo mi;
    private TextView mNoBlessView;
    private boolean mIsSelfWed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers no main-view listener and no drawable for this screen.
        mBaseActivity.registMainViewListener(null,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bless_fragment, container, false);
        mBaseActivity.unRegistRightViewListener();
        mBlessListView = (ListView) rootView.findViewById(R.id.BlessListView);
        mMessageContentTxt = (EditText) rootView.findViewById(R.id.MessageContentTxt);
        mSendBtn = (Button) rootView.findViewById(R.id.SendBut);
        mBlessLine = (LinearLayout) rootView.findViewById(R.id.BlessLine);
        mNoBlessView = (TextView) rootView.findViewById(R.id.NoBlessSuggestView);

        // Both must be non-null, because the wed code, names and member ID are read from them
        // below.
        wi = mApplication.getCurrentWedInfo();
        mi = mApplication.getMemberInfo();

     // 非自己婚礼
        mIsSelfWed = wi.getBrideMemberID() == mi.getID() || wi.getGroomMemberID() == mi.getID();
        // The title is changed only for someone else's wedding.
        if (!mIsSelfWed) {
            String name = String.format("%1$s&%2$s-新婚", wi.getGroomName(), wi.getBrideName());
            mBaseActivity.setCustomerTitle(name);
        }

        LoadBlessMessage(wi.getWedCode());

        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String conten = mMessageContentTxt.getText().toString();

                // Whitespace-only text is rejected, but the text is sent untrimmed.
                if (conten.trim().equals("")) {
                    Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // A new BlessUC replaces the field on each send.
                    blessUC = new BlessUC(getActivity(), new BaseUC.AsynListener() {
                        @Override
                        public void onError(int code, String errorMessage) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void completed(int code, String data, String mess, int whatFlag) {
                            switch (whatFlag) {
                                case WD_ADD_BLESS:
                                    // Only a finished add clears the box and reloads the list; the
                                    // code is not checked.
                                    mMessageContentTxt.setText("");
                                    LoadBlessMessage(wi.getWedCode());
                                    break;
                            }
                        }
                    });

                    BlessInfo bi = new BlessInfo();
                    bi.setmWedCode(wi.getWedCode());
                    bi.setmSenderID(mi.getID());
                    bi.setmFatherID(mFatherID);
                    bi.setmCotent(conten);
                    bi.setmStatus(0);
                    blessUC.AddBless(bi, WD_ADD_BLESS);
                    // The hint and mFatherID are reset when the request is sent, not when it
                    // completes, so the next message goes back to replying to nobody.
                    mMessageContentTxt.setHint(String.format("祝福%1$s", wi.getName()));
                    mFatherID = 0;
                }
            }
        });

        return rootView;
    }

    /**
     * Passed to every adapter built in LoadBlessMessage, so taps on reply links come back here.
     */
    private BlessListAdapter.onLinkClickListener mListener = new BlessListAdapter.onLinkClickListener() {

        @Override
        public void onClick(int fatherID, String fatherName) {
            mFatherID = fatherID;
            mMessageContentTxt.setHint(String.format("回复%1$s", fatherName));
            // The field takes focus before showSoftInput, so the keyboard opens for it.
            mMessageContentTxt.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .showSoftInput(mMessageContentTxt, 0);
        }
    };

    /**
     * Fetches the wedding's blessings, then sets the empty-list hint and gives the list view a new
     * adapter.
     */
    private void LoadBlessMessage(String wedCode) {
        blessUC = new BlessUC(getActivity(), new BaseUC.AsynListener() {
            @Override
            public void onError(int code, String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                switch (whatFlag) {
                    case WD_GET_BLESS:
                        // Each entry is a map keyed by the names listed in from below.
                        ArrayList<HashMap<String, Object>> arrayList = BlessUC.GetArraylist(data);

                        // The empty-list hint linking to the invitation screen appears only on the
                        // member's own wedding, and is hidden again once blessings arrive.
                        if (mIsSelfWed && arrayList.size() == 0) {
                            mNoBlessView.setText(getString(R.string.no_bless_hite));
                            mNoBlessView.setVisibility(View.VISIBLE);
                            mNoBlessView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.setClass(getActivity(), InvitationGuestsActicity.class);
                                    startActivity(i);
                                }
                            });
                        } else {
                            mNoBlessView.setVisibility(View.GONE);
                        }

                        // from and to are paired by position: head_url goes to HeadImage, and so
                        // on up to reply_content, which goes to ReplyContents.
                        String[] from = {"head_url", "name", "position", "content", "create_time", "reply_content"};
                        int[] to = {R.id.HeadImage, R.id.UserName, R.id.Position, R.id.BlessContext, R.id.SendTime, R.id.ReplyContents};

                        // A new adapter is built on every load and replaces the old one, so the
                        // list always shows the latest full answer.
                        BlessListAdapter mWdAdapter = new BlessListAdapter(getActivity(), arrayList, R.layout.list_bless, from, to, mListener);

                        mBlessListView.setAdapter(mWdAdapter);
                        mWdAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // WD_GET_BLESS lets completed tell this answer apart from an add.
        blessUC.GetBlessByWedCode(wedCode, WD_GET_BLESS);
    }
}
