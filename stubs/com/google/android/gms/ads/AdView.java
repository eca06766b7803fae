// Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt here): a view that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad is ever fetched. */
	public void loadAd(AdRequest request) {
	}

	/** Takes no room, since it never holds an ad. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
