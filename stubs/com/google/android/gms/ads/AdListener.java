/*
 * Stand-in for Google Mobile Ads' AdListener (not served; an ad service is not rebuilt):
 * the callbacks the library overrides, each doing nothing here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
