// Stand-in for the Google Mobile Ads AdRequest, which can't be had here: a request carries
// nothing, since the AdView stand-in shows no ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * This gives an empty request. The library's builder also has setters.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
