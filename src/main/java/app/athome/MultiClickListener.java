package app.athome;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Argument types depend on action: 0 needs a CameraView, two LayoutParams and a View as main; any
 * other value needs a BaseActivity, TextViews, a CheckBox view2 and a Dialog; a mismatch throws
 * ClassCastException.
 */
final public class MultiClickListener implements View.OnClickListener
{
   public MultiClickListener(Object owner, Object obj1, Object obj2, View view1, View view2, KeyEvent.Callback main, int action)
   {
      this.action = action;
      this.owner = owner;
      this.obj1 = obj1;
      this.obj2 = obj2;
      this.view1 = view1;
      this.view2 = view2;
      this.main = main;
   }

   @Override
   public void onClick(View v)
   {
      switch (action)
      {
         // toggle a camera between its saved size and full width
      case 0:
      {
         CameraView camera = (CameraView) owner;
         String name = camera.name;
         ViewGroup.LayoutParams mainlp = (ViewGroup.LayoutParams) obj1;
         int width1 = mainlp.width;
         int height1 = mainlp.height;
         ViewGroup.LayoutParams camlp = (ViewGroup.LayoutParams) obj2;
         AppUtil.logDebug(name + ":main - " + width1 + "x" + height1 + ", cam " + camlp.width + "x" + camlp.height);
         // Negative savedWidth means the camera is at its saved size; it must be negative before
         // the first click for that click to expand.
         if (camera.savedWidth < 0)
         {
            camera.savedWidth = mainlp.width;
            camera.savedHeight = mainlp.height;
            mainlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view1.setVisibility(View.GONE);
            // View2 is optional, view1 is not.
            if (view2 != null)
               view2.setVisibility(View.GONE);
         }
         else
         {
            mainlp.width = camera.savedWidth;
            mainlp.height = camera.savedHeight;
            camera.savedWidth = -1;
            view1.setVisibility(View.VISIBLE);
            if (view2 != null)
               view2.setVisibility(View.VISIBLE);
         }
         ((View) main).setLayoutParams(mainlp);
      }
      break;

      // save the current settings to the preferences, this takes a lot of parameters but that's OK
      default:
         BaseActivity base = (BaseActivity) owner;
         int index = base.outletIndex;
         String battery = "";
         // Index 0 ("- none -") stores an empty name; the others the name the spinner showed,
         // since a credentials dialog's OK may have rebuilt the panel's list meanwhile.
         if (index > 0)
            battery = base.outletNames.get(index);
         Prefs.putString("outlets:battery", battery);

         TextView v1 = (TextView) obj1;
         Prefs.putInt("outlets:cols", AppUtil.parseInt(v1.getText().toString()));

         v1 = (TextView) obj2;
         Prefs.putInt("outlets:batt_min", AppUtil.parseInt(v1.getText().toString()));

         v1 = (TextView) view1;
         Prefs.putInt("outlets:batt_max", AppUtil.parseInt(v1.getText().toString()));

         CheckBox wemo_rest = (CheckBox) view2;
         Prefs.putBoolean("outlets:wemo_rest", wemo_rest.isChecked());

         Dialog dialog = (Dialog) main;
         base.closeDialog(dialog, true);
         break;
      }
   }

   public final int action;
   public final Object owner;
   public final Object obj1;
   public final Object obj2;
   public final View view1;
   public final View view2;
   public final KeyEvent.Callback main;
}
