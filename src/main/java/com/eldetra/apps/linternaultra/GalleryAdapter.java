/*
 * Supplies image views to a Gallery, cycling through the given resource ids so the reported count
 * can exceed the number of images. Each position maps to an id by wrapping around the array.
 */
package com.eldetra.apps.linternaultra;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryAdapter extends BaseAdapter {

	int imageCount = 0;
	
	private Context context;
	
	private Integer[] imageIds;

	public GalleryAdapter(Context context, Integer[] aImageIds, int count) {
		this.context = context;
		this.imageIds = aImageIds;
		this.imageCount = count;
	}

	public int getCount() {
		// Returns the count passed to the constructor, not the array length.
		return imageCount;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		try
        {
			// Modulo wraps the position, so position 7 with three ids shows index 1.
			imageView.setImageResource(imageIds[(position % imageIds.length)]);
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            bd.setAntiAlias(true);
        }
        catch (OutOfMemoryError oomerr)
        {
            // On this error the view is still returned, without an image.
            Log.e("InfGalleryRA","Out of memory creating imageview. Using empty view.", oomerr);
        }

		return imageView;
	}
}
