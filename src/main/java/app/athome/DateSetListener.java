/*
 * Writes the date chosen in the picker opened by DateTimeClickListener into that listener's shared
 * Calendar, leaving its time fields as they are. It then shows the date in the field as M/d/yy.
 */
package app.athome;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateTimeClickListener owner;

    public DateSetListener(DateTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        owner.calendar.set(Calendar.YEAR, year);
        owner.calendar.set(Calendar.MONTH, month);
        owner.calendar.set(Calendar.DAY_OF_MONTH, day);
        owner.field.setText(AppUtil.formatDate(owner.calendar.getTime(), "M/d/yy"));
    }
}
