/*
 * Builds one CameraView per entry of the stored camera list, giving each its position and the
 * total, and hands them to a pager adapter. The two arrows page through the cameras. stop must run
 * before the panel is rebuilt, so the old views' timers end and none stays zoomed.
 */
package app.athome;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The camera panel, built from "camera:cameras": camera 0 plays in camera_main, the others are
 * the pages of camera_pager, which the arrows page back and on.
 */
public class CameraManager implements View.OnClickListener {
	public final CameraPagerAdapter adapter;
	// the cameras built here: the dialog changes adapter.views before the panel is rebuilt
	private final ArrayList<CameraView> cameras = new ArrayList<>();

	public CameraManager(MainActivity activity) {
		ViewPager pager = activity.findViewById(R.id.camera_pager);
		adapter = new CameraPagerAdapter(activity, pager, activity.findViewById(R.id.camera_left),
				activity.findViewById(R.id.camera_right));
		adapter.leftArrow.setOnClickListener(this);
		adapter.rightArrow.setOnClickListener(this);
		JSONArray list = Prefs.section("camera:cameras").optJSONArray("cameras");
		// A missing cameras array gives no views.
		int n = (list == null) ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject camera = list.optJSONObject(i);
			adapter.views.add(new CameraView(camera.optString("name"), camera.optString("url"),
					camera.optBoolean("restart"), camera.optInt("delay"), i, n, activity));
		}
		cameras.addAll(adapter.views);
		// The adapter is set only after every view is added, so the pager sees the full list at
		// once.
		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View arrow) {
		ViewPager pager = adapter.pager;
		// Left steps back one page and anything else steps forward; ViewPager clamps the index at
		// either end.
		pager.setCurrentItem(pager.getCurrentItem() + (arrow == adapter.leftArrow ? -1 : 1));
	}

	/**
	 * Cancels the timeout tasks, so none restarts a stream after the panel is rebuilt, and undoes
	 * a zoom (a tap again), so the rebuilt camera 0 takes the unzoomed layout.
	 */
	public void stop() {
		for (CameraView camera : cameras) {
			camera.cancelTimer();
			if (camera.savedWidth >= 0)
				camera.view.performClick();
		}
	}
}
