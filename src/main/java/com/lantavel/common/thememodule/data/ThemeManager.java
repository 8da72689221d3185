package com.lantavel.common.thememodule.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Keeps the current theme and builds theme entries from installed packages.
 */
public class ThemeManager {
	/** The package name of the default theme. */
	public static final String DEFAULT_THEME = "0";
	private static final String PREFS_NAME = "theme_manager";
	private static final String KEY_CURRENT = "current_theme";

	private static ThemeManager sInstance = null;
	private Context mContext = null;

	private ThemeManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ThemeManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ThemeManager(context);
		}
		return sInstance;
	}

	/**
	 * An installed theme named by its package's label; the package name stands in for the label
	 * when the package can't be read.
	 */
	public ThemeInfo createThemeInfoFromPkg(String pkgName) {
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.mPkgName = pkgName;
		themeInfo.mName = pkgName;
		themeInfo.mInstalled = true;
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(pkgName, 0);
			themeInfo.mName = pm.getApplicationLabel(app).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return themeInfo;
	}

	public void setCurrentToDefault() {
		mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_CURRENT, DEFAULT_THEME).apply();
	}
}
