/*
 * Robolectric tests of the theme grid view. Each test builds a grid in a fresh Activity through
 * showGrid, lays it out at 720 by 1280 and checks cell texts, marks and previews, click handling,
 * state changes on install and uninstall, and image-fetch stats. Previews are real PNG files in a
 * temporary folder, loaded by Universal Image Loader on its own threads. waitFor therefore sleeps
 * and advances the main looper until the results arrive, and tearDown destroys the loader so that
 * each test starts with it uninitialised.
 */
package com.lantavel.common.thememodule.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.common.thememodule.R;
import com.lantavel.common.thememodule.ShadowMobclickAgent;
import com.lantavel.common.thememodule.data.ThemeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class EmojiThemeListViewTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Passed as the failure image, so a failed load is detected by identity when a cell's drawable
	 * is this very object.
	 */
	private final Drawable mFailed = new ColorDrawable(Color.RED);
	private Activity mActivity;

	@Before
	public void setUp() {
		ShadowMobclickAgent.clear();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// destroy is called only on an initialised loader, because a test may never have triggered
		// a display.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	@Test
	public void gridShowsThemesWithMarksAndPreviews() throws Exception {
		String url = writePng();
		ThemeInfo blue = theme("com.t.blue", "Blue", url, true);
		blue.mUsed = true;
		// Red's preview URL names no file, so its load must fail, while Blue's points at a real
		// PNG.
		EmojiThemeListView grid = showGrid(false, blue, theme("com.t.red", "Red", "file:///no/such.png", false));

		assertEquals(2, grid.getNumColumns());
		assertEquals(2, grid.getChildCount());
		View blueCell = grid.getChildAt(0);
		View redCell = grid.getChildAt(1);
		assertEquals("Blue", name(blueCell));
		assertEquals("Red", name(redCell));
		// The selection mark shows only on the theme whose mUsed is set, and the downloaded mark
		// only on the installed one.
		assertEquals(View.VISIBLE, blueCell.findViewById(R.id.theme_module_setting_selection_press).getVisibility());
		assertEquals(View.GONE, redCell.findViewById(R.id.theme_module_setting_selection_press).getVisibility());
		assertEquals(View.VISIBLE, blueCell.findViewById(R.id.theme_module_downloaded).getVisibility());
		assertEquals(View.GONE, redCell.findViewById(R.id.theme_module_downloaded).getVisibility());
		// A wrap_content grid in a 720 px parent: (720 - 8) / 2 wide, 0.7675 of that high.
		assertEquals(356, icon(blueCell).getLayoutParams().width);
		// 356 × 0.7675 = 273.23, and the height keeps the whole part, 273.
		assertEquals(273, icon(blueCell).getLayoutParams().height);

		// A success is seen through the icon's tag being set to the URL, and a failure through the
		// failure drawable. Cells are re-read on every poll rather than captured once.
		waitFor(() -> url.equals(icon(grid.getChildAt(0)).getTag()) && icon(grid.getChildAt(1)).getDrawable() == mFailed);
		assertTrue(icon(grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

		// With install marks turned off, even an installed theme hides its downloaded mark.
		grid.setShowInstall(false);
		// A theme whose package is already listed replaces that entry instead of being appended,
		// so the count stays 2 and the first cell reads Navy.
		grid.addThemeInfo(theme("com.t.blue", "Navy", url, true));
		// A second layout pass is needed so that the cells rebind to the changed entries.
		layout(grid);
		assertEquals(2, grid.getItemCount());
		assertEquals("Navy", name(grid.getChildAt(0)));
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.theme_module_downloaded).getVisibility());

		// release empties the grid's list of entries.
		grid.release();
		assertEquals(0, grid.getItemCount());
	}

	@Test
	public void clickInstallsOrAppliesAndPostsStats() {
		ThemeInfo internal = theme("com.t.classic", "Classic", null, false);
		internal.mIsInternal = true;
		// Three cases: not installed, installed, and internal while not marked installed.
		EmojiThemeListView grid = showGrid(false, theme("com.t.new", "New", null, false),
				theme("com.t.old", "Old", null, true), internal);
		ArrayList<String> applied = new ArrayList<String>();
		grid.setThemeClickListener(applied::add);

		// A click on an uninstalled theme opens a market VIEW intent whose id parameter is the
		// theme's package.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertEquals("market", uri.getScheme());
		assertEquals("com.t.new", uri.getQueryParameter("id"));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Installed and internal themes start no Activity; they go to the click listener in click
		// order, and the internal one does so even though mInstalled is false.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals(Arrays.asList("com.t.old", "com.t.classic"), applied);

		assertEquals(Arrays.asList("theme_list_click", "theme_list_click", "theme_list_click"),
				ShadowMobclickAgent.sEventIds);
		// Only the market click's event carries an install key, holding the package sent to the
		// market.
		assertEquals("com.t.new", ShadowMobclickAgent.sEventMaps.get(0).get("install"));
		assertNull(ShadowMobclickAgent.sEventMaps.get(1).get("install"));
		// For this internal theme, the theme key of the event holds the display name "Classic".
		assertEquals("Classic", ShadowMobclickAgent.sEventMaps.get(2).get("theme"));
	}

	@Test
	public void themeStateFollowsCurrentInstallAndUninstall() {
		// Package "0" is the same value as ThemeManager.DEFAULT_THEME.
		ThemeInfo defaultTheme = theme("0", "Default", null, true);
		ThemeInfo blue = theme("com.t.blue", "Blue", null, true);
		EmojiThemeListView grid = showGrid(false, defaultTheme, blue);

		// Setting the current theme moves the selection mark from the default entry to Blue's
		// cell.
		grid.setCurrentTheme("com.t.blue");
		layout(grid);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.theme_module_setting_selection_press).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.theme_module_setting_selection_press).getVisibility());

		PackageInfo green = new PackageInfo();
		green.packageName = "com.t.green";
		green.applicationInfo = new ApplicationInfo();
		green.applicationInfo.packageName = green.packageName;
		green.applicationInfo.nonLocalizedLabel = "Green";
		// The package is registered so that its label, "Green", can be read when the grid builds
		// the new entry.
		shadowOf(mActivity.getPackageManager()).installPackage(green);
		grid.themeInstalled("com.t.green", true);
		// The call for com.t.green adds one entry and the call for com.t.other adds none, so the
		// count becomes 3.
		grid.themeInstalled("com.t.other", false);
		layout(grid);
		assertEquals(3, grid.getItemCount());
		assertEquals("Green", name(grid.getChildAt(2)));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.theme_module_downloaded).getVisibility());

		// Uninstalling com.t.green keeps three entries.
		grid.themeUninstall("com.t.green", true);
		assertEquals(3, grid.getItemCount());
		// Uninstalling Blue, the current theme, drops it from the list and moves use to the
		// default entry. These are the caller's own ThemeInfo objects, so the flags are checked on
		// them directly.
		grid.themeUninstall("com.t.blue", true);
		assertEquals(2, grid.getItemCount());
		assertTrue(defaultTheme.mUsed);
		assertFalse(blue.mInstalled);
	}

	/**
	 * Both grids load a local PNG; only the grid built with needFetchStats true posts an event,
	 * and its level for a fast local load lies between 1 and 10.
	 */
	@Test
	public void fetchStatsArePostedOnlyWithTheLayoutAttribute() throws Exception {
		String plainUrl = writePng();
		EmojiThemeListView plain = showGrid(false, theme("com.t.a", "A", plainUrl, true));
		waitFor(() -> plainUrl.equals(icon(plain.getChildAt(0)).getTag()));
		plain.postImageFetchStats();
		// The first grid posts nothing at all, not even an empty stats event.
		assertTrue(ShadowMobclickAgent.sEventIds.isEmpty());

		String timedUrl = writePng();
		EmojiThemeListView timed = showGrid(true, theme("com.t.b", "B", timedUrl, true));
		waitFor(() -> timedUrl.equals(icon(timed.getChildAt(0)).getTag()));
		timed.postImageFetchStats();
		assertEquals(Arrays.asList("image_fetch_stats"), ShadowMobclickAgent.sEventIds);
		int level = Integer.parseInt(ShadowMobclickAgent.sEventMaps.get(0).get("time_level"));
		assertTrue(level >= 1 && level <= 10);
	}

	private EmojiThemeListView showGrid(boolean needFetchStats, ThemeInfo... themes) {
		// Passes the layout attribute the way inflation would, so each test picks per grid whether
		// fetch stats are kept.
		EmojiThemeListView grid = new EmojiThemeListView(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.needFetchStats, String.valueOf(needFetchStats)).build());
		// The third drawable is the failure image that the tests compare by identity.
		grid.setLoadingRes(new ColorDrawable(Color.GRAY), new ColorDrawable(Color.BLUE), mFailed);
		// The varargs are wrapped in an ArrayList because the list from Arrays.asList cannot grow
		// or shrink, and the tests add and remove themes.
		grid.setThemeInfo(new ArrayList<ThemeInfo>(Arrays.asList(themes)));
		mActivity.setContentView(grid);
		layout(grid);
		return grid;
	}

	private static void layout(View view) {
		// AT_MOST lets a wrap_content grid take its own width within 720 px, while the height is
		// fixed at 1280.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
	}

	private static ThemeInfo theme(String pkg, String name, String url, boolean installed) {
		ThemeInfo info = new ThemeInfo();
		info.mPkgName = pkg;
		info.mName = name;
		info.mPreviewSUrl = url;
		info.mInstalled = installed;
		return info;
	}

	private String writePng() throws Exception {
		// The nano-time suffix gives each call a new name, since TemporaryFolder.newFile throws
		// when the file already exists.
		File file = mFolder.newFile("preview" + System.nanoTime() + ".png");
		// An 8 by 6 all-black RGB image, enough for a decodable PNG.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file).toString();
	}

	/** Lets the loader's threads deliver to the main looper, at least 20 ms after the loads began. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms real sleep, about 10 s, each round moving the looper clock
		// on by 100 ms so that delivered results run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The condition is checked once more, so a wait that runs out fails the test here.
		assertTrue(done.getAsBoolean());
	}

	private static ImageView icon(View cell) {
		return (ImageView) cell.findViewById(R.id.theme_module_themeicon);
	}

	private static String name(View cell) {
		return ((TextView) cell.findViewById(R.id.theme_module_themename)).getText().toString();
	}
}
