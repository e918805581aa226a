/*
 * Robolectric tests for the camera panel and its settings dialog. Each test launches MainActivity
 * with three cameras through start, then drives the views, the dialogs and the VideoView's
 * listeners. It checks the panel, the camera list stored in Prefs and the pager adapter. The first
 * camera fills the main view and the others are pager pages.
 */
package com.fendavio.athome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import app.athome.CameraPagerAdapter;
import app.athome.CameraView;
import app.athome.Prefs;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Three cameras as JSON: the first (restart on, delay 1) is the main view, and the other two
	 * fill the pager.
	 */
	static final String CAMERAS = "[{name:'door',url:'rtsp://door/live',restart:true,delay:1},"
			+ "{name:'yard',url:'http://yard/v.mjpg',restart:false,delay:5},{name:'garage',url:'rtsp://garage',restart:false,delay:0}]";

	static ActivityController<MainActivity> start(boolean cycle) {
		// The weather panel is hidden (layout 0) and the camera panel shown; wait 1 keeps cycling
		// quick enough for the 5000 ms waits below.
		return TestUtil.launch("{weather:{layout:0},camera:{layout:1,cycle:" + cycle + ",wait:1,cameras:" + CAMERAS + "}}");
	}

	static String pageName(MainActivity activity) {
		// Reads the camera_name inside the pager, which is the page showing now.
		return ((TextView) activity.findViewById(R.id.camera_pager).findViewById(R.id.camera_name)).getText().toString();
	}

	// C1: one main camera, two pages; arrows page, cycling moves on and wraps; a tap zooms.
	@Test
	public void panelPagingCyclingZoom() {
		ActivityController<MainActivity> controller = start(true);
		MainActivity activity = controller.get();
		View main = activity.findViewById(R.id.camera_main);
		assertEquals("door", ((TextView) main.findViewById(R.id.camera_name)).getText().toString());
		// Three cameras give two pages, since the main camera is not paged.
		assertEquals(2, activity.cameraManager.adapter.getPageCount());
		assertEquals("yard", pageName(activity));
		activity.findViewById(R.id.camera_right).performClick();
		assertEquals("garage", pageName(activity));
		activity.findViewById(R.id.camera_left).performClick();
		assertEquals("yard", pageName(activity));
		// With cycle on, the pager moves by itself from yard to garage and then wraps back to
		// yard.
		TestUtil.waitFor(() -> "garage".equals(pageName(activity)), 5000);
		TestUtil.waitFor(() -> "yard".equals(pageName(activity)), 5000);

		View pager = activity.findViewById(R.id.camera_pager);
		// A tap on the main camera zooms it, which hides the pager.
		main.performClick();
		assertEquals(View.GONE, pager.getVisibility());
		// a rebuild undoes the zoom: the rebuilt camera zooms and unzooms again
		TestUtil.clickMenu(activity, R.id.menu_general);
		TestUtil.click(TestUtil.latestDialog(), R.id.ok);
		main.performClick();
		main.performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());
		controller.destroy();
	}

	// Stream events of camera 0 (delay 1 s): heli, timeout timer, restart, error text, EOF.
	@Test
	public void streamEvents() {
		ActivityController<MainActivity> controller = start(false);
		MainActivity activity = controller.get();
		// Camera 0 is door, so a stalled buffer restarts it after its 1 s delay, and completion
		// restarts it as well.
		CameraView camera = activity.cameraManager.adapter.views.get(0);
		VideoView video = camera.view.findViewById(R.id.camera_view);
		ShadowVideoView shadow = shadowOf(video);
		View heli = camera.view.findViewById(R.id.camera_heli);
		TextView why = camera.view.findViewById(R.id.camera_why);
		// The info listener is read from the VideoView's own field by reflection; the shadow is
		// used for the other listeners.
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");

		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, heli.getVisibility());
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertNotNull(camera.timer);
		Object timer = camera.timer;
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		// A second buffering start keeps the pending timer instead of arming another.
		assertSame(timer, camera.timer);
		assertEquals(View.VISIBLE, heli.getVisibility());
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertNull(camera.timer);
		assertEquals(View.GONE, heli.getVisibility());

		// buffering that does not end restarts the stream after the delay
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		// Stopping first means the video only gets back to START if the timeout restarts it.
		video.stopPlayback();
		TestUtil.waitFor(() -> shadow.getCurrentVideoState() == ShadowVideoView.START, 5000);

		shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// MEDIA_ERROR_SERVER_DIED has the value 100, which appears in the error text.
		assertEquals("Error - 100", why.getText().toString());
		video.stopPlayback();
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals("EOF", why.getText().toString());
		assertEquals(View.VISIBLE, heli.getVisibility());
		// Completion leaves the text at EOF but plays the same URI again.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals("rtsp://door/live", shadow.getVideoURIString());
		controller.destroy();
	}

	static Dialog openDialog(MainActivity activity, int position) {
		TestUtil.clickMenu(activity, R.id.menu_camera);
		Dialog dialog = TestUtil.latestDialog();
		((Spinner) dialog.findViewById(R.id.camera_list)).setSelection(position);
		// The selection reaches cameraIndex later, so the fields are read only after it has moved.
		TestUtil.waitFor(() -> activity.baseActivity.cameraIndex == position, 2000);
		return dialog;
	}

	static void set(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static String stored() {
		return Prefs.section("camera:cameras").optJSONArray("cameras").toString();
	}

	// C2: add, edit and delete end in the stored list and the rebuilt pager.
	@Test
	public void dialogAddEditDelete() {
		ActivityController<MainActivity> controller = start(false);
		MainActivity activity = controller.get();
		// Position 3 is one past the three cameras, giving an empty entry that adds a new camera.
		Dialog dialog = openDialog(activity, 3);
		assertEquals("", ((EditText) dialog.findViewById(R.id.camera_label)).getText().toString());
		set(dialog, R.id.camera_label, "porch");
		set(dialog, R.id.camera_url, "rtsp://porch");
		set(dialog, R.id.camera_delay, "7");
		((CheckBox) dialog.findViewById(R.id.camera_cycle)).setChecked(true);
		set(dialog, R.id.camera_wait, "20");
		TestUtil.click(dialog, R.id.ok);
		// Four cameras now give three pages; the checked cycle box and wait 20 are panel settings,
		// and a countdown timer is running.
		assertEquals(3, activity.cameraManager.adapter.getPageCount());
		assertEquals(20, Prefs.getInt("camera:wait"));
		assertNotNull(activity.countdownTimer);

		dialog = openDialog(activity, 1);
		assertEquals("5", ((EditText) dialog.findViewById(R.id.camera_delay)).getText().toString());
		set(dialog, R.id.camera_label, "back yard");
		TestUtil.click(dialog, R.id.ok);
		assertEquals("back yard", pageName(activity));

		dialog = openDialog(activity, 2);
		((CheckBox) dialog.findViewById(R.id.camera_delete)).setChecked(true);
		TestUtil.click(dialog, R.id.ok);
		CameraPagerAdapter adapter = activity.cameraManager.adapter;
		assertEquals(3, adapter.getCount());
		// org.json writes each slash as a backslash and a slash; porch keeps restart false,
		// because the cycle box did not set it.
		assertEquals("[{\"name\":\"door\",\"url\":\"rtsp:\\/\\/door\\/live\",\"restart\":true,\"delay\":1},"
				+ "{\"name\":\"back yard\",\"url\":\"http:\\/\\/yard\\/v.mjpg\",\"restart\":false,\"delay\":5},"
				+ "{\"name\":\"porch\",\"url\":\"rtsp:\\/\\/porch\",\"restart\":false,\"delay\":7}]", stored());
		controller.destroy();
	}

	// A delay that is not a number counts as 0 (no buffering timeout): the camera is still added.
	@Test
	public void badDelayCountsAsZero() {
		ActivityController<MainActivity> controller = start(false);
		MainActivity activity = controller.get();
		Dialog dialog = openDialog(activity, 3);
		set(dialog, R.id.camera_label, "porch");
		set(dialog, R.id.camera_delay, "x");
		TestUtil.click(dialog, R.id.ok);
		// The unset URL is stored as an empty string and the bad delay as 0.
		assertTrue(stored().endsWith("{\"name\":\"porch\",\"url\":\"\",\"restart\":false,\"delay\":0}]"));
		assertEquals(4, activity.cameraManager.adapter.getCount());
		controller.destroy();
	}
}
