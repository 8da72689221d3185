/*
 * Sends analytics events for theme fetches and button clicks through MobclickAgent and
 * UmengStatsUtils. Both fetch overloads post under one event name with a single-entry attribute
 * map keyed by the caller's label. The boolean overload picks the value itself, marking failures
 * by whether any network is connected when the event is posted. convertFetchStatsTime turns a
 * duration in milliseconds into a short whole-second bucket string.
 */
package com.lantavel.common.thememodule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.common.inbuymodule.UmengStatsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatsUtils {
	public static final String KEY_FETCH_THEME_JSON = "fetch_theme_list";
	public static final String KEY_FETCH_THEME_IMG = "fetch_theme_img";
	public static final String LABEL_REFRESH = "refresh";
	public static final String LABEL_GIFT = "gift";
	
	private static final String THEME_BTN_CLICK_EVENT = "theme_btn_click";
	private static final String FETCH_STATS_EVENT = "fetch_stats";
	private static final String KEY_BTN_LABEL = "label";

	private static final String FETCH_SUCCESS = "S";
	private static final String FETCH_FAILED_NO_NETWORK = "F_no_net";
	private static final String FETCH_FAILED_IN_NETWORK = "F_in_net";

    /**
     * Returns true as soon as any network reports CONNECTED; a null context, a missing service or
     * an empty network list all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = null;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
                if (networkInfo != null && networkInfo.length > 0) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (NetworkInfo.State.CONNECTED == networkInfo[i].getState()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * post a theme fetch stats event
     *
     * @param context
     * @param label
     * @param succ
     */
    public static void postFetchStatsEvent(Context context, String label, boolean succ) {
        HashMap<String, String> map = new HashMap<String, String>();
        String value = null;
        if (succ) {
            value = FETCH_SUCCESS;
        } else {
            // Connectivity is checked at reporting time, so a fetch that failed offline but is
            // reported after the connection returned counts as F_in_net.
            if (isNetworkAvailable(context)) {
                value = FETCH_FAILED_IN_NETWORK;
            } else {
                value = FETCH_FAILED_NO_NETWORK;
            }
        }
        map.put(label, value);
        // The map goes through UmengStatsUtils.addUseDay before being sent, in both overloads.
        UmengStatsUtils.addUseDay(context, map);
        MobclickAgent.onEvent(context, FETCH_STATS_EVENT, map);
    }

    /**
     * Sends the caller's value as is, skipping the success and connectivity classification.
     */
    public static void postFetchStatsEvent(Context context, String label, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(label, value);
        UmengStatsUtils.addUseDay(context, map);
        MobclickAgent.onEvent(context, FETCH_STATS_EVENT, map);
    }

    /**
     * convert a time in ms
     *
     * @param ms
     * @return time in short type
     */
    public static String convertFetchStatsTime(long ms) {
        String time = null;
        if (ms < 0) {
            time = "-1";
        } else {
            // Integer division floors to whole seconds, then values of 10 or more cap at "10":
            // 3999 ms gives "3", 12000 ms gives "10", and any negative input gives "-1".
            int t = (int) (ms / 1000);
            if (t >= 10) {
                time = "10";
            } else {
                time = "" + t;
            }
        }
        return time;
    }

	public static void postBtnClickEvent(Context context, String label) {
		UmengStatsUtils.postStatsEvent(context, THEME_BTN_CLICK_EVENT, KEY_BTN_LABEL, label);
	}
}
