/*
 * Shows an exit-time banner ad around the back key. onCreate picks the ad unit id from an online
 * key built from the last package segment, falling back to AppUtils.getAppAdsId, and keeps one
 * AppExitBanner. Resume, pause and destroy are forwarded to that banner, and resume also loads it.
 * Back opens the ad dialog only when the banner says one is shown.
 */
package com.lantavel.themestudio.common.ads;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.common.inbuymodule.UpdateVersion;
import com.lantavel.common.thememodule.utils.AppUtils;

public class AppExitAdsActivity extends Activity {
	private AppExitBanner mAppExitads = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A package such as "a.b.app" gives "app". With no dot the suffix is null, and the key is
		// built ending in "null".
		String pkgSuffix = getLastPkg(getPackageName());
		String adsid = UpdateVersion.getOnlineKeyValue(this, "publish-exitbanner-adsid-"+pkgSuffix);
		if(!TextUtils.isEmpty(adsid)){
			mAppExitads = new AppExitBanner(adsid);
		}else{
			String fallbackAdsId = AppUtils.getAppAdsId(this);
			if(fallbackAdsId!= null && !TextUtils.isEmpty(fallbackAdsId)){
				mAppExitads = new AppExitBanner(fallbackAdsId);
			}else{
				// With no id from either source the banner stays null. Every lifecycle call and
				// the back key then fall through to the default behaviour.
				mAppExitads = null;
			}
		}
	}
	private String  getLastPkg(String pkg){
		String simpleName = null;
		if(pkg != null){
			int index = pkg.lastIndexOf(".");
			if(index >-1 && index < pkg.length()){
				// A package name ending in a dot yields an empty suffix.
				simpleName = pkg.substring(index+1, pkg.length());
			}
		}
		return simpleName;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mAppExitads != null){
			mAppExitads.resume();
			// This runs on every resume, so a banner already created is reloaded rather than
			// recreated.
			mAppExitads.loadAdViewEx(this);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mAppExitads != null){
			mAppExitads.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAppExitads != null){
			mAppExitads.destory();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the exit dialog shows; otherwise the default back handling runs.
		if((KeyEvent.KEYCODE_BACK == keyCode) ){
			if(mAppExitads != null && mAppExitads.showAdsDialog(this)){
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
