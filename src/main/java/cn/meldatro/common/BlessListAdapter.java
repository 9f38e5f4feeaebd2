/*
 * List adapter for rows of blessing entries, built on SimpleAdapter but with its own view binding.
 * Each new row caches the views named by the to-ids in a tag array. bindView then fills those
 * views from the matching from-keys. Image views load through AsyncImageLoad, the reply text keeps
 * its HTML links as clickable spans, and other text is set plainly. Reply buttons and reply links
 * both call onLinkClickListener with a parent id and a name.
 */
package cn.meldatro.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.meldatro.wed.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlessListAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> mData;

	private LayoutInflater mInflater;

	private String[] mFrom;

	private int[] mTo;

	private int mResource;

	private ViewBinder mViewBinder;

	private onLinkClickListener mListener;

	private Context mContext;
	
	/**
	 * Receives the id and name of the entry being replied to.
	 */
	public interface onLinkClickListener {
		public void onClick(int fatherId, String name);
	}

	public BlessListAdapter(final Context context,
			List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to, onLinkClickListener listener) {

		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		mFrom = from;
		mTo = to;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListener = listener;
		// Sets the placeholder on the shared loader singleton, so it applies to every view loaded
		// afterwards, not only to this list.
		AsyncImageLoad.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.waiting));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = null;

		// Only freshly inflated rows get the view-holder array; recycled rows reuse the one in
		// their tag, which bindView requires.
		if (convertView == null) {
			v = mInflater.inflate(mResource, parent, false);
			final View[] holder = new View[mTo.length];
			final int count = mTo.length;
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(mTo[i]);
			}
			v.setTag(holder);
		} else {
			v = convertView;
		}

		// A null row leaves the recycled view's old content in place.
		final Map dataSet = mData.get(position);
		if (null != dataSet) {
			bindView(position, v, dataSet);
			if (null != mListener) {
				View reply = v.findViewById(R.id.ReplyBtn);
				// The listener is set again on every bind, so a recycled row's button reports its
				// current data; the row layout must contain ReplyBtn.
				reply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Throws NumberFormatException if ID is not an integer, or
						// NullPointerException if ID or name is absent.
						int fatherID = Integer.valueOf(dataSet.get("ID")
								.toString());
						String fatherName = dataSet.get("name").toString();
						mListener.onClick(fatherID, fatherName);
					}
				});
			}
		}

		return v;
	}

	private class MyURLSpan extends URLSpan {
		private String mUrl;

		public MyURLSpan(String url) {
			super(url);
			// Drops the first two characters and the last one: "ab12&Tomz" becomes "12&Tom".
			mUrl = url.substring(2, url.length() - 1);
		}

		@Override
		public void onClick(View widget) {
			if (null != mListener) {
				String[] arr = mUrl.split("&");
				// Only a value that splits into exactly two parts calls the listener, and the
				// first part is parsed as an integer.
				if (arr.length == 2) {
					mListener.onClick(Integer.valueOf(arr[0]), arr[1]);
				}
			}
		}
	}

	private ArrayList<Integer> selection = new ArrayList<Integer>();

	private void bindView(int position, View view, Map data) {
		final int count = mTo.length;

		final ViewBinder binder = mViewBinder;
		final View[] holder = (View[]) view.getTag();

		for (int i = 0; i < count; i++) {
			final View v = holder[i];

			if (v != null) {
				final Object value = data.get(mFrom[i]);
				// A missing key becomes an empty string, which still reaches the image loader for
				// default image views.
				String text = value == null ? "" : value.toString();

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, value, text);
				}

				if (!bound) {
					if (v instanceof ImageView) {
						switch (v.getId()) {
						case R.id.InvitationCardImg:
							// The card image reads "card_img" instead of the bound value. An empty
							// value or the listed literal skips loading and clears the view.
							String cardUrl = data
									.get("card_img").toString();
							if (!cardUrl.trim().equals("")
									&& !cardUrl.equals("http://www.service.examplenull"))
								AsyncImageLoad.INSTANCE
										.loadImage((ImageView) v,
												cardUrl);
							else
								((ImageView) v).setImageDrawable(null);
							break;
						default:
							AsyncImageLoad.INSTANCE.loadImage((ImageView) v,
									text);
							break;
						}
					} else if (v instanceof Button) {
						// Buttons are checked before TextView because Button extends TextView.
						Button btn = (Button) v;
						setViewText(btn, text);
					} else if (v instanceof TextView) {
						switch (v.getId()) {
						case R.id.ReplyContents:
							Spannable span = (Spannable) Html
									.fromHtml(text);
							// An empty reply hides the view; a reply shows it again.
							if (span.length() == 0) {
								v.setVisibility(View.GONE);
								break;
							}
							v.setVisibility(View.VISIBLE);
							int len = span.length();
							URLSpan[] us = span.getSpans(0, len,
									URLSpan.class);
							SpannableStringBuilder style = new SpannableStringBuilder(
									span);
							// The URLSpans from Html.fromHtml are removed so that only MyURLSpan
							// handles link taps; positions are read from the unchanged span.
							style.clearSpans();
							for (URLSpan e : us) {
								MyURLSpan l = new MyURLSpan(e.getURL());
								style.setSpan(
										l,
										span.getSpanStart(e),
										span.getSpanEnd(e),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							TextView tv = (TextView) v;
							tv.setText(style);
							// LinkMovementMethod is what makes the spans respond to taps.
							tv.setMovementMethod(LinkMovementMethod
									.getInstance());
							break;
						default:
							setViewText((TextView) v, text);
							break;
						}
					}
				}
			}
		}
	}
}
