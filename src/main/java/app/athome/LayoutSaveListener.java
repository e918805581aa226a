/*
 * Saves the layout dialog's choices to Prefs when its save button is clicked, then closes the
 * dialog. The tablet or phone choice gives a layout number. Each panel checkbox stores that
 * number, or 0 when unchecked. The on and off boxes and the temperature unit are stored as well.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fendavio.athome.R;

public final class LayoutSaveListener implements View.OnClickListener {

   public LayoutSaveListener(BaseActivity bapp, RadioGroup radioGroup,
         CheckBox egaugeBox, CheckBox weatherBox, CheckBox thermostatBox,
         CheckBox cameraBox, CheckBox outletsBox, EditText editText1,
         EditText editText2, RadioGroup radioUnit, Dialog dialog) {
      host = bapp;
      rgrp = radioGroup;
      egaugeCheck = egaugeBox;
      weatherCheck = weatherBox;
      thermostatCheck = thermostatBox;
      cameraCheck = cameraBox;
      outletsCheck = outletsBox;
      onText = editText1;
      offText = editText2;
      urgrp = radioUnit;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      int idx = rgrp.getCheckedRadioButtonId();
      // The tablet button gives 1, and any other state gives 2, including the case where no button
      // is checked (id -1).
      int layout = idx == R.id.general_tablet ? 1 : 2;
      Prefs.putInt("general:layout", layout);
      // For example, with phone chosen, weather checked and camera unchecked, weather:layout
      // becomes 2 and camera:layout becomes 0.
      Prefs.putInt("egauge:layout", egaugeCheck.isChecked() ? layout : 0);
      Prefs.putInt("weather:layout", weatherCheck.isChecked() ? layout : 0);
      Prefs.putInt("thermostat:layout", thermostatCheck.isChecked() ? layout : 0);
      Prefs.putInt("camera:layout", cameraCheck.isChecked() ? layout : 0);
      Prefs.putInt("outlets:layout", outletsCheck.isChecked() ? layout : 0);

      String value = onText.getText().toString();
      // An empty box stores -1; any other text is converted by AppUtil.parseValue.
      Prefs.putInt("general:on", value.isEmpty() ? -1 : AppUtil.parseValue(value));
      value = offText.getText().toString();
      Prefs.putInt("general:off", value.isEmpty() ? -1 : AppUtil.parseValue(value));

      // Celsius is true only when the Celsius button is checked; any other state stores false.
      boolean celsius = urgrp.getCheckedRadioButtonId() == R.id.general_celsius;
      Prefs.putBoolean("general:celsius", celsius);

      // All preferences are written before the dialog closes.
      host.closeDialog(dialog, true);
   }

   public final Dialog dialog;
   public final RadioGroup rgrp;
   public final CheckBox egaugeCheck;
   public final CheckBox weatherCheck;
   public final CheckBox thermostatCheck;
   public final CheckBox cameraCheck;
   public final CheckBox outletsCheck;
   public final RadioGroup urgrp;
   public final BaseActivity host;
   public final EditText onText;
   public final EditText offText;
}
