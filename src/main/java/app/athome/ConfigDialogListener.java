/*
 * Click handler for the confirm buttons of two dialogs, chosen by which constructor built it. One
 * saves the given text as a thermostat API key preference and starts a UiTask thread. The other
 * writes the text to a file in the public Documents directory and, if a log email preference is
 * set, offers to mail it. Both end by passing a success flag to the host's closeDialog.
 */
package app.athome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.fendavio.athome.MainActivity;

import app.ui.UiTask;

import java.io.File;
import java.io.FileOutputStream;

public final class ConfigDialogListener
        implements View.OnClickListener
{

    // 0 - ecobee API key dialog, 1 - bug report dialog
    public final int type;
    public final BaseActivity host;
    public final Dialog dialog;
    public final String text;

    /**
     * Argument order alone selects the mode: dialog before text builds the bug report handler
     * (type 1), and text before dialog builds the API key handler (type 0).
     */
    public ConfigDialogListener(BaseActivity host, Dialog dialog, String text) {
        type = 1;
        this.host = host;
        this.dialog = dialog;
        this.text = text;
    }

    public ConfigDialogListener(BaseActivity host, String text, Dialog dialog) {
        type = 0;
        this.host = host;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        File f;
        Intent it;
        boolean ok = true;

        switch (type) {
            case 0:
                Prefs.putString("thermostat:ecobee_api", text);
                // The dialog is closed right after the thread starts, without waiting for the
                // task, and always with a true flag.
                new Thread(new UiTask(16, this)).start();
                host.closeDialog(dialog, ok);
                return;
            default:
                {
                    MainActivity activity = host.activity;
                    try {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        f = new File(dir, "athome-log.txt");
                        AppUtil.logDebug("bug_report:" + f.getAbsolutePath());
                        // Deleting first means the file holds only this report, never text left
                        // from an earlier one.
                        f.delete();
                        f.createNewFile();
                        try (FileOutputStream out = new FileOutputStream(f)) {
                            out.write(text.getBytes());
                        }
                        activity.showMessage(f.getAbsolutePath() + " created");
                        String email = Prefs.getString("log:email");
                        if (!email.isEmpty()) {
                            it = new Intent(Intent.ACTION_SEND);
                            it.setType("text/plain");
                            it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            it.putExtra(Intent.EXTRA_SUBJECT, "AtHome bug report");
                            it.putExtra(Intent.EXTRA_TEXT, text);
                            activity.startActivity(Intent.createChooser(it, "Send mail..."));
                        } else {
                            // With no email address the file stays written, but the dialog still
                            // closes with a false flag.
                            ok = false;
                        }
                    } catch (Exception e) {
                        AppUtil.logError("bug_report:file exception - " + e);
                        ok = false;
                    }
                    host.closeDialog(dialog, ok);
                    return;
                }
        }
    }
}
