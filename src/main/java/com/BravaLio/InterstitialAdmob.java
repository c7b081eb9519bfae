/*
 * Keeps one shared interstitial ad. LoadInt creates the ad for a context and requests it, a close
 * listener requests the next one, and ShowInt displays the ad only once it has loaded.
 */
package com.BravaLio;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdmob {

	public static InterstitialAd mInterstitialAd;

	public static String intID = "ca-app-pub-0000000000000000/0000000000";

	public static void LoadInt(final Context cont) {
		mInterstitialAd = new InterstitialAd(cont);
		mInterstitialAd.setAdUnitId(intID);

		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
	}

	public static void ShowInt() {
		try {
			// LoadInt must have run first. Until then the field is null, the exception is caught,
			// and nothing shows.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}

		} catch (Exception e) {
		}
	}

	private static void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

}
