/*
 * Adapter over two parallel arrays indexed by position; the row count comes from fileNames, so
 * titles must be at least as long. Each row is an ImageView showing the cached thumbnail of that
 * name, tagged with its position so the context's touch listener can tell which row was touched.
 */
package com.cyrenia.guddu_rangeela.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrenia.guddu_rangeela.Constants;

// The gallery's list: one thumbnail from the cache a row
public class WallAdt extends BaseAdapter {
	private Context mContext;
	private String[] fileNames;
	private String[] titles;

	public WallAdt(Context context, String[] fileNames, String[] titles) {
		mContext = context;
		this.fileNames = fileNames;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fileNames.length;
	}

	@Override
	public Object getItem(int position) {
		return fileNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its settings and listener, so only the image, description
		// and tag are refreshed.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			// A tap on a thumbnail opens it in full view
			imageView.setOnTouchListener((OnTouchListener) mContext);
		}
		imageView.setImageBitmap(BitmapFactory
				.decodeFile(Constants.ApplicationCachePath + "/wallpaper/"
						+ fileNames[position]));
		imageView.setContentDescription(titles[position]);
		imageView.setTag(position);
		return imageView;
	}
}
