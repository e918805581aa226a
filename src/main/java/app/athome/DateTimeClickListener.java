/*
 * Opens a date or time picker seeded from a shared Calendar when the view is clicked. The matching
 * DateSetListener or TimeSetListener writes the pick back into that same calendar and field. Mode
 * 0 picks the date dialog and any other value the time dialog, so date and time edits build up in
 * one Calendar.
 */
package app.athome;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.fendavio.athome.R;

import java.util.Calendar;

public final class DateTimeClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity settings;
    public final Calendar calendar;
    public final EditText field;

    public DateTimeClickListener(BaseActivity settings, Calendar calendar, EditText field, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.calendar = calendar;
        this.field = field;
    }

    @Override
    public void onClick(final View v) {
        switch (mode) {
            case 0:
                new DatePickerDialog(settings.activity, R.style.AtHomePicker, new DateSetListener(this),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            default:
                // false gives 12-hour display, matching the h:mmaa text that TimeSetListener
                // writes.
                new TimePickerDialog(settings.activity, R.style.AtHomePicker, new TimeSetListener(this),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false).show();
                break;
        }
    }
}
