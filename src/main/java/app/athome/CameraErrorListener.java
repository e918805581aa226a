/*
 * Handles media player errors for one camera pane. It logs the codes, puts the error code in the
 * status text and shows the pane's heli view. It then starts a timeout task, cancels the timer, or
 * reports the error, depending on the code.
 */
package app.athome;

import android.media.MediaPlayer;
import android.widget.TextView;

final public class CameraErrorListener implements MediaPlayer.OnErrorListener
{
   // pane is the camera being played, status shows the error text
   public CameraErrorListener(CameraView pane, TextView status)
   {
      this.pane = pane;
      this.status = status;
   }

   // handle media player errors for a camera
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra)
   {
      AppUtil.log(pane.name + ":camera error - " + what + ":" + extra, 64);
      status.setText("Error - " + what);
      pane.setHeliVisible(true);
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
      {
         pane.setHeliVisible(true);
         // A task starts only when the pane has a timeout and no timer is running, so repeated
         // codes never stack tasks.
         if (pane.timeoutSeconds > 0 && pane.timer == null)
            (pane.timer = new CameraTimeoutTask(pane)).execute(new String[0]);
      }
      else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
         pane.cancelTimer();
      else
         AppUtil.reportError(true);
      // Returning true marks the error handled, so the player does not go on to call its
      // completion listener.
      return true;
   }

   public final CameraView pane;
   public final TextView status;
}
