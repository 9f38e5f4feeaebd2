/*
 * Lets the user write an invitation card over a template picture and save it. onCreate starts
 * LoadTemplate, whose async result fills the parallel arrays mTemplateUrl and mTemplateIDs and
 * only then attaches the image switcher's factory and swipe handling. Horizontal swipes move
 * mPictureIndex through those arrays with wrap-around and keep mTemplateID in step. Every swipe,
 * and every edit of the content or signature field, redraws the preview through
 * ReviewInvitationCard. The complete button checks the four inputs, sends an InvitationCardInfo
 * through InvitationUC and opens the guests screen with the returned card id.
 */
package cn.meldatro.wed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.InvitationUC;
import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.model.InvitationCardInfo;
import cn.meldatro.model.InvitationTemplateInfo;

import java.util.ArrayList;

/**
 * @description: The activity to make invitations.
 */
public class MakeInvitationActivity extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener 
{
	private EditText mTitleEdit;
	private ImageSwitcher mImgSwitch;
	private EditText mTemplateContentEdit;
	private EditText mRemarkEdit;
	private Button mInvitationListBtn;
	private Button mCompleteBtn;
	private String contentTxt;
	private String remarkTxt;
	private String titleTxt;
	/**
	 * Id of the chosen template; 0 means none is chosen, which blocks saving. It takes the first
	 * template's id once loading finishes and follows mPictureIndex on each swipe.
	 */
	private int mTemplateID;
	
	/**
	 * Request tags passed as whatFlag to the InvitationUC calls; the listeners here do not read
	 * them.
	 */
	private int WD_GET_ALL_TEMPLATE = 1;
	private int WD_SAVE_INVITATION = 2;
	private int mIsFirstRun;
	/**
	 * Parallel arrays filled by LoadTemplate: entry i of each belongs to the same template, and
	 * mPictureIndex indexes both.
	 */
	private String[] mTemplateUrl;
	private int[] mTemplateIDs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTemplateID = 0;
		
		/*Set custom window title.*/
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_making_invitation);
		setCustomerTitle("制作电子请帖", custTitle);
		
		LoadTemplate();
		
		/*register right view click event and set view style in title bar*/
		registRightViewListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(MakeInvitationActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, R.drawable.step_over);	
				
		/*register left view click event and set view style in title bar*/
		registLeftViewListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(MakeInvitationActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, R.drawable.wed_icon);
		
		unRegistLeftViewListener();
		mCompleteBtn = (Button) findViewById(R.id.CompleteBtn);
		mInvitationListBtn = (Button) findViewById(R.id.InvitationListBtn);
		mTemplateContentEdit = (EditText) findViewById(R.id.TemplateContent);
		mRemarkEdit = (EditText) findViewById(R.id.RemarkEdit);
		mTitleEdit = (EditText) findViewById(R.id.TitleEdit);
		mImgSwitch = (ImageSwitcher) findViewById(R.id.InvitationTemplateImgSwitch);
		// Each edit redraws the preview with the field's whole text as flag 1; the signature field
		// below uses flag 2.
		mTemplateContentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				ReviewInvitationCard(null, 1, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				
			}
		});
		
		mRemarkEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				ReviewInvitationCard(null, 2, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				
			}
		});
		
		mCompleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentTxt = mTemplateContentEdit.getText().toString();
				remarkTxt = mRemarkEdit.getText().toString();
				titleTxt = mTitleEdit.getText().toString();
				// Checks run in this order, and only the first failure is reported: title,
				// content, signature, then template. An empty field fails, but a field holding
				// only spaces passes.
				if (titleTxt.equals(""))
					Toast.makeText(MakeInvitationActivity.this, "请帖标题不能为空", Toast.LENGTH_LONG).show();
				else if (contentTxt.equals(""))
					Toast.makeText(MakeInvitationActivity.this, "请帖内容不能为空", Toast.LENGTH_LONG).show();	
				else if (remarkTxt.equals(""))
					Toast.makeText(MakeInvitationActivity.this, "请帖落款不能为空", Toast.LENGTH_LONG).show();	
				else if (mTemplateID==0)
					Toast.makeText(MakeInvitationActivity.this, "没有选择模版", Toast.LENGTH_LONG).show();	
				else 
				{
					InvitationCardInfo ici = new InvitationCardInfo();
					ici.setWedCode(mApplication.getCurrentWedInfo().getWedCode());
					ici.setContent(contentTxt);
					ici.setInscribe(remarkTxt);
					ici.setMemberID(mApplication.getMemberInfo().getID());
					ici.setTemplateID(mTemplateID);
					ici.setTitle(titleTxt);
					new InvitationUC(MakeInvitationActivity.this,new BaseUC.AsynListener()
					{
						@Override
						public void completed(int code, String data,
								String mess, int whatFlag)
						{
							if (code==0)
							{
								Intent intent = new Intent(MakeInvitationActivity.this, InvitationGuestsActicity.class);
								// On success the returned data is parsed as the new card's integer
								// id. Integer.valueOf throws if it is not numeric. A non-zero code
								// shows the server's message.
								intent.putExtra("invitation_card_id", Integer.valueOf(data));
								startActivity(intent);
							}
							else
								Toast.makeText(MakeInvitationActivity.this, mess, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onError(int code, String errorMessage)
						{
							Toast.makeText(MakeInvitationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}			
					}).SaveInvitationCard(ici, WD_SAVE_INVITATION);
				}
			}
			
		});
		
		mInvitationListBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MakeInvitationActivity.this, InvitationListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Draws content onto a copy of the current template's cached picture and shows it in the
	 * switcher. Flag 1 places the text block at (60, 558), flag 2 shifts it only 100 down, and any
	 * other flag shows the copy without text; ii is not read. Each call starts again from the
	 * cached plain picture, so the preview holds only the text of the latest call. Nothing happens
	 * until the picture is in the cache.
	 */
	public void ReviewInvitationCard(InvitationTemplateInfo ii, int flag, String content)
	{
		// templates not loaded yet
		if (mTemplateUrl == null || mTemplateUrl.length == 0)
			return;
		Bitmap bitmap = AsyncImageLoad.INSTANCE.getBitmapFromCache(mTemplateUrl[mPictureIndex]);
		if (bitmap == null)
			return;
		// The copy is mutable so a Canvas can draw on it, and the cached bitmap never receives
		// earlier text.
		Bitmap drawnBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(drawnBitmap);
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor("#ffff00"));
		textPaint.setTextSize(26);
		// StaticLayout breaks content into lines no wider than 390 pixels, with line height scaled
		// by 1.3; Paint text size 26 is in pixels.
		int width = 390;
		float strartX = 60f;
		float strartY = 558f;
		//StaticLayout implements text autowrapping
		StaticLayout layout = new StaticLayout(content, textPaint, width, 
				Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, false);
		switch (flag)
		{
			case 1: 
				canvas.translate(strartX, strartY);
				layout.draw(canvas);
				break;
			case 2: 
				canvas.translate(0, 100);
				layout.draw(canvas);
				break;
		}
		// ImageSwitcher puts the drawable into its next child and shows it, playing the in and out
		// animations last set in onTouch.
		mImgSwitch.setImageDrawable(new BitmapDrawable(getResources(), drawnBitmap));
		mImgSwitch.invalidate();
    }
	
	public void LoadTemplate()
	{
		new InvitationUC(this, new BaseUC.AsynListener()
		{
			@Override
			public void completed(int code, String data, String mess,
					int whatFlag)
			{
				// Both arrays take the size of the parsed list, so an empty list leaves them empty
				// and ReviewInvitationCard returns early.
				ArrayList<InvitationTemplateInfo> iiList = InvitationUC.GetTemplateList(data);
				mTemplateUrl = new String[iiList.size()];
				mTemplateIDs = new int[iiList.size()]; 
				for(int i=0; i<iiList.size(); i++)
				{
					InvitationTemplateInfo it = iiList.get(i);
					ImageView iv = new ImageView(MakeInvitationActivity.this);
					// Loading into a throwaway ImageView starts fetching each template picture;
					// ReviewInvitationCard later looks it up in the loader's cache by the URL
					// string built the same way below.
					AsyncImageLoad.INSTANCE.loadImage(iv, "http://www.invitecards.example"+it.getBackgroundImageUrl());
					mTemplateIDs[i] = it.getID();
					mTemplateUrl[i] = "http://www.invitecards.example" + it.getBackgroundImageUrl();
				}
				if (mTemplateIDs.length>0)
				{
					// The first template becomes the default, matching mPictureIndex, which starts
					// at 0.
					mTemplateID = mTemplateIDs[0];
					// The factory and swipe handling are set only now, and only with templates,
					// because makeView and onTouch read mTemplateUrl.
					mImgSwitch.setFactory(MakeInvitationActivity.this);
					mImgSwitch.setOnTouchListener(MakeInvitationActivity.this);
				}
			}
			
			@Override
			public void onError(int code, String errorMessage)
			{
				Toast.makeText(MakeInvitationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}).GetAllInvitationTemplate(0, 1, 100, WD_GET_ALL_TEMPLATE);
	}
	/**
	 * Index of the template shown; onTouch keeps it within 0 to mTemplateUrl.length-1.
	 */
	private int mPictureIndex;
	private float mTouchDownX;
	private float mTouchUpX;

	/**
	 * Tells a swipe from a tap by the horizontal distance in pixels between the down and up
	 * points. With three templates at index 0: down at 100 and up at 450 is a 350 right swipe and
	 * wraps the index to 2. Down at 450 and up at 100 moves it to 1. A 200 move either way leaves
	 * the index alone but still redraws the preview.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean b = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mTouchDownX = event.getX();
			// Returning true for the down event makes the view deliver the matching up event here.
			b = true;
		}
		else if  (event.getAction() == MotionEvent.ACTION_UP)
		{
			mTouchUpX = event.getX();
			if (mTouchUpX - mTouchDownX > 300)
			{
				mPictureIndex = (mPictureIndex == 0) ? mTemplateUrl.length - 1 : mPictureIndex - 1;
				mTemplateID = mTemplateIDs[mPictureIndex];
				mImgSwitch.setInAnimation(AnimationUtils.loadAnimation(MakeInvitationActivity.this,
						android.R.anim.slide_in_left));
				mImgSwitch.setOutAnimation(AnimationUtils.loadAnimation(MakeInvitationActivity.this,
						android.R.anim.slide_out_right));	
			} else if (mTouchDownX - mTouchUpX > 300)
			{
				mPictureIndex = (mPictureIndex == mTemplateUrl.length-1) ? 0 : mPictureIndex + 1;
				mTemplateID = mTemplateIDs[mPictureIndex];
				mImgSwitch.setInAnimation(AnimationUtils.loadAnimation(MakeInvitationActivity.this,
						R.anim.slide_in_right));
				mImgSwitch.setOutAnimation(AnimationUtils.loadAnimation(MakeInvitationActivity.this,
						R.anim.slide_out_left));
			}
			ReviewInvitationCard(null, 1, mTemplateContentEdit.getText().toString());
			b = true;
		}
		return b;
	}

	/**
	 * Called by the switcher to build its child views, first when LoadTemplate calls setFactory,
	 * after mTemplateUrl holds at least one entry. Each view starts loading the picture at the
	 * current index.
	 */
	@Override
	public View makeView()
	{
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(  
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)); 
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		AsyncImageLoad.INSTANCE.loadImage(imageView, mTemplateUrl[mPictureIndex]);

		return imageView;
	}
	
	/*handler the event triggered by the key*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean b = false;
		// Only an initial back press, with repeat count 0, opens the confirmation; returning true
		// marks it as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			new AlertDialog.Builder(this).setMessage("确定放弃继续制作电子请帖！").setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{ 
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{ 
					MakeInvitationActivity.this.finish();	
				}
			}).setNegativeButton("否", null).show();
			b = true;
		}
		else
			b = super.onKeyDown(keyCode, event); 
		return b;
	}
}
