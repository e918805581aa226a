/*
 * Robolectric-run launcher that renders the app and saves screenshots. start() can seed the AtHome
 * preferences with a config file, then resolves and builds the launcher activity. For each named
 * click it finds the target, performs the click, follows any activity the click started, and calls
 * snap. snap lets the main looper and the app's threads run for a while, then save draws the
 * window, and any showing dialog, into PNGs numbered by step.
 */
package com.fendavio.athome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command's host (not a test: surefire's default includes skip it). Starts the
 * stand-ins from stubs/, stores the config given by -Dconfig (a JSON file), launches the
 * MAIN/LAUNCHER activity, performs the clicks named by -Dclicks (resource id names, comma
 * separated: a dialog's view, a toolbar menu item or a view of the screen) and saves a PNG of
 * the screen and of an open dialog after each step in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class StartApp {
	/**
	 * Output folder, relative to the working directory.
	 */
	private final File out = new File("target/start");
	/**
	 * Numbers the snapshots so their file names sort in order, e.g. 01-start.png before
	 * 02-<click>.png.
	 */
	private int step;

	@Test
	public void start() throws Exception {
		Demo.start();
		String config = System.getProperty("config", "");
		// Uses the same preferences file and key as TestUtil.launch and is written before the
		// activity is built, so the app reads it at startup.
		if (!config.isEmpty())
			RuntimeEnvironment.getApplication().getSharedPreferences("AtHome", 0).edit()
					.putString("config", new String(Files.readAllBytes(Paths.get(config)))).commit();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER in this package.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		out.mkdirs();
		snap(activity, "start");
		for (String name : System.getProperty("clicks", "").split(",")) {
			if (name.trim().isEmpty())
				continue;
			// getIdentifier returns 0 for a name that is not an id resource.
			int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Targets are tried in order: a view in the showing dialog, then a toolbar menu item,
			// then a view of the activity.
			View view = (dialog != null && dialog.isShowing()) ? dialog.findViewById(id) : null;
			if (view == null && activity instanceof MainActivity && ((MainActivity) activity).toolbar.getMenu().findItem(id) != null)
				((MainActivity) activity).toolbar.getMenu().performIdentifierAction(id, 0);
			else
				((view != null) ? view : activity.findViewById(id)).performClick();
			// An explicit intent started by the click replaces the activity being snapped; intents
			// without a component, such as choosers, are not followed.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			snap(activity, name.trim());
		}
	}

	/** Lets the app's threads work for -Dwait ms, then saves the screen and any open dialog. */
	private void snap(Activity activity, String name) throws Exception {
		// -Dwait sets the settle time, 3000 ms by default; the looper is idled every 50 ms so
		// posted work runs while background threads proceed in real time.
		long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		step++;
		save(activity.getWindow().getDecorView(), String.format("%02d-%s.png", step, name));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			save(dialog.getWindow().getDecorView(), String.format("%02d-%s-dialog.png", step, name));
	}

	private void save(View view, String file) throws Exception {
		// A window that was never laid out has width 0, so it is measured within 720 by 1280
		// pixels and laid out at that size before drawing.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Sizes are kept at least 1, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(new File(out, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("saved " + new File(out, file).getAbsolutePath());
	}
}
