/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Every load fails, reported to the listener on the main thread, as a load
 * with no ad to serve does; isLoaded stays false and show has nothing to show.
 */
public class InterstitialAd {
	/** The error code a load reports when there is no ad to serve. */
	private static final int NO_AD = 3;

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(NO_AD);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
