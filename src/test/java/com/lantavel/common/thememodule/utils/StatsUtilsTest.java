/*
 * Robolectric tests of StatsUtils. The events it posts are captured by ShadowMobclickAgent, which
 * is cleared before each test, and value() reads them back by event index and key. The tests cover
 * the outcome labels of fetch stats, which depend on connectivity at the moment of posting, the
 * label of a button click, the bucketing of a fetch time into whole seconds, and the level of a
 * slow image fetch.
 */
package com.lantavel.common.thememodule.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lantavel.common.thememodule.ShadowMobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class StatsUtilsTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMobclickAgent.clear();
	}

	@Test
	public void fetchStatsTellSuccessAndFailureByConnectivityAtPosting() {
		StatsUtils.postFetchStatsEvent(mApp, StatsUtils.KEY_FETCH_THEME_JSON, true);
		StatsUtils.postFetchStatsEvent(mApp, StatsUtils.KEY_FETCH_THEME_JSON, false);
		// With no active network, a failed fetch is labelled F_no_net rather than F_in_net, so
		// only the third event sees this change.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StatsUtils.postFetchStatsEvent(mApp, StatsUtils.KEY_FETCH_THEME_JSON, false);
		StatsUtils.postFetchStatsEvent(mApp, StatsUtils.KEY_FETCH_THEME_IMG, "3");

		assertEquals(Arrays.asList("fetch_stats", "fetch_stats", "fetch_stats", "fetch_stats"), ShadowMobclickAgent.sEventIds);
		assertEquals(Arrays.asList("S", "F_in_net", "F_no_net"), Arrays.asList(
				value(0, StatsUtils.KEY_FETCH_THEME_JSON), value(1, StatsUtils.KEY_FETCH_THEME_JSON),
				value(2, StatsUtils.KEY_FETCH_THEME_JSON)));
		assertEquals("3", value(3, StatsUtils.KEY_FETCH_THEME_IMG));
		// Every event carries use_day, and on a fresh run the first event reports day 0.
		assertEquals("0", value(0, "use_day"));
	}

	@Test
	public void buttonClickPostsItsLabel() {
		StatsUtils.postBtnClickEvent(mApp, StatsUtils.LABEL_GIFT);
		assertEquals(Arrays.asList("theme_btn_click"), ShadowMobclickAgent.sEventIds);
		assertEquals(StatsUtils.LABEL_GIFT, value(0, "label"));
	}

	@Test
	public void fetchTimeIsBucketedInWholeSecondsUpToTen() {
		// A negative time passes through as "-1" rather than being clamped to 0.
		assertEquals("-1", StatsUtils.convertFetchStatsTime(-1));
		assertEquals("0", StatsUtils.convertFetchStatsTime(999));
		// Seconds are truncated, not rounded: 3500 ms gives 3 and 999 ms gives 0.
		assertEquals("3", StatsUtils.convertFetchStatsTime(3500));
		assertEquals("9", StatsUtils.convertFetchStatsTime(9999));
		// Ten seconds exactly gives bucket 10, the top value these cases reach.
		assertEquals("10", StatsUtils.convertFetchStatsTime(10000));
	}

	@Test
	public void imageFetchLevelOfASlowFetchStaysAboveTen() {
		ImageFetchStats stats = new ImageFetchStats(mApp);
		stats.startSample("file:///slow.png", 1000);
		stats.completeSample("file:///slow.png", 17000);
		stats.postStats();
		// Starting at 1000 and completing at 17000 is a 16000 ms fetch, which is posted as level
		// 11, above the 0 to 10 range that convertFetchStatsTime gave.
		assertEquals("11", value(0, "time_level"));
	}

	/**
	 * Returns null when the event lacks the key, and throws IndexOutOfBoundsException when fewer
	 * events were recorded.
	 */
	private static String value(int event, String key) {
		Map<String, String> map = ShadowMobclickAgent.sEventMaps.get(event);
		return map.get(key);
	}
}
