/*
 * Wraps a single medium-rectangle AdView used as an exit ad. loadAdView creates the view on its
 * first call and reloads it on later calls, unless the online flag "publish-allow-exitbanner" is
 * "false" or UpdateVersion.getStatus is true. showAdsDialog moves the view into an AlertDialog
 * whose Exit button finishes the activity, but only after the listener has recorded a loaded ad.
 * The listener's load flag is the state shared between loading and showing.
 */
package com.lantavel.themestudio.common.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.common.inbuymodule.UpdateVersion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AppExitBanner {
	private AdView mAdView;
	/**
	 * This is the unit id used when the online key "publish-adsid-exitbanner" is empty.
	 */
	public static String ADSID = "ca-app-pub-0000000000000000/0000000000";

	public void pause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	public AppExitBanner(String adsId) {
		// ADSID is static, so each construction overwrites it for every instance and the last id
		// wins.
		ADSID = adsId;
	}
	
	public void resume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void destory() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}


	public void loadAdViewEx(Context context){
		this.loadAdView(context);
	}

	public AdView loadAdView(Context context) {
		String allow = UpdateVersion.getOnlineKeyValue(context,"publish-allow-exitbanner");

		// The value "false", in any case, skips loading entirely, and mAdView keeps whatever it
		// held before.
		if(allow.equalsIgnoreCase("false")){
			
		}
		else{
			
			if(allow.equalsIgnoreCase("false")){
				Log.e("ADVIEW","hide");
			}
			else{
					boolean buy_status = UpdateVersion.getStatus(context);
					// When getStatus returns true nothing is loaded or created.
					if(buy_status){
						
						
					}
					else{
						if(mAdView!=null){
							// The view may still be attached to an earlier dialog's layout. It is
							// detached so it can be placed in a new dialog; removeAllViews clears
							// every child of that parent.
							if(mAdView.getParent()!=null){
								((ViewGroup)mAdView.getParent()).removeAllViews();
							}
							// The reload keeps the existing listener, so its flag stays true from
							// an earlier load until a failure callback clears it.
							mAdView.loadAd(new AdRequest.Builder().build());
						}
						else{
							mAdView = new AdView(context);
							String adsid = UpdateVersion.getOnlineKeyValue(context,"publish-adsid-exitbanner");
							

							if(adsid!=null && adsid.length()>0)
								mAdView.setAdUnitId(adsid);
							else
								mAdView.setAdUnitId(ADSID);

							mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
							// showAdsDialog reads this listener's flag to decide whether to show
							// the dialog.
							mAdView.setAdListener(new AppExitAdListener(context));

							mAdView.loadAd(new AdRequest.Builder().build());
							Log.e("ADVIEW","show");
						}
						
					}
			}
		}
		
		// This is null if no view was ever created.
		return mAdView;
	}
	
	public boolean showAdsDialog(final Context context){
		final	AdView adview = mAdView;
		if(mAdView != null){
			// The cast assumes the listener set in loadAdView. The dialog appears only after an ad
			// has loaded; otherwise back does nothing extra and false is returned.
			AppExitAdListener l = (AppExitAdListener) adview.getAdListener();
			if(l!= null && l.getStatus()){
				
				if(mAdView!= null){
					if(mAdView.getParent()!=null){
						((ViewGroup)mAdView.getParent()).removeAllViews();
					}
				}
				// The padding is set in pixels.
				adview.setPadding(10, 10, 10, 10);
				Dialog dialog = new AlertDialog.Builder(context).setView(adview).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// With a non-Activity context, Exit only dismisses the dialog.
						if(context instanceof Activity){
							((Activity)context).finish();
						}
					}
				}).create();
				if(dialog != null){
					dialog.show();
					return true;
				}
			}	
		}
		// False means no view, no listener, or no ad loaded, which lets the caller run its default
		// back handling.
		return false;
	}
	
	
	
	/**
	 * Tracks whether the last request produced an ad. Toasts appear only when mTip is true, and it
	 * starts false.
	 */
	public class AppExitAdListener extends AdListener {
		private Context mContext;
		private boolean mTip = false;
		private boolean mLoadStatus = false;
		public AppExitAdListener(Context context) {
			mContext = context;
			mLoadStatus = false;
		}
		public boolean getStatus(){
			return mLoadStatus;
		}
		@Override
		public void onAdLoaded() {
			mLoadStatus = true;
			if (mTip) {
				Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errorReason = "";
			// An unlisted error code leaves the reason empty.
			switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
			}
			mLoadStatus = false;
			if (mTip) {
				Toast.makeText(mContext,
						String.format("onAdFailedToLoad(%s)", errorReason),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onAdOpened() {
			// Opening also counts as loaded, while close and leave events leave the flag
			// unchanged.
			mLoadStatus = true;
			if (mTip) {
				Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onAdClosed() {
			if (mTip) {
				Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onAdLeftApplication() {
			if (mTip) {
				Toast.makeText(mContext, "onAdLeftApplication()",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
}
