/*
 * Dispatches button clicks in the app's dialogs by an action code set at construction. Most
 * actions build a follow-up dialog for config, ecobee, groups or developer settings. They fill its
 * fields from Prefs, bind its buttons to listeners tied to that new dialog, then close the dialog
 * this button sits in. Other actions save the log level, switch the main activity to the log list,
 * or open a web page. The developer dialog's show and brief buttons get new instances of this
 * class, so their clicks come back through A_LOG_SHOW and A_LOG_BRIEF.
 */
package app.athome;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.ClickHandler;
import app.options.LogLevelOption;
import app.tasks.LogItemClickListener;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.ArrayList;

final public class DialogButtonListener implements View.OnClickListener
{
   /**
    * id picks the case in onClick; dialog is the dialog this button belongs to and is the one most
    * cases close.
    */
   public DialogButtonListener(int id, Dialog dialog, BaseActivity instance)
   {
      action = id;
      owner = instance;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View arg)
   {
      // In Java the default label's place does not matter. The cases written below it still match
      // their own constants, and each ends in break so none falls through.
      switch (action)
      {
         //----------------------------------------------------------------------
         // show the log
         //----------------------------------------------------------------------
      case A_LOG:
         MainActivity host = owner.activity;
         AppUtil.log("Show log");
         // Hides the normal scrolling screen and shows the log panel in its place on the same
         // activity.
         View scrollView = host.findViewById(R.id.scroll_view);
         scrollView.setVisibility(View.GONE);
         View logView = host.findViewById(R.id.log_view);
         logView.setVisibility(View.VISIBLE);

         // The return, clear and config buttons all share MainClickListener, told apart by actions
         // 1, 2 and 3.
         Button button = host.findViewById(R.id.log_return);
         button.setOnClickListener(new MainClickListener(host, 1));

         button = host.findViewById(R.id.log_clear);
         button.setOnClickListener(new MainClickListener(host, 2));

         button = host.findViewById(R.id.log_cfg);
         button.setOnClickListener(new MainClickListener(host, 3));

         // The adapter's line count follows the current brief or full log mode.
         LogAdapter adapter = new LogAdapter(host, AppUtil.briefMode ? AppUtil.briefLineCount :
                                             AppUtil.fullLineCount);
         ListView listView = host.findViewById(R.id.log_list);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(new LogItemClickListener(host, 1));

         // The dialog is closed only after the log panel is set up.
         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // bar_config
         //----------------------------------------------------------------------
      case A_CONFIG:
         Dialog config_dialog = owner.createDialog(R.layout.bar_config);
         EditText config_table = config_dialog.findViewById(R.id.config_table);
         // The text box gets the whole exported preference table. The OK button's handler (action
         // 3) receives both this box and the URL field.
         config_table.setText(Prefs.export());
         TextView config_url = config_dialog.findViewById(R.id.config_url);
         config_url.setText(Prefs.getString("general:config_url"));

         // Save and load share one listener class, told apart by actions 0 and 1. Each is bound to
         // the new config dialog, not to the one being closed.
         button = config_dialog.findViewById(R.id.save);
         button.setOnClickListener(new ConfigClickListener(owner, config_url, config_dialog, 0));
         button = config_dialog.findViewById(R.id.load);
         button.setOnClickListener(new ConfigClickListener(owner, config_url, config_dialog, 1));
         button = config_dialog.findViewById(R.id.ok);
         button.setOnClickListener(new ClickHandler(
                                      owner, config_url, config_table, config_dialog, 3));

         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // bar_ecobee
         //----------------------------------------------------------------------
      case A_HELP_ECOBEE:
         // Its three fields are filled from the stored thermostat:ecobee_api, ecobee_access and
         // ecobee_refresh preferences.
         Dialog eco_dialog = owner.createDialog(R.layout.bar_ecobee);
         EditText eco_api = eco_dialog.findViewById(R.id.ecobee_api);
         eco_api.setText(Prefs.getString("thermostat:ecobee_api"));
         EditText eco_access= eco_dialog.findViewById(R.id.ecobee_access);
         eco_access.setText(Prefs.getString("thermostat:ecobee_access"));
         EditText eco_refresh = eco_dialog.findViewById(R.id.ecobee_refresh);
         eco_refresh.setText(Prefs.getString("thermostat:ecobee_refresh"));

         button = eco_dialog.findViewById(R.id.ecobee_how);
         button.setOnClickListener(new OutletDialogClickListener(owner, 0));
         button = eco_dialog.findViewById(R.id.ecobee_dopin);
         button.setOnClickListener(new SettingsClickListener(owner, eco_api, eco_dialog, 0));
         button = eco_dialog.findViewById(R.id.ok);
         // OK gets all three fields, so it can store them together.
         button.setOnClickListener(new CredentialsClickListener(owner, eco_api, eco_access, eco_refresh,
                                                                eco_dialog, 0));

         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // bar_groups
         //----------------------------------------------------------------------
      case A_GROUP:
         // Unlike the other cases, this one closes the calling dialog before it builds the new
         // one.
         owner.closeDialog(dialog, false);

         Dialog group_dialog = owner.createDialog(R.layout.bar_groups);
         // Spinner entries are the keys of AppUtil.groups, in that map's iteration order. The same
         // list instance goes to GroupDeleteListener, so the spinner and the delete handler share
         // one list.
         ArrayList<String> groups = new ArrayList<>();
         for (String group : AppUtil.groups.keySet())
            groups.add(group);
         // Resetting the owner's selection to 0 makes the spinner open on the first group.
         // SpinnerSelectionListener (action 4) then updates the selection as the user picks.
         owner.selectedIndex = 0;
         Spinner group_view = group_dialog.findViewById(R.id.groups_list);
         ArrayAdapter<String> group_adapter = new ArrayAdapter<>(
                  owner.activity, R.layout.text_spinner, groups);
         group_adapter.setDropDownViewResource(R.layout.text_spinner);
         group_view.setAdapter(group_adapter);
         group_view.setSelection(owner.selectedIndex);
         group_view.setOnItemSelectedListener(new SpinnerSelectionListener(owner, 4));
         EditText new_grp = group_dialog.findViewById(R.id.groups_new);

         button = group_dialog.findViewById(R.id.delete);
         button.setOnClickListener(new GroupDeleteListener(owner, groups, group_dialog, 1));
         button = group_dialog.findViewById(R.id.add);
         // The add button reads the new group's name from groups_new.
         button.setOnClickListener(new SettingsClickListener(owner, new_grp, group_dialog, 1));
         break;

         //----------------------------------------------------------------------
         // bar_log_level
         //----------------------------------------------------------------------
      case A_LOG_LEVEL:
         // The level is rebuilt from scratch, so an option left unchecked clears its bit. For
         // example, with only masks 1 and 4 checked the result is 5.
         AppUtil.logLevel = 0;
         for (LogLevelOption option : owner.logOptions) {
            AppUtil.logLevel |= ((CheckBox) option.checkBox).isChecked() ? option.mask : 0;
         }
         // The new level is stored only after the whole mask is built.
         Prefs.putInt("log:level", AppUtil.logLevel);
         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // bar_developer
         //----------------------------------------------------------------------
      default:
         // Fills the developer dialog from Prefs. The debug box is checked for any nonzero debug
         // value, and the pause box shows the current in-memory log pause state.
         Dialog dev_dialog = owner.createDialog(R.layout.bar_developer);
         CheckBox dev_check = dev_dialog.findViewById(R.id.about_debug);
         int debug = Prefs.getInt("debug");
         dev_check.setChecked(debug != 0);
         TextView dev_level = dev_dialog.findViewById(R.id.outlets_batt_level);
         dev_level.setText(AppUtil.formatBatteryLevel(Prefs.getInt("outlets:batt_level")));
         TextView dev_url = dev_dialog.findViewById(R.id.log_uri);
         dev_url.setText(Prefs.getString("log:uri"));
         TextView dev_email = dev_dialog.findViewById(R.id.log_email);
         dev_email.setText(Prefs.getString("log:email"));
         CheckBox pause_check = dev_dialog.findViewById(R.id.log_pause);
         pause_check.setChecked(AppUtil.logPaused);

         // These two buttons get new listeners of this class tied to dev_dialog, so clicking them
         // closes the developer dialog, not the dialog closed below.
         button = dev_dialog.findViewById(R.id.log_show);
         button.setOnClickListener(new DialogButtonListener(A_LOG_SHOW, dev_dialog, owner));
         button = dev_dialog.findViewById(R.id.log_brief);
         button.setOnClickListener(new DialogButtonListener(A_LOG_BRIEF, dev_dialog, owner));
         button = dev_dialog.findViewById(R.id.ok);
         // OK hands every field and checkbox to DialogActionListener, which saves them.
         button.setOnClickListener(new DialogActionListener(owner,
               dev_level, dev_url, dev_email, dev_check, pause_check, dev_dialog));

         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // open the user manual
         //----------------------------------------------------------------------
      case A_HELP:
         // Opens the user manual page with an ACTION_VIEW intent, leaving the choice of viewer to
         // the system.
         host = owner.activity;
         host.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://athome.example/wiki/User-Manual")));
         owner.closeDialog(dialog, false);
         break;

         //----------------------------------------------------------------------
         // Miscellaneous Stuff
         //----------------------------------------------------------------------
      case A_CANCEL:
         // The four cancel actions all just close the dialog through the owner.
         owner.closeDialog(dialog, false);
         break;

      case A_ECOBEE_CANCEL:
         owner.closeDialog(dialog, false);
         break;

      case A_EXIT_CANCEL:
         owner.closeDialog(dialog, false);
         break;

      case A_HELP_CANCEL:
         owner.closeDialog(dialog, false);
         break;

      // OK closes the dialog first, then refreshes the owner's screen.
      case A_OK:
         owner.closeDialog(dialog, false);
         owner.updateScreen();
         break;

      // Close and exit dismiss the dialog directly rather than going through owner.closeDialog.
      case A_CLOSE:
         dialog.dismiss();
         break;

      case A_EXIT:
         dialog.dismiss();
         // The clicked view is passed on to the activity's screen_mgmt.
         owner.activity.screen_mgmt(arg);
         break;

      case A_ECOBEE:
         host = owner.activity;
         host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ecobee.com")));
         owner.closeDialog(dialog, false);
         break;

      case A_LOG_SHOW:
         // Log show and brief differ only in the mode flag passed to setLogMode: false for full,
         // true for brief.
         BaseActivity.setLogMode(owner, false);
         owner.closeDialog(dialog, false);
         break;

      case A_LOG_BRIEF:
         BaseActivity.setLogMode(owner, true);
         owner.closeDialog(dialog, false);
         break;
      }
   }

   // actions, any other value shows the developer dialog
   private static final int A_LOG           = 0;
   /**
    * Codes 0 through 15 are each used once, so only a code outside that range reaches the
    * developer dialog.
    */
   private static final int A_CONFIG        = 1;
   private static final int A_CANCEL        = 4;
   private static final int A_CLOSE         = 5;
   private static final int A_EXIT          = 10;
   private static final int A_HELP_ECOBEE   = 6;
   private static final int A_OK            = 2;
   private static final int A_GROUP         = 8;
   private static final int A_LOG_LEVEL     = 9;
   private static final int A_HELP          = 14;
   private static final int A_ECOBEE        = 3;
   private static final int A_LOG_SHOW      = 12;
   private static final int A_LOG_BRIEF     = 13;
   private static final int A_ECOBEE_CANCEL = 7;
   private static final int A_EXIT_CANCEL   = 11;
   private static final int A_HELP_CANCEL   = 15;

   /**
    * Fixed at construction, so each button keeps one action for its lifetime.
    */
   public final int action;
   public final Dialog dialog;
   public final BaseActivity owner;
}
