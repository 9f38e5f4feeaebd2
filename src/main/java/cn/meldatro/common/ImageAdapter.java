/*
 * Supplies a grid with one checkable cell per file, each showing a downscaled image. On a miss in
 * the soft-reference cache, getView shows the placeholder and hands the file to asynLoadImage.
 * That method decodes on a three-thread pool, caches the result and posts it through a Handler
 * back to the calling thread. The callback finds the cell by its path tag, so it updates only a
 * cell still bound to that file. Selection is tracked apart from the cells, in mSelectMap.
 */
package cn.meldatro.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.meldatro.wed.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter extends BaseAdapter {
	// Map<Integer,Boolean> 记录当前屏幕的CheckBox 是否选中状态
	public HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private Drawable mPlaceBitmap;
	private List<File> mFiles = new ArrayList<File>();
	private Context mContext;
	/**
	 * The GC may clear a soft reference, so a hit still needs a null check; the map is
	 * synchronized because pool threads write it while the UI thread reads it.
	 */
	private final Map<String, SoftReference<Bitmap>> cache;
	private ExecutorService pool;
	private GridView mGridView;

	private interface LoadedCallBack {
		void imageLoaded(Bitmap imageBitmap, String path);
	}

	public ImageAdapter(Context context, List<File> files, GridView gridView, Drawable placeBitmap) {
		this.mContext = context;
		this.mFiles = files;
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		mGridView = gridView;
		pool = Executors.newFixedThreadPool(3);
		mPlaceBitmap = placeBitmap;
	}

	public HashMap<Integer, Boolean> getCheckedItems() {
		return mSelectMap;
	}

	/**
	 * 设置每个CheckBox的选中状态
	 */
	public void setItemChecked(int mId, boolean isSelect) {
		mSelectMap.put(mId, isSelect);
	}


	/**
	 * 获取选中Item的数量
	 */
	public int getCheckedCount() {
		int count = 0;
		for (Iterator<Integer> iterator = mSelectMap.keySet().iterator(); iterator.hasNext();) {
			Object key =  iterator.next();
			count += mSelectMap.get(key)?1:0;
		}
		return count;
	}	
	
	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Grid cell with the image and a selection overlay; setChecked changes the flag and the
	 * overlay's visibility together.
	 */
	public class GridItem extends RelativeLayout implements Checkable{
		private final ImageView mImageView;
		private final ImageView mSeletedView;
		private boolean mChecked = false;
		private Context mContext;

		public GridItem(Context context){
			super(context);
			mContext = context;
			LayoutInflater.from(mContext).inflate(R.layout.grid_item, this);
			mImageView = (ImageView) findViewById(R.id.ImageView);
			mSeletedView = (ImageView) findViewById(R.id.SeletedView);
		}

		public void setImageBitmap(Bitmap image){
			mImageView.setImageBitmap(image);
		}
		
		public void resetImageDrawable(){
			mImageView.setImageDrawable(mPlaceBitmap);
		}

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
			
			if(checked){
				mSeletedView.setVisibility(View.VISIBLE);
			}else{
				mSeletedView.setVisibility(View.GONE);
			}
		}


		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItem view;
        if (convertView == null) {
        	view = new GridItem(mContext);
        	view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
        	// Recycled views are cast directly, so the grid must hand back only GridItems made
        	// here.
        	view = (GridItem) convertView;
        }
		
		final File f = mFiles.get(position);
		// The path tag lets the callback find the cell still showing this file; once the cell is
		// recycled its tag changes, so a late result for the old file finds no view.
		view.setTag(f.getAbsolutePath());

		Bitmap bitmap = getBitmapFromCache(f.getAbsolutePath());

		if (bitmap == null) {
			// Showing the placeholder first keeps a recycled cell from displaying the previous
			// file's image while loading.
			view.resetImageDrawable();
			asynLoadImage(f, new LoadedCallBack() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String path) {
					GridItem imageView = (GridItem) mGridView
							.findViewWithTag(path);
					if (imageView != null) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});
		} else {
			view.setImageBitmap(bitmap);
		}
		return view;
	}

	public void asynLoadImage(final File file, final LoadedCallBack callBack) {
		// The Handler is created on the thread that calls getView, so handleMessage runs the
		// callback there rather than on a pool thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callBack.imageLoaded((Bitmap) msg.obj, file.getAbsolutePath());
			}
		};

		pool.submit(new Runnable() {
			public void run() {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;

				// 不会进行解码操作，但可以计算半位图的高度和宽度。
				BitmapFactory.decodeFile(file.getAbsolutePath(), option);
				option.inJustDecodeBounds = false;
				// inSampleSize, 如果设置大于一的值，请求解码是二次采样的图像。
				// 例如,设置inSampleSize = = 4，解码器返回一个图像和1/4宽度和高度的像素。
				int be = (int) (option.outHeight / (float) 200);
				if (be <= 0) {
					be = 1;
				}
				option.inSampleSize = be;

				// 重建位图
				option.outWidth = 200;
				option.outHeight = 200;
				Bitmap mbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
						option);

				// A failed decode stores a reference to null, so the next getView for this file
				// loads it again.
				cache.put(file.getAbsolutePath(),
						new SoftReference<Bitmap>(mbitmap));
				Message msg = Message.obtain();
				msg.obj = mbitmap;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Returns null both for a path never loaded and for one whose soft reference was cleared.
	 */
	private Bitmap getBitmapFromCache(String path) {
		Bitmap bitmap = null;
		if (cache.containsKey(path)) {
			bitmap = cache.get(path).get();
		}
		return bitmap;
	}
}
