/*
 * A horizontal, scrolling strip built on the deprecated Gallery; the annotation hides the
 * deprecation warnings.
 */
package cn.meldatro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal strip of the adapter's views. Its owner must notify the adapter when the list
 * grows.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	/**
	 * Only the XML inflation constructor exists.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
