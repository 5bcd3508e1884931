/*
 * Copies each date the picker reports into the activity's year, month and day fields.
 */
package app.grades;

import android.widget.DatePicker;

import org.dorralia.tqmobclient.DateTimePickerActivity;

public final class ExamDatePickerListener implements DatePicker.OnDateChangedListener {
    public final DateTimePickerActivity.ExamIndividual activity;
    
    public ExamDatePickerListener(DateTimePickerActivity.ExamIndividual activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onDateChanged(DatePicker view, int year, int monthIndex, int day) {
        activity.year = year;
        // The picker's month is zero-based (January is 0) and is stored unchanged.
        activity.month = monthIndex;
        activity.day = day;
    }
}
