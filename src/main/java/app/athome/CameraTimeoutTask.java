/*
 * Waits out a camera's timeout on a background thread, then restarts that camera's video stream on
 * the UI thread. onPreExecute logs the start, doInBackground sleeps for timeoutSeconds, and
 * onPostExecute stops playback, sets the URI again from the camera's url and starts it. A task
 * cancelled through CameraView.cancelTimer does not reach onPostExecute, so it does not restart
 * the stream.
 */
package app.athome;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.VideoView;

import com.fendavio.athome.R;

public final class CameraTimeoutTask extends AsyncTask<String, String, String> {

	public final CameraView camera;
	
    @Override
    public final String doInBackground(String... params) {
        try {
        	// Converts seconds to milliseconds, so 30 becomes 30000. cancel(true) interrupts this
        	// sleep, which sends control to the catch.
        	Thread.sleep(camera.timeoutSeconds * 1000);
        	return "Timeout after " + camera.timeoutSeconds + " seconds";
        } catch (Exception e) {
        	e.printStackTrace();
        	// The message reaches onPostExecute only when the task was not cancelled.
        	return e.getMessage();
        }
    }

    @Override
    public final void onPreExecute() {
		AppUtil.log(camera.name + ":timer started for " + camera.timeoutSeconds +
					" seconds", 64);
    }

    @Override
    public final void onProgressUpdate(String... text) {
		AppUtil.log(camera.name + ":timer onProgressUpdate - -" + text[0], 64);
    }

    @Override
    public final void onPostExecute(String text) {
		AppUtil.log(camera.name + ":timer onPostExecute - " + text, 64);
		// Needs camera.view to hold a layout with camera_view. The short CameraView constructor
		// leaves view null.
		VideoView video = (VideoView) camera.view.findViewById(R.id.camera_view);
		video.stopPlayback();
		video.setVideoURI(Uri.parse(camera.url));
		video.start();
    }
    
    public CameraTimeoutTask(final CameraView camera) {
    	super();
    	this.camera = camera;
    }
}
