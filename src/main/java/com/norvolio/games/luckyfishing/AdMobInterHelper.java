/*
 * Builds and loads an interstitial on each construction; its listener requests a fresh ad each
 * time the shown one closes, and showIntAd shows the most recently built ad.
 */
package com.norvolio.games.luckyfishing;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loaded; a new one is loaded after the shown one closes.
 */
public class AdMobInterHelper {
	private static InterstitialAd	interstitial;

	public AdMobInterHelper(Activity activity, String unitId) {
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(unitId);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				ad.loadAd(new AdRequest.Builder().build());
			}
		});
		ad.loadAd(new AdRequest.Builder().build());
		interstitial = ad;
	}

	public static void showIntAd() {
		// Does nothing before any construction or while no ad is loaded.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
