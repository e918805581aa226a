/*
 * Host tests of the screen-saver slideshow. Most tests start a local image server over a temporary
 * folder of generated PNGs with caption files, then launch MainActivity with a saver config
 * pointing at that server. They check what the two saver views show, what the saver dialog stores,
 * and how ImageList and TransitionController behave on their own. The controller and server fields
 * are shared, and tearDown releases them after every test so the fixed ports can be bound again.
 * Timing relies on waitFor, which runs the main looper while the app's threads fetch images.
 */
package com.fendavio.athome;

import static com.fendavio.athome.TestUtil.click;
import static com.fendavio.athome.TestUtil.clickMenu;
import static com.fendavio.athome.TestUtil.latestDialog;
import static com.fendavio.athome.TestUtil.launch;
import static com.fendavio.athome.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.athome.AppUtil;
import app.athome.Prefs;
import slideshow.ImageItem;
import slideshow.ImageList;
import slideshow.TransitionController;
import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class SaverTest {
	/**
	 * Set by start(); destroyed in tearDown.
	 */
	private ActivityController<MainActivity> controller;
	private ImageServer server, server2;

	/**
	 * Destroys the activity and stops both servers, so ports 8084 and 8086 are free for the next
	 * test even when an assertion failed.
	 */
	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
		for (ImageServer s : new ImageServer[] {server, server2})
			if (s != null)
				s.stop();
	}

	/** A folder with album/name images (50x40 PNG) and their titles. */
	private static File folder(String... albumNameTitle) throws Exception {
		File root = Files.createTempDirectory("images").toFile();
		// Each triple of arguments adds one image under an album subfolder of a fresh temp
		// directory, so the argument count must be a multiple of three.
		for (int i = 0; i < albumNameTitle.length; i += 3) {
			File album = new File(root, albumNameTitle[i]);
			album.mkdirs();
			ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", new File(album, albumNameTitle[i + 1]));
			// The caption sits in a sibling file named after the image plus .txt, e.g.
			// family/a.png gets family/a.png.txt holding Beach.
			Files.write(new File(album, albumNameTitle[i + 1] + ".txt").toPath(), albumNameTitle[i + 2].getBytes());
		}
		return root;
	}

	private MainActivity start(int port, String more) {
		// The slideshow's saved positions outlive a test.
		RuntimeEnvironment.getApplication().getSharedPreferences("SS_Preferences", Context.MODE_PRIVATE).edit().clear().commit();
		// The extra text is spliced in before the closing braces of the ss section, so a non-empty
		// value must begin with a comma.
		controller = launch("{\"ss\":{\"enable\":true,\"server\":\"http://127.0.0.1:" + port
				+ "\",\"user\":\"viewer\",\"pwd\":\"frame\",\"list\":\"family\"" + more + "}}");
		return controller.get();
	}

	/**
	 * Reads the caption TextView inside one of the two saver views.
	 */
	private static String title(View bar) {
		return ((TextView) bar.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void firstImageAfterStartThenNextAfterDelayAndTouchStops() throws Exception {
		// Two images in one album; the start value 2 passed below is what the countdown returns to
		// after a touch, as the last assertion checks.
		server = new ImageServer(8084, folder("family", "a.png", "Beach", "family", "b.png", "Hills"), "viewer", "frame");
		MainActivity activity = start(8084, ",\"start\":2,\"delay\":2,\"fade\":5");
		View bar1 = activity.findViewById(R.id.saver_view1), bar2 = activity.findViewById(R.id.saver_view2);
		// The first image appears in saver_view1 with its caption from the .txt file and a decoded
		// bitmap.
		waitFor(() -> bar1.getVisibility() == View.VISIBLE, 8000);
		assertEquals("Beach", title(bar1));
		assertTrue(((ImageView) bar1.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// The saver's credentials go to the image server only, not to another host or a proxy.
		assertNull(Authenticator.requestPasswordAuthentication("example.com", null, 8084, "http", "", "basic"));
		// Asking for the right host and port as a proxy must also return null.
		assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 8084, "http", "", "basic", null, RequestorType.PROXY));
		// The activity enters saver mode after the first image shows, and the toolbar's saver
		// action is visible then.
		waitFor(() -> activity.saverMode, 3000);
		assertTrue(activity.toolbar.getMenu().findItem(R.id.action_saver).isVisible());
		// The next image goes to the other view while the first is hidden, so the two views take
		// turns.
		waitFor(() -> bar2.getVisibility() == View.VISIBLE, 5000);
		assertEquals("Hills", title(bar2));
		assertEquals(View.GONE, bar1.getVisibility());

		// A touch at the current uptime leaves saver mode, hides the shown view and resets the
		// countdown to the start value of 2.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(activity.saverMode);
		assertEquals(View.GONE, bar2.getVisibility());
		assertEquals(2, activity.slideShow.countdown);
	}

	@Test
	public void dialogStoresValuesAndNewServerReloadsLists() throws Exception {
		// The .private album holds an image that must not reach the album list, which ends up as
		// family only.
		server = new ImageServer(8084, folder("family", "a.png", "Beach", ".private", "p.png", ""), "viewer", "frame");
		server2 = new ImageServer(8086, folder("family", "c.png", "Snow"), "viewer", "frame");
		MainActivity activity = start(8084, "");
		// Loading from port 8084 is done once the one family image is listed.
		waitFor(() -> activity.slideShow.images.count() == 1, 5000);
		assertEquals(Arrays.asList("family"), activity.albums);

		clickMenu(activity, R.id.menu_saver);
		Dialog dialog = latestDialog();
		EditText url = dialog.findViewById(R.id.ss_server);
		assertEquals("http://127.0.0.1:8084", url.getText().toString());
		assertEquals("60", ((EditText) dialog.findViewById(R.id.ss_start)).getText().toString());
		// Points the dialog at the second server, changes the delay and toggles random; OK must
		// store each value and keep the list name family.
		url.setText("http://127.0.0.1:8086");
		((EditText) dialog.findViewById(R.id.ss_delay)).setText("7");
		click(dialog, R.id.ss_random);
		click(dialog, R.id.ok);
		assertEquals("http://127.0.0.1:8086", Prefs.getString("ss:server"));
		assertEquals(7, Prefs.getInt("ss:delay"));
		assertTrue(Prefs.getBoolean("ss:random"));
		assertEquals("family", Prefs.getString("ss:list"));
		// The changed server makes the list reload from port 8086, so the single image becomes
		// c.png with caption Snow.
		waitFor(() -> activity.slideShow.images.count() == 1 && activity.slideShow.images.imageAt(0).name.equals("c.png"), 5000);
		assertEquals("Snow", activity.slideShow.images.imageAt(0).title);

		clickMenu(activity, R.id.menu_saver);
		dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.ss_delay)).setText("");
		// With the delay field emptied, 30 is stored; unchecking enable tears the slideshow down
		// to null.
		click(dialog, R.id.ss_enable);
		click(dialog, R.id.ok);
		assertEquals(30, Prefs.getInt("ss:delay"));
		assertNull(activity.slideShow);
	}

	@Test
	public void nextImageWrapsSkipsDisabledAndSavesPosition() {
		// nextImage saves its position through AppUtil.prefs under image_last:unit, so prefs must
		// be bound first.
		AppUtil.init(RuntimeEnvironment.getApplication().getSharedPreferences("SS_Preferences", Context.MODE_PRIVATE));
		ImageList list = new ImageList("unit", "unit", null);
		for (int i = 0; i < 3; i++)
			list.localImages.add(new ImageItem("i" + i, i));
		// Trace with i2 disabled: steps of 1 give i0, then i1, then skip i2 and wrap to i0, saving
		// 0; a step of -1 from i0 wraps back past i2 to i1, saving 1.
		list.localImages.get(2).enabled = false;
		assertEquals("i0", list.nextImage(1).name);
		assertEquals("i1", list.nextImage(1).name);
		assertEquals("i0", list.nextImage(1).name);
		assertEquals(0, AppUtil.prefs.getInt("image_last:unit", -1));
		assertEquals("i1", list.nextImage(-1).name);
		assertEquals(1, AppUtil.prefs.getInt("image_last:unit", -1));
	}

	@Test
	public void finishTransitionCallsBackAfterLastPendingAndResetsOutView() {
		// With pending at 2, the listener must fire only on the second finishTransition, after
		// both views are done.
		TransitionController tc = new TransitionController(null);
		int[] calls = {0};
		tc.listener = bitmap -> calls[0]++;
		tc.pending = 2;
		View in = new View(RuntimeEnvironment.getApplication()), out = new View(RuntimeEnvironment.getApplication());
		out.setAlpha(0);
		// The view passed with 1 stays visible; the one passed with 0 becomes GONE and gets its
		// alpha reset to 1, although it was set to 0 above.
		tc.finishTransition(in, 1);
		assertEquals(0, calls[0]);
		assertEquals(View.VISIBLE, in.getVisibility());
		tc.finishTransition(out, 0);
		assertEquals(1, calls[0]);
		assertEquals(View.GONE, out.getVisibility());
		assertEquals(1.0f, out.getAlpha(), 0);
	}
}
