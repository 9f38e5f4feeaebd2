/*
 * Shared base for the request classes. A subclass formats a URL and calls asynGetUrl, which
 * fetches it on a new thread and posts the text to mHalder. handleMessage then reads the JSON
 * envelope (Code, Message, Extra) and routes it to the listener's onError or completed, passing
 * the request flag back as what. The constructor links the listener and this instance both ways.
 */
package cn.meldatro.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.meldatro.common.HttpAgent;
import cn.meldatro.model.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUC {

	protected static void showMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param callback
	 *            回调 就是执行得到结果后 处理的函数
	 */
	public BaseUC(Context context, AsynListener callback, Config config) {
		// The context field is static, so all instances share the application context from the
		// most recent construction; the listener's _uc is pointed at this instance.
		mAsynListener = callback;
		mContext = context.getApplicationContext();
		mAsynListener._uc = this;
		mConfig = config;
	}

	/**
	 * 
	 * @param context
	 *            同上
	 * @param callback
	 *            同上
	 */
	public BaseUC(Context context, AsynListener callback) {
		this(context, callback, new Config());
	}

	static Context mContext;
	AsynListener mAsynListener;
	private Config mConfig;

	/**
	 * The Handler binds to the thread that creates the instance, so that thread needs a Looper,
	 * and all listener callbacks run on it.
	 */
	Handler mHalder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mAsynListener != null) {
				String response = msg.getData().getString("data");
				// An empty response is reported as error -99. A negative Code is treated as a
				// server error, and zero or above as success, with Extra handed over as data.
				if (response.equals("")) {
					mAsynListener.onError(-99, "网络错误，请刷新");
				} else {
					try {
						JSONObject res = new JSONObject(response);
						int code = res.getInt("Code");
						String mess = res.getString("Message");
						String extra = res.getString("Extra");

						if (code < 0) {
							mAsynListener.onError(code, mess);
						} else {
							mAsynListener.completed(code, extra, mess,
									msg.what);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Text that is not a JSON object, or that lacks Code, Message or Extra,
						// ends up here as error 500001.
						mAsynListener.onError(500001, new ErrorInfo(500001).getMessage(500001).toString());
					}
				}

			}
		}
	};

	/**
	 * 异步获取url网页已String形式返回
	 * 
	 * @param url
	 *            网址
	 * @param flag
	 *            获取网址后的确定标志
	 * 
	 * */
	protected void asynGetUrl(final String url, final int flag) {
		Log.e("WD_URL", url);
		Runnable p = new Runnable() {
			public void run() {
				String result = HttpAgent.getUrlData(url);
				Message msgMessage = mHalder.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("data", result);
				if (mAsynListener != null) {
					// With no listener, what stays 0, and the handler ignores the message anyway.
					msgMessage.what = flag;
				}

				msgMessage.setData(bundle);
				mHalder.sendMessage(msgMessage);
			}
		};
		Thread mThread = new Thread(p);
		// Every call starts its own thread with no queue, so replies can arrive in any order; the
		// flag is how callers tell them apart.
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

	/**
	 * 异步获取网址
	 * 
	 * @param url
	 *            网址
	 * 
	 * */
	protected void AsynGetUrl(String url) {
		asynGetUrl(url, 0);
	}

	public static abstract class AsynListener {
		// 在UC类初始化时，保存当前UC
		public BaseUC _uc;

		/**
		 * 
		 * @param code
		 *            Http请求返回的Code>=0
		 * @param data
		 *            服务器返回的Extra数据
		 * @param message
		 *            服务器返回的message
		 * @param what
		 *            http请求时候传进的一个标志码
		 */
		public abstract void completed(int code, String data, String message,
				int what);

		public abstract void onError(int code, String message);
	
	}

	public static class Config {

		/**
		 * Defaults to true; the shown code only stores it.
		 */
		public boolean isShowProgressDialog = true;
	}
}
