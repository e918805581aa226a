package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.athome.DeviceItem;
import app.athome.KasaDeviceManager;
import app.athome.X10Client;

/**
 * Deferred work posted to a view or thread; kind picks the job and fixes how owner and subject are
 * cast.
 */
public final class DeferredRunnable implements Runnable {
    public final Object owner;
    public final Object subject;
    /**
     * For kind 0, true when the view settles off-screen (dismissed). For the device kinds, true
     * sends relay state 1 and false sends 0.
     */
    public final boolean settling;

    // 0: keep settling a swiped view; 2: switch an X10 or Wemo device; any other value: send a
    // relay state to a TP-Link device
    public final int kind;
    
    public void run() {
        switch (kind) {
            case 0: {
                final SwipeDismissBehavior dismissBehavior = (SwipeDismissBehavior) owner;
                if (dismissBehavior.viewDragHelper != null
                        && dismissBehavior.viewDragHelper.continueSettling(true)) {
                    final View child = (View) subject;
                    // Reposts the same instance, so it runs once per frame until the helper is null
                    // or continueSettling returns false.
                    child.postOnAnimation(this);
                } else if (settling && dismissBehavior.listener != null) {
                    // settled off-screen: the view has been swiped away
                    dismissBehavior.listener.onDismiss((View) subject);
                }
                break;
            }
            case 2:
                ((X10Client) owner).sendState((DeviceItem) subject, settling);
                break;
            default: {
                final DeviceItem device = (DeviceItem) subject;
                String json = "{";
                // The context block appears only with a child id: id "2" and settling true
                // give {"context":{"child_ids":["2"]},"system":{"set_relay_state":{"state":1}}}.
                if (device.id != null)
                    json += "\"context\":{\"child_ids\":[\"" + device.id + "\"]},";
                json += "\"system\":{\"set_relay_state\":{\"state\":"
                        + (settling ? 1 : 0) + "}}}";
                KasaDeviceManager.sendCommand(device.address, json);
                break;
            }
        }
    }
    
    public DeferredRunnable(final Object owner, final Object subject,
                            final boolean settling, final int kind) {
        this.owner = owner;
        this.subject = subject;
        this.settling = settling;
        this.kind = kind;
    }
}
