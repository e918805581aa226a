/*
 * Logs that a camera's media stream has finished preparing and cancels the controller's pending
 * timer once playback is ready.
 */
package app.athome;

import android.media.MediaPlayer;

public final class StreamReadyListener implements MediaPlayer.OnPreparedListener {
    public final CameraView controller;

    public StreamReadyListener(final CameraView controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        AppUtil.log(controller.name + ":stream ready", 64);
        controller.cancelTimer();
    }
}
