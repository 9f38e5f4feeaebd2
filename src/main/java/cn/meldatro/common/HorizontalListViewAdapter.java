/*
 * Feeds the photo strip. Each row is inflated once from the given layout and then reused, its
 * image is loaded by URL, its title is set, and its background marks the selected row.
 */
package cn.meldatro.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meldatro.model.PhotoInfo;
import cn.meldatro.wed.R;

import java.util.List;

/**
 * Thumbnails with titles for the photo viewer's strip. The chosen one gets a light background.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayout;
	private List<PhotoInfo> mList;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectIndex is called.
	 */
	private int mSelectIndex = -1;

	public HorizontalListViewAdapter(Context context, int layout, List<PhotoInfo> list) {
		mContext = context;
		mLayout = layout;
		mList = list;
	}

	public void setSelectIndex(int i) {
		mSelectIndex = i;
		// Redraws the visible rows, so the old highlight clears and the new one shows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		PhotoInfo pi = mList.get(position);
		AsyncImageLoad.INSTANCE.loadImage(convertView.findViewById(R.id.img_list_item), pi.getUrl());
		((TextView) convertView.findViewById(R.id.text_list_item)).setText(pi.getTitle());
		// The colour is set on every bind, in both directions, because a recycled view may still
		// carry another row's highlight.
		convertView.setBackgroundColor(position == mSelectIndex ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
