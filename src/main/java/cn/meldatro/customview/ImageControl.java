/*
 * Has only the Context constructor, so it is built in code and cannot be inflated from XML.
 */
package cn.meldatro.customview;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view that the photo viewer's switcher shows.
 */
public class ImageControl extends ImageView {

	public ImageControl(Context context) {
		super(context);
	}
}
