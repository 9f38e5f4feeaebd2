/*
 * Loads bitmaps from URLs into views off the main thread, through one enum singleton that every
 * caller shares. loadImage records the URL each view last asked for. It serves a cached bitmap
 * when one exists and otherwise queues a download on a five-thread pool. The worker posts the
 * result back through a Handler, which applies it only if the view still maps to that URL.
 */
package cn.meldatro.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum AsyncImageLoad {
		INSTANCE;

		/**
		 * Holds the latest URL asked for by each view. Weak keys let dropped views be collected,
		 * and the handler checks this map to discard stale results.
		 */
		private Map<View, String> imageViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
		/**
		 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a
		 * key that is present can still yield null.
		 */
		private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		/**
		 * At most five downloads run at once; further jobs wait in the pool's queue.
		 */
		private final ExecutorService pool = Executors.newFixedThreadPool(5);
		private Bitmap placeholder; // placeholder image

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		public void loadImage(View imageView, String urlString) {
			// The URL is recorded before the lookup, so a download still in flight for an older
			// URL on this view is ignored when it finishes.
			imageViews.put(imageView, urlString);
			//先从缓存中获取Bitmap
			Bitmap bmp = getBitmapFromCache(urlString);
			if (bmp != null) {
				//如果缓存中存在，直接从缓存中读取图片
				if (imageView instanceof ImageView) {
					((ImageView) imageView).setAdjustViewBounds(true);
					((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
					((ImageView) imageView).setImageBitmap(bmp);
				} else if (imageView instanceof ImageSwitcher) {
					((ImageSwitcher) imageView).setImageDrawable(new BitmapDrawable(bmp));
				}
			} else {
				//否则对控件填充默认图片
				if (imageView instanceof ImageSwitcher) {
					((ImageSwitcher)imageView).setImageDrawable(new BitmapDrawable(placeholder));
				}
				//并且启动一个后台任务下载图片
				queueJob(urlString, imageView);
			}
		}

		/**
		 * The no-argument Handler binds to the looper of the calling thread, so this must be
		 * called from a thread that has one.
		 */
		public void queueJob(final String url, final View imageView) {
			//创建Handler对象
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					//此处运行在主线程
					String tag = imageViews.get(imageView);
					// Example: a view asked for A, then B; when A's bitmap arrives the tag is B,
					// so nothing changes.
					if (tag != null && tag.equals(url)) {
						if (msg.obj != null) {
							if (imageView instanceof ImageView) {
								((ImageView) imageView).setImageBitmap((Bitmap) msg.obj);
							} else if (imageView instanceof ImageSwitcher) {
								((ImageSwitcher) imageView).setImageDrawable(
										new BitmapDrawable((Bitmap)msg.obj));
							}
						} else {
							// A null bitmap, which download returns for numeric strings, shows the
							// placeholder instead.
							if (imageView instanceof ImageView) {
								((ImageView) imageView).setImageBitmap(placeholder);
							} else if (imageView instanceof ImageSwitcher) {
								((ImageSwitcher) imageView).setImageDrawable(
										new BitmapDrawable(placeholder));
							}
						}
					}
				}
			};

			//使用ExecutorService启动后台任务
			pool.submit(new Runnable() {
				@Override
				public void run() {
					//下载指定图片
					Bitmap bmp;
					// On an exception no message is sent, so the view keeps whatever it showed
					// before.
					try {
						bmp = download(url);
						Message message = Message.obtain();
						message.obj = bmp;
						//发送消息
						handler.sendMessage(message);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		
		public Bitmap getBitmapFromCache(String urlString) {
			Bitmap bitmap = null;
			if (cache.containsKey(urlString)) {
				bitmap = cache.get(urlString).get();
			}
			return bitmap;
		}
		
		private Bitmap download(String urlString) throws MalformedURLException, IOException {
			Bitmap bmp = null;
			// Strings for which CommonUtility.IsNumber returns true are never fetched or cached,
			// and they yield null.
			if (CommonUtility.IsNumber(urlString) == false) {
				URL url = new URL(urlString);
				InputStream is = (InputStream)url.getContent();
				bmp = BitmapFactory.decodeStream(is);
				is.close();
				// A failed decode stores a reference to null, which getBitmapFromCache then
				// reports as a miss.
				cache.put(urlString, new SoftReference<Bitmap>(bmp));
			}
			
			return bmp;
		}
	}
