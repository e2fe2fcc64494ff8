/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It serves no ad.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * What an ad is asked for with. No ad is served, so the extras are not kept.
 */
public class AdRequest {

	public static class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
