/*
 * Copies each time picker change into the activity's hour and minute and resets its seconds to 0,
 * so the stored time always falls on a whole minute.
 */
package app.grades;

import android.widget.TimePicker;

import org.dorralia.tqmobclient.DateTimePickerActivity;

public final class ExamTimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final DateTimePickerActivity.ExamIndividual activity;
    public ExamTimeChangeListener(DateTimePickerActivity.ExamIndividual activity) { this.activity = activity; }
    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        activity.hour = hour;
        activity.minute = minute;
        activity.second = 0;
    }
}
