/*
 * Base fragment that builds a titled, indeterminate progress dialog. In onCreate it takes the host
 * activity and its application, then forwards title-bar calls to that activity.
 */
package cn.meldatro.common;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.meldatro.wed.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseFragement extends Fragment {
	
	protected WDApplication mApplication;
	protected BaseActivity mBaseActivity;
	protected ProgressDialog _progress;
	private Boolean mIsCompletedDownload = true;
	private Boolean isNoData = false;
	private Boolean _isLastRow=false;
	
	/**
	 * These delegates rely on mBaseActivity, which is set only in onCreate, so calling them
	 * earlier throws NullPointerException.
	 */
	public void setCustomerTitle(String title, boolean custTitle)
	{
		mBaseActivity.setCustomerTitle(title, custTitle);
	}
	
	public void registLeftViewListener(View.OnClickListener listener,int resID)
	{
		mBaseActivity.registLeftViewListener(listener, resID);
	}
	
	public void logouLeftViewListener()
	{
		mBaseActivity.unRegistLeftViewListener();
	}
	
	public void registRightViewListener(View.OnClickListener listener,int resID)
	{
		mBaseActivity.registRightViewListener(listener, resID);
	}
	public void logoutRightViewListener(){
		mBaseActivity.unRegistRightViewListener();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_progress = new ProgressDialog(getActivity());
		_progress.setTitle(getString(R.string.app_name));
		_progress.setMessage(getString(R.string.waiting));
		_progress.setIndeterminate(true);
		_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		// The host must be a BaseActivity or the cast throws ClassCastException; mApplication is
		// copied from it.
		mBaseActivity=(BaseActivity)this.getActivity();
		mApplication = mBaseActivity.mApplication;
	}
}
