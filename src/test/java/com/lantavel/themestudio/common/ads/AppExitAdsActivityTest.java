/*
 * Robolectric tests of the exit-ad Activity: where its banner's ad unit id comes from, when
 * pressing back shows an exit dialog that holds the banner, and when back shows nothing. Online
 * configuration is simulated by writing keys into UpdateVersion's online-config preferences,
 * meta-data by replacing the app's package meta-data, and a purchase by a shadow. pressBack sends
 * back down and up, then runs the main looper so that posted work completes.
 */
package com.lantavel.themestudio.common.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.common.inbuymodule.UpdateVersion;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppExitAdsActivityTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	/** The purchase status as a bought app sees it. */
	@Implements(UpdateVersion.class)
	public static class ShadowBoughtUpdateVersion {
		/**
		 * Reports the app as bought no matter which context is passed.
		 */
		@Implementation
		protected static boolean getStatus(Context context) {
			return true;
		}
	}

	@Test
	public void adUnitIdComesFromOnlineConfigElseMetaDataElseDefault() {
		// Creating the Activity is enough to set the static AppExitBanner.ADSID, which is read
		// right after.
		Robolectric.buildActivity(AppExitAdsActivity.class).create();
		assertEquals("ca-app-pub-0000000000000000/0000000000", AppExitBanner.ADSID);

		Bundle metaData = new Bundle();
		metaData.putString("THEME_ADSID", "meta-unit");
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = metaData;
		// The meta-data key THEME_ADSID overrides the built-in default.
		Robolectric.buildActivity(AppExitAdsActivity.class).create();
		assertEquals("meta-unit", AppExitBanner.ADSID);

		// The meta-data from before is still installed, so the online key is shown to take
		// precedence over it.
		setOnline("publish-exitbanner-adsid-thememodule", "online-unit");
		Robolectric.buildActivity(AppExitAdsActivity.class).create();
		assertEquals("online-unit", AppExitBanner.ADSID);
	}

	@Test
	public void backAfterTheBannerLoadedShowsAnExitDialogThatFinishes() {
		// setup brings the Activity to resumed, where the banner has loaded before back is
		// pressed.
		ActivityController<AppExitAdsActivity> controller = Robolectric.buildActivity(AppExitAdsActivity.class).setup();
		AppExitAdsActivity activity = controller.get();
		pressBack(activity);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The Activity keeps running while the dialog shows; only the Exit button finishes it.
		assertFalse(activity.isFinishing());
		// The dialog's content view is the banner's AdView itself.
		assertTrue(shadowOf(dialog).getView() instanceof AdView);
		Button exit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Exit", exit.getText().toString());
		exit.performClick();
		// The looper runs so that the click's handling completes before finishing is checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// A resumed activity reloads the same ad view out of the dialog.
		controller.pause().resume();
		// A dialog shows again after the pause and resume.
		pressBack(activity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		controller.pause().stop().destroy();
	}

	@Test
	public void backShowsNothingWhenTheBannerFailedOrIsDisabled() {
		// "FALSE" in capitals still turns the exit banner off, and back then shows no dialog.
		setOnline("publish-allow-exitbanner", "FALSE");
		pressBack(Robolectric.buildActivity(AppExitAdsActivity.class).setup().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		setOnline("publish-allow-exitbanner", "true");
		// With exit banners allowed but no network, the banner cannot load.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppExitAdsActivity activity = Robolectric.buildActivity(AppExitAdsActivity.class).setup().get();
		pressBack(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Without a loaded banner, back finishes the Activity straight away and shows no dialog.
		assertTrue(activity.isFinishing());
	}

	/**
	 * With the purchase status shadowed to bought, back shows no dialog.
	 */
	@Test
	@Config(shadows = ShadowBoughtUpdateVersion.class)
	public void backShowsNothingOnceBought() {
		pressBack(Robolectric.buildActivity(AppExitAdsActivity.class).setup().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void setOnline(String key, String value) {
		// commit writes synchronously, so the value is stored before the next Activity reads it.
		mApp.getSharedPreferences(UpdateVersion.ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static void pressBack(AppExitAdsActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling after the key pair runs the posted work, such as showing the dialog or finishing,
		// before the caller checks.
		shadowOf(getMainLooper()).idle();
	}
}
