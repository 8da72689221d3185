/*
 * Small working replacement of the maker's in-app module (not served): opens the market's page
 * of a suggested app.
 */
package com.android.common.inbuymodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SuggestApkUtils {
	/**
	 * Starts the market's details page of pkgName; its referrer names fromPkg and label.
	 */
	public static void goToInstallApk(Context context, String pkgName, String fromPkg, String label) {
		Uri uri = new Uri.Builder().scheme("market").authority("details")
				.appendQueryParameter("id", pkgName)
				.appendQueryParameter("referrer", "utm_source=" + fromPkg + "&utm_medium=" + label)
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
