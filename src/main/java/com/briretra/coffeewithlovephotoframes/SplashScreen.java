package com.briretra.coffeewithlovephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Launcher: loads the interstitial that EditScreen shows after a save, then hands on to
 * MainActivity.
 */
public class SplashScreen extends Activity {

	public static InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
