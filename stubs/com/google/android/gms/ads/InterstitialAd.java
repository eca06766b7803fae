// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Never reached while isLoaded() is false. */
	public void show() {
	}

	public void setAdListener(AdListener adListener) {
	}
}
