/*
 * Reads per-app settings from the application's own manifest meta-data, each with a fixed
 * fallback. Every getter follows the same path. It asks the PackageManager for this package's
 * ApplicationInfo with GET_META_DATA and reads one string key. It returns the default when the key
 * is absent, is not a string, or the lookup throws.
 */
package com.lantavel.common.thememodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Meta datas utility.
 *
 */
public class AppUtils {
	
	/**
	 * Fallback for both getAppId and getThemeId, so an unset theme id reads the same as an unset
	 * app id.
	 */
	public static final String DEFAULT_APPID = "theme_common";
    public static final String DEFAULT_SUGGEST_PKG = "com.example.emoji.kitkat";
	/**
	 * Meta-data key names; each must be declared as a string value in the manifest, because
	 * Bundle.getString yields null for other types and the default is then kept.
	 */
	private static final String KEY_APPID = "UMENG_APPKEY";
	private static final String KEY_THEMEID = "THEME_APPID";
    private static final String KEY_SUGGEST_PKG = "DEFAULT_SUGGEST_PKG";
    private static final String DEFAULT_ADSID = "ca-app-pub-0000000000000000/0000000000";
    private static final String KEY_ADSID = "THEME_ADSID";

    public static String getAppAdsId(Context context) {
        String id = DEFAULT_ADSID;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the manifest declares no meta-data at all, metaData is null and this call throws;
            // the catch below then leaves the default in place.
            Object value = app.metaData.getString(KEY_ADSID);
            if (value != null) {
                id = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

	public static String getAppId(Context context) {
		String appid = DEFAULT_APPID;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = app.metaData.getString(KEY_APPID);
			if (value != null) {
				appid = value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appid;
	}

	public static String getThemeId(Context context) {
		String appid = DEFAULT_APPID;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = app.metaData.getString(KEY_THEMEID);
			if (value != null) {
				appid = value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appid;		
	}

    public static String getSuggestPkg(Context context) {
        String pkg = DEFAULT_SUGGEST_PKG;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = app.metaData.getString(KEY_SUGGEST_PKG);
            if (value != null) {
                pkg = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkg;
    }
}
