package cn.meldatro.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.meldatro.wed.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDAdapter extends SimpleAdapter {
	private ArrayList<Integer> selection = new ArrayList<Integer>();
	private Context mContext;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	private int mResource;
	private ViewBinder mViewBinder;
	private String[] mFrom;
	private int[] mTo;
	
	public WDAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		mFrom = from;
		mTo = to;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Decodes the waiting drawable and sets it on the shared loader each time an adapter is
		// built.
		AsyncImageLoad.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.waiting));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(mResource, parent, false);
			final int[] to = mTo;
			final int count = to.length;
			final View[] holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
			v.setTag(holder);
		} else {
			v = convertView;
		}
		Map dataSet = mData.get(position);
		// A null row returns the view unbound, so a recycled view keeps the previous row's
		// content.
		if (dataSet == null) {
			return v;
		}
		bindView(position, v, dataSet);
		return v;
	}

	private void bindView(int position, View view, Map map) {
		final int[] to = mTo;
		final int count = to.length;
		final ViewBinder binder = mViewBinder;
		// Relies on the tag set in getView, so only views inflated by this adapter can be bound.
		final View[] holder = (View[]) view.getTag();

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				boolean bound = false;
				final Object data = map.get(mFrom[i]);
				String text = data == null ? "" : data.toString();
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}
				if (!bound) {
					if (v instanceof ImageView) {
						switch (v.getId()) {
						case R.id.InvitationCardImg:
							// Each row must hold card_img, or toString on the missing value
							// throws. A blank url, or one equal to the literal compared here,
							// clears the image so a recycled view does not keep the old one.
							String card_url = map.get("card_img").toString();
							if (!card_url.trim().equals("") && !card_url.equals("http://www.sample-site.examplenull")) {
								AsyncImageLoad.INSTANCE.loadImage((ImageView)v, card_url);
							} else {
								((ImageView)v).setImageDrawable(null);
							}
							break;
						case R.id.img_list_item:
							final String thumbnail_url = map.get("image_url")
									.toString();
							if (!thumbnail_url.trim().equals("") && !thumbnail_url.equals("http://www.sample-site.examplenull")) {
								// Visibility is restored because a recycled view may have been
								// hidden by an earlier row with no image.
								v.setVisibility(View.VISIBLE);
								
								AsyncImageLoad.INSTANCE.loadImage((ImageView)v, thumbnail_url);
							} else {
								v.setVisibility(View.GONE);
							}
							break;

						case R.id.FirstImage:
							String imagePath = map.get("image_file")
									.toString();
							ImageLoader.getInstance().displayImage(
									String.format("file://%1$s",
											imagePath), (ImageView) v);
							break;
						}
					} else if (v instanceof Button) {
						setViewText((Button) v, text);
					} else if (v instanceof TextView) {
						if (v.getId() == R.id.DescriptionTxt) {
							((TextView) v).setText(Html
									.fromHtml(text));
						} else {
							setViewText((TextView) v, text);
						}
					}
				}
			}
		}
	}
}
