/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner. No ad is ever served, so it stays empty and takes no room.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
