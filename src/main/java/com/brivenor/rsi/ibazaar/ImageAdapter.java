/*
 * Supplies a Gallery with one image view per file in a folder, skipping names ending in db. The
 * file list is read once in the constructor, so files added later are not shown until a new
 * adapter is made.
 */
package com.brivenor.rsi.ibazaar;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;

public class ImageAdapter extends BaseAdapter {

	private Context myContext;
	private String[] files = null;
	private String percorso="";

	public ImageAdapter(Context c,String ipercorso) {
		myContext = c;
		percorso = ipercorso;
		File dir = new File(percorso);
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return !name.endsWith("db");
			}
		};
		files = dir.list(filter);
	}

	@Override
	public int getCount() {
		// dir.list() returns null when the folder does not exist
		return files == null ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float scale = myContext.getResources().getDisplayMetrics().density;
		// Padding is 5 dp rounded to pixels plus 5 pixels; at density 2.0 that is (int)(10.5) =
		// 10, then 15.
		int mPaddingInPixels = (int) (5 * scale + 0.5f);
		mPaddingInPixels += 5;

		// A new view is built on each call, and convertView is not reused.
		ImageView i = new ImageView(myContext);
		File file = new File(percorso, files[position]);
		i.setImageURI(Uri.fromFile(file));
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		i.setPadding(mPaddingInPixels, mPaddingInPixels, mPaddingInPixels,
				mPaddingInPixels);
		return i;
	}
	
	/**
	 * The scale halves with each step of distance: offset 0 gives 1, and offset -2 or 2 gives
	 * 0.25.
	 */
	public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

}
