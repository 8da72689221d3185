/*
 * Small working replacement of the maker's in-app module (not served): builds each stats event's
 * map and hands it to Umeng's MobclickAgent.
 */
package com.android.common.inbuymodule;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengStatsUtils {
	private static final String PREFS_NAME = "umeng_stats";
	private static final String KEY_FIRST_USE = "first_use_time";
	private static final String KEY_USE_DAY = "use_day";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Adds the whole days since this app first posted an event.
	 */
	public static void addUseDay(Context context, Map<String, String> map) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long first = prefs.getLong(KEY_FIRST_USE, 0);
		if (first == 0) {
			first = now;
			prefs.edit().putLong(KEY_FIRST_USE, now).apply();
		}
		map.put(KEY_USE_DAY, String.valueOf((now - first) / DAY_MS));
	}

	public static void postStatsEvent(Context context, String event, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		addUseDay(context, map);
		MobclickAgent.onEvent(context, event, map);
	}

	public static void postImageFetchStatsEvent(Context context, String timeLevel) {
		postStatsEvent(context, "image_fetch_stats", "time_level", timeLevel);
	}

	/**
	 * dstPkg is the package sent to the market, null when the theme was applied; the library
	 * passes no extra.
	 */
	public static void postThemeListClickEvent(Context context, String theme, String name, boolean isInternal,
			String dstPkg, String extra) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("theme", theme);
		map.put("internal", String.valueOf(isInternal));
		if (name != null) {
			map.put("name", name);
		}
		if (dstPkg != null) {
			map.put("install", dstPkg);
		}
		addUseDay(context, map);
		MobclickAgent.onEvent(context, "theme_list_click", map);
	}
}
