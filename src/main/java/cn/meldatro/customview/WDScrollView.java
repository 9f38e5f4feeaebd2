/*
 * Each scroll change is passed to the listener and re-arms a delayed check. The check classifies
 * the resting position by asking whether the view can still scroll up or down.
 */
package cn.meldatro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where the scroll came to rest, once no scroll change has
 * come for 100 ms.
 */
public class WDScrollView extends ScrollView {

	public enum ScrollEndPosi {
		TOP, BOT, MID
	}

	public interface OnScrollListener {
		void onScrollStopped(ScrollEndPosi posi);

		void onScrolling();

		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener mListener;

	private final Runnable mStopped = new Runnable() {
		@Override
		public void run() {
			ScrollEndPosi posi = ScrollEndPosi.MID;
			// Top is tested first, so content too short to scroll reports TOP.
			if (!canScrollVertically(-1)) {
				posi = ScrollEndPosi.TOP;
			} else if (!canScrollVertically(1)) {
				posi = ScrollEndPosi.BOT;
			}
			mListener.onScrollStopped(posi);
		}
	};

	public WDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
			mListener.onScrolling();
			// Dropping the pending check before posting a new one keeps only the last change's
			// check, so a fling gives a single stop report.
			removeCallbacks(mStopped);
			postDelayed(mStopped, 100);
		}
	}
}
