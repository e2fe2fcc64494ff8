/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It serves no ad.
 */
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
