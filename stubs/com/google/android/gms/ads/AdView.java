// Stand-in for the Google Mobile Ads AdView, which can't be had here: the ad service is not
// rebuilt. It is a plain View the layout inflater can create, and loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This does nothing here, while the library's AdView loads and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
