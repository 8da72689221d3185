/*
 * Robolectric shadow that replaces MobclickAgent.onEvent with a recorder. Each call appends its
 * event id and a copy of its map at the same index of two shared static lists, which tests read
 * back by index. The lists outlive a single test, so each test must call clear before it runs.
 */
package com.lantavel.common.thememodule;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the events main code posts to Umeng; tests clear it before each run.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
	public static final ArrayList<String> sEventIds = new ArrayList<String>();
	public static final ArrayList<Map<String, String>> sEventMaps = new ArrayList<Map<String, String>>();

	@Implementation
	protected static void onEvent(Context context, String eventId, Map<String, String> map) {
		sEventIds.add(eventId);
		// The copy keeps later changes to the caller's map out of the record; a null map makes the
		// HashMap constructor throw.
		sEventMaps.add(new HashMap<String, String>(map));
	}

	public static void clear() {
		sEventIds.clear();
		sEventMaps.clear();
	}
}
