/*
 * Small working replacement of the maker's in-app module (not served). getOnlineKeyValue reads the
 * online config as kept on the device, in the SharedPreferences file "online_config"; getStatus is
 * a billing stand-in that always answers unpaid.
 */
package com.android.common.inbuymodule;

import android.content.Context;

public class UpdateVersion {
	public static final String ONLINE_CONFIG_PREFS = "online_config";

	/**
	 * The online value of key, "" when there is none.
	 */
	public static String getOnlineKeyValue(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Whether the user has bought the app: never, here.
	 */
	public static boolean getStatus(Context context) {
		return false;
	}
}
