/*
 * Lets the user pick a date and time and returns it to the caller as whole seconds since the
 * epoch. The start value is a seconds timestamp from the intent arguments, or the current time. A
 * date-type argument chooses the action-bar label, the title of the "empty date" menu item and
 * whether the day shortcuts land at the start or end of the day. The picker listeners keep the
 * year-to-second fields current, and the save item rebuilds a Calendar from those fields. Every
 * exit goes through finishWithTimestamp, which echoes the date type back with the result.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;

import app.grades.BaseQuizActivity;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimePickerActivity extends BaseQuizActivity {

    /**
     * Adds nothing; it runs the same picker under a second activity class.
     */
    public static class ExamIndividual extends DateTimePickerActivity {}

    public static final String EXTRA_TIMESTAMP_KEY = "stp";
    public static final String EXTRA_TIMESTAMP_TYPE_KEY = "DateTimePickerDateType";

    public static final int DATE_LABELED_TYPE_EXPIRES = 1;
    public static final int DATE_LABELED_TYPE_ASSIGNED = 2;


    /**
     * A missing argument gives 0, which matches neither labelled type, so the label stays empty
     * and the empty-date item is hidden.
     */
    public final int getDateType () {
        return getIntArgument(EXTRA_TIMESTAMP_TYPE_KEY, 0);
    }

    public final String getDateLabel () {
        int dateType = getDateType();

        if (dateType == DATE_LABELED_TYPE_ASSIGNED) {
            return StringUtils.getString("", R.string.label_assigned);
        } else if (dateType == DATE_LABELED_TYPE_EXPIRES) {
            return StringUtils.getString("", R.string.label_expires);
        } else {
            return "";
        }
    }

    public long timeMillis;
    public int year, month, day, hour, minute, second;
    public DatePicker datePicker;
    public TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set and populate action bar
        String title = getDateLabel();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // The title is set only for a labelled type; otherwise the action bar keeps its
            // default title.
            if (! title.isEmpty()) {
                actionBar.setTitle("  " + title);
                actionBar.setDisplayShowTitleEnabled(true);
            }

        }

        // get incoming
        timeMillis = getIntArgument(EXTRA_TIMESTAMP_KEY, 0);
        // The argument is in seconds and is scaled to milliseconds, so 90 becomes 90000; zero or a
        // negative value falls back to the current time.
        if (timeMillis > 0) {
            timeMillis *= 1000;
        } else {
            timeMillis = Calendar.getInstance().getTimeInMillis();
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        setContentView(R.layout.activity_date_time_picker);

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);

        // Dates back to the epoch can be chosen.
        datePicker.setMinDate(0);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // The listener copies each change into the fields, because the save item reads the fields
        // and not the picker.
        datePicker.init(calendar.get(Calendar.YEAR), month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int picker_year, int picker_month, int picker_day) {
                year = picker_year;
                month = picker_month;
                day = picker_day;
            }
        });

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int picker_hour, int picker_minute) {
                hour = picker_hour;
                minute = picker_minute;
                // Any time change clears the seconds; otherwise the seconds from the starting
                // timestamp would carry into the saved value.
                second = 0;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        int dateType = getDateType();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.date_time_picker_menu, menu);

        // if it seems appropriate, fill the action bar
        ActionBar actionBar = getSupportActionBar();
        // A non-empty title from this argument replaces the label title set in onCreate.
        String title = getStringArgument("ActionBarTitleKey");
        if (actionBar != null && title.length() > 0) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // set "empty date" option title or hide it
        MenuItem emptyDateMenuItem = menu.findItem(R.id.date_time_picker_empty_date);
        if (emptyDateMenuItem != null) {
            // 0 stands for "no title", and in that case the item is hidden instead of shown.
            int stringId = 0;

            if (dateType == DATE_LABELED_TYPE_ASSIGNED) {
                stringId = R.string.label_time_not_yet;
            } else if (dateType == DATE_LABELED_TYPE_EXPIRES) {
                stringId = R.string.label_time_never;
            }

            if (stringId != 0) {
                emptyDateMenuItem.setTitle(stringId);
            } else {
                emptyDateMenuItem.setVisible(false);
            }

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.date_time_picker_empty_date:
                // -1 is the result for a cleared date, as opposed to a picked time.
                finishWithTimestamp(-1);
                return true;

            case R.id.date_time_picker_save:
                Calendar calendar = GregorianCalendar.getInstance();
                // set() leaves the milliseconds of the current time in place; dividing by 1000
                // drops them before the int cast.
                calendar.set(year, month, day, hour, minute, second);
                finishWithTimestamp((int)(calendar.getTimeInMillis() / 1000));
                return true;

            case R.id.date_time_picker_yesterday:
                setDayOffset(-1);
                return true;

            case R.id.date_time_picker_today:
                setDayOffset(0);
                return true;

            case R.id.date_time_picker_tomorrow:
                setDayOffset(1);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public final void setDayOffset (int dayOffset) {

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setLenient(true);
        // Lenient mode lets the offset cross month and year ends; for example, -1 on the first of
        // a month gives the last day of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);

        boolean isExpiration = (getDateType() ==  DATE_LABELED_TYPE_EXPIRES);

        // An expiry lands on the last second of the day, 23:59:59, so the whole chosen day is
        // still included; other types land on 00:00:00.
        calendar.set(Calendar.HOUR_OF_DAY, isExpiration ? 23 : 0);
        calendar.set(Calendar.MINUTE, isExpiration ? 59 : 0);
        calendar.set(Calendar.SECOND, isExpiration ? 59 : 0);

        finishWithTimestamp((int)(calendar.getTimeInMillis() / 1000));

    }

    /**
     * The result is RESULT_OK even for an empty date, and it carries the date type so the caller
     * can tell which field the timestamp is for.
     */
    public final void finishWithTimestamp (int timestamp) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_TIMESTAMP_KEY, timestamp);
        returnIntent.putExtra(EXTRA_TIMESTAMP_TYPE_KEY, getDateType());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
