/*
 * Lays out a vertical screen with a title over a grid that keeps fetch stats, and gives the grid
 * three themes whose previews are 40 by 30 PNGs in a temporary directory. It waits until every
 * cell has loaded or failed, prints what each cell shows, clicks the uninstalled theme and prints
 * the market intent and the recorded stats events. It then opens the exit-ad Activity, presses
 * back, prints whether a dialog appeared and whether the Activity is finishing, and clicks the
 * dialog's positive button when there is one. Results are printed, not asserted.
 */
package com.lantavel.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.common.thememodule.R;
import com.lantavel.common.thememodule.ShadowMobclickAgent;
import com.lantavel.common.thememodule.data.ThemeInfo;
import com.lantavel.common.thememodule.view.EmojiThemeListView;
import com.lantavel.themestudio.common.ads.AppExitAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The README's example, an app's part under Robolectric: its screen holds the theme grid, a click
 * on an uninstalled theme, then the exit-ad Activity backed out of. Not part of the test run:
 * mvn -B test -Dtest=ThemeModuleExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class ThemeModuleExample {

	@Test
	public void run() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(app);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(app);
		title.setText("Themes");
		screen.addView(title);
		// what <EmojiThemeListView app:needFetchStats="true"/> in the app's layout inflates to
		EmojiThemeListView grid = new EmojiThemeListView(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.needFetchStats, "true").build());
		// Match-parent lets the grid take the space left below the title.
		screen.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		app.setContentView(screen);
		Drawable failed = new ColorDrawable(Color.RED);
		// The third drawable is the failure image that loadedCells compares by identity.
		grid.setLoadingRes(new ColorDrawable(Color.LTGRAY), new ColorDrawable(Color.GRAY), failed);

		File dir = Files.createTempDirectory("previews").toFile();
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		// Package "0" matches ThemeManager.DEFAULT_THEME; Classic and Ocean are installed and
		// Forest is not.
		themes.add(theme(dir, "0", "Classic", 0x3F51B5, true));
		themes.add(theme(dir, "com.example.theme.ocean", "Ocean", 0x0097A7, true));
		themes.add(theme(dir, "com.example.theme.forest", "Forest", 0x2E7D32, false));
		themes.get(0).mIsInternal = true;
		grid.setThemeInfoList(themes);
		// With "0" current, Classic's cell shows the in-use mark.
		grid.setCurrentTheme("0");

		// At most 300 rounds, about 6 s of real sleep, and the loop stops once every cell counts
		// as done. Running out of rounds fails nothing; the cells simply print as not loaded.
		for (int i = 0; i < 300 && loadedCells(grid, failed) < themes.size(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The item count is the number of themes held, while the child count is the number of
		// cells laid out.
		System.out.println("grid: " + grid.getItemCount() + " themes, " + grid.getChildCount() + " cells");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			ImageView icon = (ImageView) cell.findViewById(R.id.theme_module_themeicon);
			// A BitmapDrawable means the preview loaded; its size and the URL from the icon's tag
			// are printed.
			Drawable preview = icon.getDrawable();
			System.out.println("cell " + i + ": " + ((TextView) cell.findViewById(R.id.theme_module_themename)).getText()
					+ ", in use " + shown(cell, R.id.theme_module_setting_selection_press)
					+ ", installed " + shown(cell, R.id.theme_module_downloaded)
					+ ", preview " + (preview instanceof BitmapDrawable
							? "loaded " + describe(((BitmapDrawable) preview).getBitmap()) + " from " + icon.getTag()
							: "not loaded"));
		}

		// Forest, at index 2, is not installed, so the click starts the market intent instead of
		// applying the theme.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent market = shadowOf(app).getNextStartedActivity();
		System.out.println("click on Forest starts: " + market.getAction() + " " + market.getData());
		// Posted after the loads so that the sample from each preview counts toward the
		// image_fetch_stats event.
		grid.postImageFetchStats();
		// The two shadow lists share indexes, so entry i of the maps belongs to event id i.
		for (int i = 0; i < ShadowMobclickAgent.sEventIds.size(); i++) {
			System.out.println("stats event: " + ShadowMobclickAgent.sEventIds.get(i) + " " + ShadowMobclickAgent.sEventMaps.get(i));
		}

		// setup drives the Activity through create, start and resume.
		ActivityController<AppExitAdsActivity> exit = Robolectric.buildActivity(AppExitAdsActivity.class).setup();
		exit.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a key down then a key up, and the exit dialog responds to this pair.
		exit.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Running the main looper lets work posted by the key handling finish before the dialog is
		// looked up.
		shadowOf(getMainLooper()).idle();
		// Null when back showed no dialog, which the print below handles.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("back on the exit-ad Activity shows: " + (dialog == null ? "nothing"
				: "a dialog holding " + shadowOf(dialog).getView().getClass().getSimpleName() + ", button \""
						+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\""));
		System.out.println("exit-ad Activity finishing after back: " + exit.get().isFinishing());
		if (dialog != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The looper runs again so that the button's click handling takes effect before
			// finishing is read.
			shadowOf(getMainLooper()).idle();
		}
		System.out.println("exit-ad Activity finishing: " + exit.get().isFinishing());
		// Completes the lifecycle so that the Activity is torn down.
		exit.pause().stop().destroy();
	}

	/**
	 * Writes a 40 by 30 image in which only the top-left pixel has the given colour and the rest
	 * stay black. The file is named after the theme, so two themes with the same name share one
	 * file.
	 */
	private static ThemeInfo theme(File dir, String pkg, String name, int rgb, boolean installed) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 1, 1, new int[] { rgb }, 0, 1);
		File file = new File(dir, name + ".png");
		ImageIO.write(image, "png", file);
		ThemeInfo info = new ThemeInfo();
		info.mPkgName = pkg;
		info.mName = name;
		info.mPreviewSUrl = Uri.fromFile(file).toString();
		info.mInstalled = installed;
		return info;
	}

	private static int loadedCells(EmojiThemeListView grid, Drawable failed) {
		int done = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.theme_module_themeicon);
			// A cell counts as done when its icon has a tag, which a successful load sets to the
			// URL, or holds the failure drawable.
			done += icon.getTag() != null || icon.getDrawable() == failed ? 1 : 0;
		}
		return done;
	}

	private static String shown(View cell, int id) {
		return cell.findViewById(id).getVisibility() == View.VISIBLE ? "yes" : "no";
	}

	private static String describe(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
