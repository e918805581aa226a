/*
 * Sends one request to the "/cgi-bin/athome/api" path on the given server with digest
 * authentication, passing the action and data strings along with the credentials. A "save" action
 * goes out as POST and its result is dropped. Every other action is a GET, and when its status is
 * 200 the result goes to UiTaskRunnable task 4 on the UI thread.
 */
package app.athome;

import android.app.Dialog;

import com.fendavio.athome.MainActivity;

import app.clock.HttpResult;
import app.tasks.UiTaskRunnable;

public final class ApiRequestRunnable implements Runnable {
    public final MainActivity activity;
    public final String action;
    public final String server;
    public final String user;
    public final String password;
    public final String data;
    public final Dialog dialog;

    public ApiRequestRunnable(MainActivity mainActivity, String action, String server, String user, String password, String data, Dialog dialog) {
        this.activity = mainActivity;
        this.action = action;
        this.server = server;
        this.user = user;
        this.password = password;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        HttpResult httpResult;

        // The match is exact and case-sensitive, so "Save" takes the GET branch.
        if (this.action.equals("save")) {
            this.activity.httpClient.requestWithDigest("POST", this.server, "/cgi-bin/athome/api", this.action, this.data, this.user, this.password);
        } else {
            // Other actions use GET with the same credentials.
            httpResult = this.activity.httpClient.requestWithDigest("GET", this.server, "/cgi-bin/athome/api", this.action, this.data, this.user, this.password);

            int code = httpResult.code;
            // Any other status, including errors, ends the request with no UI follow-up.
            if (code == 200) {
                this.activity.runOnUiThread(new UiTaskRunnable(4, this, httpResult));
            }
        }
    }
}
