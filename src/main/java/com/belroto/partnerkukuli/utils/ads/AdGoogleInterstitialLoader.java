/*
 * Keeps one shared Google interstitial in static fields, loaded from an Interstitial model's ad
 * unit code, and sends that model's tracking URLs through SingleRequestClient. requestAndLoad
 * starts a load only when no ad exists and none is in flight. show displays the ad once it has
 * loaded. Closing or failing clears it through invalidate, so the next requestAndLoad builds a
 * fresh ad.
 */
package com.belroto.partnerkukuli.utils.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

public class AdGoogleInterstitialLoader {

	private static InterstitialAd mInterstitialAd;
	/**
	 * Set true when a load starts and reset only by onAdLoaded or onAdFailedToLoad; invalidate
	 * does not reset it.
	 */
	private static boolean isLoadInitiated = false;
	/**
	 * Tracking URL that show requests after display; null or empty means none is sent.
	 */
	public static String adView = "";
	public static Activity activity;

	public static InterstitialAd getmInterstitialAd() {
		return mInterstitialAd;
	}

	/**
	 * Drops the ad so requestAndLoad can create a new one, but only after any pending load has
	 * been answered.
	 */
	public static void invalidate() {
		mInterstitialAd = null;
			adView = "";
	}

	public static void requestAndLoad(Activity _activity, final Interstitial interstitial) {
		if (!isLoadInitiated && mInterstitialAd == null) {
				adView = interstitial.adview;
			activity = _activity;
			mInterstitialAd = new InterstitialAd(activity);
			mInterstitialAd.setAdUnitId(interstitial.code);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					invalidate();
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					invalidate();
					isLoadInitiated = false;
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					// The model's click URL is requested when the ad sends the user out of the
					// app.
					SingleRequestClient client = new SingleRequestClient(activity);
					client.execute(interstitial.click);
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					isLoadInitiated = false;
				}

				@Override
				public void onAdOpened() {
					// The model's view URL is requested each time the ad opens.
					SingleRequestClient client = new SingleRequestClient(activity);
					client.execute(interstitial.view);
					super.onAdOpened();
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			isLoadInitiated = true;
		}
	}

	public static void setmInterstitialAd(InterstitialAd mInterstitialAd) {
		AdGoogleInterstitialLoader.mInterstitialAd = mInterstitialAd;
	}

	public static void show(Context context) {
		if (mInterstitialAd != null) {
			// Nothing happens until loading finishes, so an early call shows nothing and the
			// caller must try again later.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				if (adView != null && !adView.equals("")) {
					SingleRequestClient client = new SingleRequestClient(context);
					client.execute(adView);
				}
			}
		}
	}
}
