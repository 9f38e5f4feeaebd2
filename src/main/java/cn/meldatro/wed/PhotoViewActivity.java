/*
 * Shows one album photo full screen in an image switcher, with a strip of thumbnails that can be
 * hidden. onCreate reads the album, photo and wed code from the intent's "data" bundle, shows the
 * opening photo at once and asks for the first page of ten album photos. The batch callback fills
 * _photoList, which backs both the strip and fling navigation, and records the opening photo's
 * index in _queuePosi. Strip taps and flings on the switcher move _queuePosi, load the large image
 * through AsyncImageLoad and mark the matching thumbnail.
 */
package cn.meldatro.wed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.PhotoUC;
import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.HorizontalListViewAdapter;
import cn.meldatro.customview.HorizontalListView;
import cn.meldatro.customview.ImageControl;
import cn.meldatro.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoViewActivity extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener
{

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private int SCREENWIDTH, SCREENHEIGHT;

	// The states which the user is trying to perform
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int LONG_PRESS = 3;// 长按的常量定义
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	private boolean isOnDouble = false;
	private boolean isLongPress = false;

	private GestureDetector mGestureDetector;
	private ImageSwitcher _switcher;
	/**
	 * Grows only by appends in the batch callback and is never cleared, so _queuePosi is always an
	 * index into it once photos have arrived.
	 */
	private List<PhotoInfo> _photoList = new ArrayList<PhotoInfo>();
	private HorizontalListView _horizonListView;
	private HorizontalListViewAdapter adapter;
	private String _imageURL;
	/**
	 * Current photo's index in _photoList; it starts at 0 and keeps that value if the opening
	 * photo's ID is not in the loaded batch.
	 */
	private int _queuePosi;
	private int _imageID;
	// 相册编号
	private int _albumID;
	private String _wedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);

		// A missing "data" bundle makes bundle null and the next line throw; albums_id falls back
		// to -1, and a missing image_id falls back to 0, which is then matched against loaded
		// photo IDs.
		Bundle bundle = getIntent().getBundleExtra("data");
		_albumID = bundle.getInt("albums_id", -1);
		_imageURL = bundle.getString("image_path");
		_imageID = bundle.getInt("image_id");
		_wedCode = bundle.getString("wed_code");

		// 获取默认分辨率
		getScreenWidth(this);

		// 初始化手势监听器
		mGestureDetector = new GestureDetector(this, new WDGestureListener());
		mGestureDetector.setOnDoubleTapListener(new WDDoubleGestureListener());
		// 设置长按事件有效
		mGestureDetector.setIsLongpressEnabled(true);

		_switcher = (ImageSwitcher) findViewById(R.id.PhotoSwitcher);
		// The switcher calls makeView to build its child views, so every photo it shows lands in
		// an ImageControl from there.
		_switcher.setFactory(this);

		// OnTouch
		_switcher.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim ACTION_DOWN; being long-clickable
		// makes the view's own touch handling claim it instead, which keeps later moves and the up
		// event flowing to onTouch and the detector.
		_switcher.setLongClickable(true);
		// 加载水平菜单
		_horizonListView = (HorizontalListView) findViewById(R.id.PhotoList);
		adapter = new HorizontalListViewAdapter(this, R.layout.horizontal_list_item, _photoList);
		_horizonListView.setAdapter(adapter);
		_horizonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PhotoInfo photo = (PhotoInfo) adapter.getItem(position);
				_queuePosi = position;
				_switcher.setInAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, android.R.anim.fade_in));
				_switcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, android.R.anim.fade_out));
				// Strips the "/s/" segment from the thumbnail URL, while flings and onCreate turn
				// it into "/l/".
				AsyncImageLoad.INSTANCE.loadImage(_switcher, photo.getUrl().replaceAll("/s/", "/"));
				adapter.setSelectIndex(position);
			}
		});

		// The bundle must carry "image_path". A null value throws here, and an empty string skips
		// the first load. _queuePosi becomes this photo's index once the first batch holds it.
		if (!_imageURL.equals(""))
			AsyncImageLoad.INSTANCE.loadImage(_switcher, _imageURL.replaceAll("/s/", "/l/"));

		// 加载第一批图片
		LoadImageByBatch(1, 10);
	}

	/**
	 * Records both display width and height in fields through the deprecated Display getters.
	 */
	public void getScreenWidth(Activity context)
	{
		@SuppressWarnings("deprecation")
		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();

		SCREENWIDTH = screenWidth;
		SCREENHEIGHT = screenHeight;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch on the switcher goes only to the detector, whose listeners below decide
		// between toggling the strip and changing photo.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 根据批次加载图片
	 */
	private void LoadImageByBatch(int pageIndex, int pageSize)
	{
		// Each call builds a new PhotoUC with its own listener, and results append to _photoList
		// in arrival order.
		PhotoUC uc = new PhotoUC(this, new BaseUC.AsynListener() {

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				Toast.makeText(PhotoViewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void completed(int code, String result, String mess, int whatFlag)
			{
				try
				{
					// Each array element is a JSON string that PhotoInfo parses, so one bad
					// element stops the loop with earlier photos already added.
					JSONArray array = new JSONArray(result);
					PhotoInfo pi = null;

					for (int i = 0; i < array.length(); i++)
					{
						String pStr = array.getString(i);
						pi = PhotoInfo.ParsePhotoInfo(pStr);

						_photoList.add(pi);
						// Remembers the last list index whose ID equals the opening photo's ID, so
						// the strip scrolls to it and the next fling steps from there.
						if (pi.getID() == _imageID)
							_queuePosi = _photoList.size() - 1;
					}
					adapter.notifyDataSetChanged();
					_horizonListView.setSelection(_queuePosi);
				}
				catch (JSONException e)
				{
					// On a parse failure the list and strip keep whatever was added before the
					// exception.
					e.printStackTrace();
				}
			}

		});
		uc.GetPhotosByAlbumID(this._albumID, pageIndex, pageSize, this._wedCode);
	}

	@Override
	public View makeView()
	{
		ImageControl iv = new ImageControl(this);
		// Black shows where FIT_CENTER leaves space around a photo whose aspect ratio differs from
		// the screen.
		iv.setBackgroundColor(Color.BLACK);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		iv.setLayoutParams(params);
		return iv;
	}

	float offsetX = 0;
	float maxScrolldistanceX = 0;
	float dx = 0, dy = 0;

	class WDGestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		/*
		 * 单击事件 ：如果显示则隐藏，否则显示
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Fires on the up of every tap, including the first tap of a double tap, because the
			// double-tap listener handles nothing.
			if (_horizonListView.getVisibility() == View.GONE)
			{
				_horizonListView.setVisibility(View.VISIBLE);
			}
			else
				_horizonListView.setVisibility(View.GONE);

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Without photos there is nothing to step to, so a fling before the batch arrives does
			// nothing.
			if (_photoList.isEmpty())
			{
				return false;
			}

			// 快速向右滑动，显示上一张
			if (velocityX > 200)
			{
				// A rightward fling faster than 200 pixels per second goes back one photo; with 10
				// photos and _queuePosi at 0 it becomes -1 and wraps to 9.
				_queuePosi--;
				if (_queuePosi < 0)
				{
					_queuePosi = _photoList.size() - 1;
				}

				_switcher.setInAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, R.anim.push_right_in));
				_switcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, R.anim.push_right_out));
			}
			else
			{
				// 其他情况显示下一张
				_queuePosi++;
				// Any other fling, slow or leftward, goes forward; with 10 photos, 9 becomes 10
				// and wraps to 0.
				if (_queuePosi >= _photoList.size())
				{
					_queuePosi = 0;
				}
				_switcher.setInAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, R.anim.push_left_in));
				_switcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoViewActivity.this, R.anim.push_left_out));
			}
			// 根据图片导航数据加载相应的图片
			AsyncImageLoad.INSTANCE.loadImage(_switcher, _photoList.get(_queuePosi).getUrl().replaceAll("/s/", "/l/"));
			// Scrolls the strip and highlights the thumbnail so it matches the photo just loaded.
			_horizonListView.setSelection(_queuePosi);
			adapter.setSelectIndex(_queuePosi);

			return true;
		}
	}

	class WDDoubleGestureListener implements GestureDetector.OnDoubleTapListener
	{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Returning false everywhere leaves double taps unhandled, so each tap counts as a
			// single tap.
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}

	}

	long tOri = 0;
}
