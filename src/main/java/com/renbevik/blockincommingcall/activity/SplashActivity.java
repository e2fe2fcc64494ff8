/*
 * Splash screen that tries to show a full-screen ad, then opens MainScreen. The ad load races a
 * 4.4-second timer, and the shared interstitialCanceled flag decides the winner. The timer or
 * onPause sets the flag, after which a late load no longer shows the ad. onResume shows a loaded
 * ad or, once the wait was cancelled, opens the main screen.
 */
package com.renbevik.blockincommingcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renbevik.blockincommingcall.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
	private InterstitialAd interstitial;
	private boolean interstitialCanceled = false;
	private Timer waitTimer;
	/**
	 * Static count of loaded interstitials, kept across instances and incremented even when the ad
	 * is not shown.
	 */
	public static int logscreenAdscount = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		callFulladd();

	}

	private void callFulladd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.inerstitial));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				if (!interstitialCanceled) {
					// Stops the timer so it does not open the main screen over the ad.
					waitTimer.cancel();
					interstitial.show();
				}
				logscreenAdscount = logscreenAdscount+1;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// After the timeout or a pause, the timer or onResume opens the main screen instead.
				if (!interstitialCanceled) {
					startMainScreen();
				}
			}
		});

		Bundle adExtras = new Bundle();
		adExtras.putString("max_ad_content_rating", "G");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();

		interstitial.loadAd(adRequest);

		// Gives up waiting for the ad after 4.4 seconds and opens the main screen
		waitTimer = new Timer();
		waitTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Set on the timer thread before posting to the UI thread, so a late load is
				// ignored.
				interstitialCanceled = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startMainScreen();
					}
				});
			}
		}, 4400);
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends the wait; onResume then decides what to show.
		waitTimer.cancel();
		interstitialCanceled = true;
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else if (interstitialCanceled) {
			startMainScreen();
		}
	}

	private void startMainScreen() {
		startActivity(new Intent(this, MainScreen.class));
		finish();
	}
}
