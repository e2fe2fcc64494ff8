/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It serves no ad.
 */
package com.google.android.gms.ads;

/**
 * Told how an ad's load ended.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
