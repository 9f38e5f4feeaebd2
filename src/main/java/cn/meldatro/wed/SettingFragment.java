/*
 * Builds the settings tab and makes this fragment the click listener of every button in BUTTONS.
 * On a click it starts the activity tied to that button's id.
 */
package cn.meldatro.wed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.meldatro.common.BaseFragement;

/**
 * The settings tab: each button opens the screen that does its job.
 */
public class SettingFragment extends BaseFragement implements View.OnClickListener {

    /**
     * The setting_fragment layout must contain each of these ids; otherwise findViewById returns
     * null and onCreateView throws.
     */
    private static final int[] BUTTONS = {R.id.InvitateFriendsBtn, R.id.MakeBlessBtn, R.id.WedBtn,
            R.id.CreateWedBtn, R.id.ToggleWedBtn, R.id.CustomSettingBtn, R.id.AboutBtn, R.id.FeedbackBtn};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity.registMainViewListener(null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        mBaseActivity.unRegistRightViewListener();
        // Every button shares this one listener, and onClick tells them apart by view id.
        for (int id : BUTTONS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The switch has a case for every id except FeedbackBtn, which reaches the default. An id
        // added to BUTTONS without its own case will therefore also open the feedback screen.
        Class<?> screen;
        switch (v.getId()) {
            case R.id.InvitateFriendsBtn:
                screen = InvitationGuestsActicity.class;
                break;
            case R.id.MakeBlessBtn:
                screen = MakeInvitationActivity.class;
                break;
            case R.id.WedBtn:
                screen = WedInfoActivity.class;
                break;
            case R.id.CreateWedBtn:
                screen = CreateWedActivity.class;
                break;
            case R.id.ToggleWedBtn:
                screen = WedListActivity.class;
                break;
            case R.id.CustomSettingBtn:
                screen = CustomGuideActivity.class;
                break;
            case R.id.AboutBtn:
                screen = AboutActivity.class;
                break;
            default:
                screen = FeedbackActivity.class;
                break;
        }
        // Each screen is a separate activity started on top of the host; no result comes back to
        // this fragment.
        startActivity(new Intent(getActivity(), screen));
    }
}
