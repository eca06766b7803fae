// Stand-in for Google Mobile Ads' RewardedVideoAd (an ad service, not rebuilt here): no video ever loads.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
	}

	public void loadAd(String adUnitId, AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Never reached while isLoaded() is false. */
	public void show() {
	}
}
