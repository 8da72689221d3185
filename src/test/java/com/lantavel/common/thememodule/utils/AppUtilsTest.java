/*
 * Robolectric test of how AppUtils reads four ids from the application's meta-data. It covers
 * meta-data that is absent, present but empty, and holding all four keys; a missing key falls back
 * to that id's default.
 */
package com.lantavel.common.thememodule.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	/**
	 * Ordered as ids() returns them: ads unit, app id, theme id and suggested package. The app id
	 * and the theme id share the one default, DEFAULT_APPID.
	 */
	private static final List<String> DEFAULTS = Arrays.asList("ca-app-pub-0000000000000000/0000000000",
			AppUtils.DEFAULT_APPID, AppUtils.DEFAULT_APPID, AppUtils.DEFAULT_SUGGEST_PKG);
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Test
	public void idsComeFromMetaDataElseTheirDefaults() {
		assertEquals(DEFAULTS, ids());

		Bundle metaData = new Bundle();
		// The same Bundle is filled only after it is installed, so the last assertion relies on
		// the installed meta-data seeing the puts made below.
		setMetaData(metaData);
		// An empty Bundle behaves like no meta-data: every id still falls back to its default.
		assertEquals(DEFAULTS, ids());

		metaData.putString("THEME_ADSID", "unit");
		metaData.putString("UMENG_APPKEY", "app");
		metaData.putString("THEME_APPID", "theme");
		metaData.putString("DEFAULT_SUGGEST_PKG", "com.suggest");
		assertEquals(Arrays.asList("unit", "app", "theme", "com.suggest"), ids());
	}

	private List<String> ids() {
		return Arrays.asList(AppUtils.getAppAdsId(mApp), AppUtils.getAppId(mApp), AppUtils.getThemeId(mApp),
				AppUtils.getSuggestPkg(mApp));
	}

	private void setMetaData(Bundle metaData) {
		// Replaces the meta-data on the package info that Robolectric keeps for this app, which is
		// where the package manager reads it from.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = metaData;
	}
}
