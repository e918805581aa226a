/*
 * Logs media player info events for one camera by name and drives its buffering timeout. A
 * buffering start shows the camera's heli indicator and may start a CameraTimeoutTask kept in the
 * camera's timer field; a buffering end calls the camera's cancelTimer.
 */
package app.athome;

import android.media.MediaPlayer;

public final class CameraInfoListener
        implements MediaPlayer.OnInfoListener
{

    public final CameraView camera;

    public CameraInfoListener(CameraView camera) {
        this.camera = camera;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        String w;

        // Known info codes map to readable names, code 703 is logged as NETWORK_BANDWIDTH, and any
        // other code is logged with its number, so a code of 900 logs as UNK(900).
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                w = "VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                w = "BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                w = "BUFFERING_END";
                break;
            case 703:
                w = "NETWORK_BANDWIDTH";
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                w = "BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                w = "NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                w = "METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                w = "UNSUPPORTED_SUBTITLE";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                w = "SUBTITLE_TIMED_OUT ";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                w = "UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                w = "VIDEO_RENDERING_START";
                break;
            default:
                w = "UNK(" + what + ")";
        }
        AppUtil.log(camera.name + ":camera info, what - " + w, 64);
        CameraView cv = camera;
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            cv.setHeliVisible(true);
            // A task starts only when a timeout is configured (above zero) and none is already
            // pending, so repeated buffering starts before a buffering end don't stack tasks.
            if (cv.timeoutSeconds > 0 && cv.timer == null) {
                cv.timer = new CameraTimeoutTask(cv);
                cv.timer.execute();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            cv.cancelTimer();
        }
        // Returns false for every code, reporting the info as not handled.
        return false;
    }
}
