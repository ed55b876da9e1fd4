/*
 * Builds a dialog with no title bar in code, with a date picker, a 24-hour time picker and an OK
 * button stacked vertically. create() is the only way to get one, and the chained setters preset
 * the pickers. The caller reads getTimeInMillis() from its OK listener. The OK button has no
 * behaviour of its own, so that listener must also close the dialog.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.quadavik.R;

import java.util.Calendar;

/** 日期时间选择: a date and a time picker with an OK button the caller handles. */
public class DateTimePickerDialog extends Dialog {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Button okButton;

    private DateTimePickerDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        // In 24-hour mode getHour() later returns 0 to 23, with no AM or PM to combine.
        timePicker.setIs24HourView(true);
        okButton = new Button(activity);
        okButton.setText(R.string.text_ok);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(okButton);
        setContentView(layout);
    }

    public static DateTimePickerDialog create(Activity activity) {
        return new DateTimePickerDialog(activity);
    }

    /** month is zero-based. */
    public DateTimePickerDialog setDate(int year, int month, int day) {
        datePicker.updateDate(year, month, day);
        return this;
    }

    public DateTimePickerDialog setTime(int hour, int minute) {
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        return this;
    }

    public DateTimePickerDialog setOnOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        return this;
    }

    /** The chosen date and time (seconds 0). */
    public long getTimeInMillis() {
        // getInstance() starts from the current moment in the default time zone, and set() then
        // replaces every field down to seconds. For 14:30 on the picked day, the result is that
        // day's 14:30:00 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
                timePicker.getMinute(), 0);
        // The six-argument set() leaves milliseconds untouched, so without this line the current
        // moment's milliseconds would end up in the result.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
