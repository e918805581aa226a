/*
 * Time counterpart of DateSetListener: it stores the picked hour and minute in the shared
 * Calendar, leaving date and seconds as they are. It shows the time in h:mmaa form, so 14:05 reads
 * as 2:05PM in an English locale.
 */
package app.athome;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final DateTimeClickListener owner;

    public TimeSetListener(DateTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        owner.calendar.set(Calendar.MINUTE, minute);
        owner.field.setText(AppUtil.formatDate(owner.calendar.getTime(), "h:mmaa"));
    }
}
