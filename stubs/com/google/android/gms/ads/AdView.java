/*
 * Stand-in for Google Mobile Ads' AdView (not served; an ad service is not rebuilt): a plain grey
 * placeholder of its AdSize. loadAd tells the listener, on the main thread, that an ad loaded
 * when a network is connected, else that the load failed with a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener mAdListener;
	private String mAdUnitId;
	private boolean mDestroyed;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.getWidth() * density));
		setMinimumHeight((int) (adSize.getHeight() * density));
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public AdListener getAdListener() {
		return mAdListener;
	}

	public void loadAd(AdRequest request) {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		final boolean connected = info != null && info.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener == null || mDestroyed) {
					return;
				}
				if (connected) {
					mAdListener.onAdLoaded();
				} else {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mDestroyed = true;
	}
}
