/*
 * Robolectric tests, with native graphics so bitmaps decode, for the image management screen and
 * the slideshow image code. serve writes a temporary album of two PNGs with title files and serves
 * it through ImageServer; every test calls it first, since tearDown stops the server
 * unconditionally. One test walks the grid, the list, the full image, retitling and deletion, then
 * checks that the slideshow disables an image marked on that screen. The others check bitmap
 * downscaling and that a thumbnail for a reused view is dropped.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavio.athome.SS.ImageMgmt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

import slideshow.ImageItem;
import slideshow.SlideshowHost;
import slideshow.SlideshowSettings;
import slideshow.ThumbnailLoader;
import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMgmtTest {
	private ActivityController<?> main, mgmt;
	private ImageServer server;
	private File album;

	@After
	public void tearDown() {
		for (ActivityController<?> c : new ActivityController<?>[] {mgmt, main})
			if (c != null)
				c.destroy();
		server.stop();
	}

	/** The stand-in serving album "trip": a.png, b.png (w x h) with titles. */
	private void serve(int w, int h) throws Exception {
		File root = Files.createTempDirectory("images").toFile();
		album = new File(root, "trip");
		album.mkdirs();
		for (String name : new String[] {"a.png", "b.png"}) {
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(album, name));
			// Each image gets a name.txt file holding its title, which the screen shows and
			// rewrites.
			Files.write(new File(album, name + ".txt").toPath(), ("Title " + name).getBytes());
		}
		server = new ImageServer(8084, root, "viewer", "frame");
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			// A missing or unreadable file reads as an empty string, so the waitFor below keeps
			// polling.
			return "";
		}
	}

	/** setImageBitmap(null) leaves a drawable; a shown image has a bitmap in it. */
	private static boolean shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	private SlideshowSettings settings() {
		// A plain activity and a null saver are enough here; the server fields are set directly.
		SlideshowSettings s = new SlideshowSettings(Robolectric.buildActivity(Activity.class).setup().get(), null);
		s.server = "http://127.0.0.1:8084";
		s.listName = "trip";
		s.user = "viewer";
		s.password = "frame";
		return s;
	}

	@Test
	public void gridFullImageRetitleAndDelete() throws Exception {
		serve(60, 40);
		main = launch("{\"weather\":{\"layout\":0},\"ss\":{\"server\":\"http://127.0.0.1:8084\",\"user\":\"viewer\",\"pwd\":\"frame\",\"list\":\"trip\"}}");
		clickMenu((MainActivity) main.get(), R.id.menu_saver);
		click(latestDialog(), R.id.ss_manage);
		// The screen is built from the intent the main activity started, because Robolectric
		// records that intent without starting the activity.
		mgmt = Robolectric.buildActivity(ImageMgmt.class, shadowOf((Activity) main.get()).getNextStartedActivity()).setup();
		ImageMgmt screen = (ImageMgmt) mgmt.get();

		GridView grid = screen.findViewById(R.id.mgmt_gridview);
		// Both cells must exist and the second thumbnail must be loaded before the title is
		// checked.
		waitFor(() -> grid.getChildCount() == 2 && shown(grid.getChildAt(1).findViewById(R.id.image)), 5000);
		assertEquals("2 images", screen.toolbar.getTitle().toString());

		// the toolbar switches to the name list and back
		screen.toolbar.performClick();
		ListView list = screen.findViewById(R.id.mgmt_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("b.png", list.getAdapter().getItem(1));
		screen.toolbar.performClick();

		grid.getChildAt(1).performClick();
		ImageView image = screen.findViewById(R.id.mgmt_image);
		waitFor(() -> shown(image), 5000);
		assertEquals(View.GONE, screen.findViewById(R.id.mgmt_progress).getVisibility());
		TextView title = screen.findViewById(R.id.mgmt_title);
		assertEquals("Title b.png", title.getText().toString());

		image.performLongClick();
		Dialog info = latestDialog();
		((EditText) info.findViewById(R.id.info_title)).setText("Beach");
		((CheckBox) info.findViewById(R.id.info_selected)).setChecked(false);
		// The title view changes at once, but the title file on the server is written later, hence
		// the wait.
		click(info, R.id.ok);
		assertEquals("Beach", title.getText().toString());
		File titleFile = new File(album, "b.png.txt");
		waitFor(() -> read(titleFile).equals("Beach"), 5000);

		image.performLongClick();
		((CheckBox) latestDialog().findViewById(R.id.info_delete)).setChecked(true);
		click(latestDialog(), R.id.ok);
		waitFor(() -> !new File(album, "b.png").exists(), 5000);
		// Pausing the screen writes the per-image states into SS_States.
		mgmt.pause();
		assertEquals("l", screen.getSharedPreferences("SS_States", 0).getString("b.png", null));
		// the show skips an image disabled here
		screen.getSharedPreferences("SS_States", 0).edit().putString("a.png", "l").commit();
		SlideshowHost host = new SlideshowHost((MainActivity) main.get());
		SlideshowHost.loadImageList(host, 0);
		assertEquals("a.png", host.images.localImages.get(0).name);
		assertFalse(host.images.localImages.get(0).enabled);
	}

	@Test
	public void loadBitmapHalvesWhileBothSidesStayAtLeastTheBound() throws Exception {
		serve(600, 400);
		// Source 0 and a 150 by 150 bound.
		Bitmap bitmap = ImageItem.loadBitmap(new ImageItem("a.png", 0), settings(), 0, 150, 150, 0);
		// 600x400 -> 300x200; one more halving would make the height 100
		assertEquals(300, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
	}

	@Test
	public void thumbnailOfAReboundViewIsDropped() throws Exception {
		serve(60, 40);
		ImageView cell = new ImageView(Robolectric.buildActivity(Activity.class).get());
		cell.setTag(5);
		// The cell's tag 5 does not match the position 3 given to the loader, so it drops the
		// work: no request is made, the semaphore is back at 4 permits and no drawable is set.
		new ThumbnailLoader(new ImageItem("a.png", 3), cell, 3, settings(), null, cell).run();
		assertEquals(0, server.requests.get());
		assertEquals(4, ((Semaphore) ImageItem.lock.semaphore).availablePermits());
		assertNull(cell.getDrawable());
	}
}
