/*
 * Holds one camera stream's name, URL, restart flag and timeout, and sets up the view that plays
 * it. The long constructor reuses the activity's main camera layout for slot 0 and inflates an
 * overflow layout for any other slot. It then attaches error, completion, info and prepared
 * listeners, each given this object, fills the position dots, shows the heli indicator and starts
 * playback. timer holds a pending CameraTimeoutTask, which cancelTimer stops and clears while also
 * hiding the indicator.
 */
package app.athome;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

/**
 * One camera stream's settings and view. savedWidth and savedHeight start at -1.
 */
public final class CameraView {

	public final String name;
	public final String url;
	public final boolean restart;
	public final int timeoutSeconds;
	/**
	 * Null when no timeout task is held. cancelTimer sets it back to null.
	 */
	public CameraTimeoutTask timer;
	public int savedWidth;
	public int savedHeight;

    /**
     * Stays null after the short constructor, so setHeliVisible and cancelTimer need the long
     * constructor to have run.
     */
    public View view;

	public final void setHeliVisible(boolean vis) {
	    view.findViewById(R.id.camera_heli).setVisibility(vis ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Hides the indicator first, so view must be set. It then cancels any task with interruption
	 * and drops the reference, so a second call only hides the indicator again.
	 */
	public final void cancelTimer() {
		setHeliVisible(false);
        if (timer != null) {
			AppUtil.log(name + ":cancel current timer", 64);
        	timer.cancel(true);
        }
        timer = null;
	}
	
	public CameraView(String name, String url, boolean restart, int timeout) {
		AppUtil.log(name + ":" + url, 64);
		savedWidth = savedHeight = -1;
		this.name = name;
		this.url = url;
		this.restart = restart;
		this.timeoutSeconds = timeout;
		view = null;
	}
	
	@SuppressWarnings("unchecked")
	public CameraView(final String name, final String url, final boolean restart,
					final int timeout, final int which, final int nCam,
					final MainActivity activity) {
		AppUtil.log(name + ":" + url, 64);
		savedWidth = savedHeight = -1;
		this.name = name;
		this.url = url;
		this.restart = restart;
		this.timeoutSeconds = timeout;
		final View myView;
		// Slot 0 reuses the activity's camera_main layout and makes it clickable. Other slots get
		// a freshly inflated overflow layout that has no parent yet.
		if (which == 0) {
			int width = Resources.getSystem().getDisplayMetrics().widthPixels;
			int height = Resources.getSystem().getDisplayMetrics().heightPixels;
			View pager = activity.findViewById(R.id.camera_pager);
			View weather = activity.findViewById(R.id.weather_main);
			View mine = activity.findViewById(R.id.camera_main);

			// These layout params of the main view and its video are captured here and handed to
			// MultiClickListener, together with the pager and weather views.
			ViewGroup.LayoutParams mainBig = mine.getLayoutParams();

			ViewGroup.LayoutParams videoBig = mine.findViewById(R.id.camera_view).getLayoutParams();
			
			mine.setOnClickListener(new MultiClickListener(this, mainBig, videoBig,
										pager, weather, mine, 0));
			myView = mine;
		} else {
			myView = View.inflate(activity, R.layout.camera_overflow, null);
		}
		AppUtil.log(name + ":url - " + url, 64);
		view = myView;
		((TextView)myView.findViewById(R.id.camera_name)).setText(name);
		final TextView why = (TextView) myView.findViewById(R.id.camera_why);
		VideoView video = (VideoView) myView.findViewById(R.id.camera_view);
		video.setVideoURI(Uri.parse(url));
		video.setOnErrorListener(new CameraErrorListener(this, why));
		video.setOnCompletionListener(new CameraCompletionListener(this, why, video));
		video.setOnInfoListener(new CameraInfoListener(this));
		video.setOnPreparedListener(new StreamReadyListener(this));


		// Slots 0 to 2 leave both dot labels unchanged.
		if (which <= 2) {
			myView.findViewById(R.id.camera_dots);
		} else {
			// Trace for slot 3 of 6 cameras: n_dot is 5, the left loop adds three circles and ends
			// with i at 3. The right loop starts at 4 and adds one circle before stopping at 5,
			// and a trailing space follows. In total the dots number which + (nCam - which - 2).
			int i, n_dot = nCam - 1;
			String dots = "";
			for (i = 0; i < which; i++)
				dots = dots + " \u25cb";
			TextView left = (TextView) myView.findViewById(R.id.camera_dot_left);
			left.setText(dots);
			dots = "";
			for (i++; i < n_dot; i++)
				dots = dots + " \u25cb";
			dots = dots + " ";
			TextView right = ((TextView) myView.findViewById(R.id.camera_dot_right));
			right.setText(dots);
		}
		// The indicator, which cancelTimer later hides, is shown before playback begins.
		setHeliVisible(true);
		video.start();
	}

}
