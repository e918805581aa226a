/*
 * Restarts a camera's video stream when playback reaches its end: the completion callback logs the
 * event, shows EOF in the status view, turns the camera's heli indicator on, then points the
 * VideoView back at the camera URL and starts it again.
 */
package app.athome;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

public final class CameraCompletionListener
        implements MediaPlayer.OnCompletionListener
{
    public final CameraView camera;
    public final TextView statusView;
    public final VideoView videoView;

    public CameraCompletionListener(CameraView camera, TextView statusView, VideoView videoView) {

        this.camera = camera;
        this.statusView = statusView;
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {

        CameraView cv = camera;

        AppUtil.log(cv.name + ":camera view completed", 64);
        statusView.setText("EOF");
        cv.setHeliVisible(true);
        Uri u = Uri.parse(cv.url);
        videoView.setVideoURI(u);
        videoView.start();
    }
}
