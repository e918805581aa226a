/*
 * Saves the screensaver dialog. It first decides whether the image source changed, then writes
 * every "ss:" preference from the form. When the source changed and a slideshow exists, it clears
 * the cached image lists and reloads them on a new thread. It always ends by setting saver state 0
 * and closing the dialog.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendavio.athome.MainActivity;

import slideshow.ImageList;
import slideshow.SlideshowHost;
import slideshow.ViewResetTask;

public final class ScreenSaverSaveListener implements View.OnClickListener {
    public final BaseActivity owner;
    public final CheckBox enableBox;
    public final CheckBox localBox;
    public final EditText serverField;
    public final CheckBox autoBox;
    public final CheckBox randomBox;
    public final EditText userField;
    public final EditText passwordField;
    public final EditText startField;
    public final EditText delayField;
    public final CheckBox timeBox;
    public final CheckBox tempBox;
    public final CheckBox transparentBox;
    public final EditText dialWidthField;
    public final EditText dialFontField;
    public final Dialog dialog;

    public ScreenSaverSaveListener(BaseActivity baseActivity, CheckBox checkBox, CheckBox checkBox2, EditText editText, CheckBox checkBox3, CheckBox checkBox4, EditText editText2, EditText editText3, EditText editText4, EditText editText5, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, EditText editText6, EditText editText7, Dialog dialog) {
        this.owner = baseActivity;
        this.enableBox = checkBox;
        this.localBox = checkBox2;
        this.serverField = editText;
        this.autoBox = checkBox3;
        this.randomBox = checkBox4;
        this.userField = editText2;
        this.passwordField = editText3;
        this.startField = editText4;
        this.delayField = editText5;
        this.timeBox = checkBox5;
        this.tempBox = checkBox6;
        this.transparentBox = checkBox7;
        this.dialWidthField = editText6;
        this.dialFontField = editText7;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Prefs.putBoolean("ss:enable", this.enableBox.isChecked());
        boolean local = this.localBox.isChecked();
        String server = this.serverField.getText().toString();
        // This must run before the puts below, or the stored values would already match. The
        // result is 0 only when the album index, local flag and server all equal the stored ones
        // and the auto box is unchecked. Toggling only the local box gives 1, and a checked auto
        // box always forces a reload.
        int changed = (Prefs.getInt("ss:album") == this.owner.albumIndex) && (Prefs.getBoolean("ss:local") == local) && (server.equals(Prefs.getString("ss:server"))) && (!this.autoBox.isChecked()) ? 0 : 1;

        MainActivity mainActivity = this.owner.activity;
        // With no albums, the stored album is left as it is; otherwise albumIndex must be a valid
        // index into albums.
        if (mainActivity.albums.size() > 0) {
            Prefs.putInt("ss:album", this.owner.albumIndex);
            // The album name is stored beside its index.
            Prefs.putString("ss:list", (String) mainActivity.albums.get(this.owner.albumIndex));
        }

        Prefs.putBoolean("ss:local", local);
        Prefs.putBoolean("ss:random", this.randomBox.isChecked());
        Prefs.putString("ss:server", server);
        Prefs.putString("ss:user", this.userField.getText().toString());
        Prefs.putString("ss:pwd", this.passwordField.getText().toString());

        int value;
        try {
            // Blank or non-numeric input gives 0. trim allows spaces around the number, and
            // negative values pass through.
            value = Integer.parseInt(this.startField.getText().toString().trim());
        } catch (Exception e) {
            value = 0;
        }
        Prefs.putInt("ss:start", value);

        try {
            value = Integer.parseInt(this.delayField.getText().toString().trim());
        } catch (Exception e2) {
            // The delay defaults to 30 rather than 0.
            value = 30;
        }
        Prefs.putInt("ss:delay", value);
        // The fade value comes from the owner, not from a field of this dialog.
        Prefs.putInt("ss:fade", this.owner.fade);
        Prefs.putBoolean("ss:time", this.timeBox.isChecked());
        Prefs.putBoolean("ss:temp", this.tempBox.isChecked());
        Prefs.putBoolean("ss:transparent", this.transparentBox.isChecked());
        // The dial size fields use AppUtil.parseInt instead of the try blocks above.
        Prefs.putInt("ss:dial_width", AppUtil.parseInt(this.dialWidthField.getText().toString()));
        Prefs.putInt("ss:dial_font", AppUtil.parseInt(this.dialFontField.getText().toString()));

        if (changed != 0) {
            SlideshowHost mgmt = mainActivity.slideShow;
            if (mgmt != null) {
                // drop the cached image lists and reload them
                ImageList images = mgmt.images;
                // currentKey is read after the reset, so the keyed removals use whatever key the
                // list reports once it is reset.
                images.reset();
                AppUtil.removeKey("images:");
                AppUtil.removeKey("image_last:");
                AppUtil.removeKey("images:" + images.currentKey());
                AppUtil.removeKey("image_last:" + images.currentKey());
                // The reload runs on its own thread, and ViewResetTask mode 1 is given the
                // slideshow host itself.
                new Thread(new ViewResetTask(mgmt, 1)).start();
            }
        }

        // Called whether or not the source changed.
        mainActivity.setSaverState(0);
        this.owner.closeDialog(this.dialog, true);
    }
}
