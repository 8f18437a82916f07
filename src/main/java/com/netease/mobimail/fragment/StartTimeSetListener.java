/*
 * Stores the picked start time on the fragment and passes it to UICommand.setPollInterval as a
 * millisecond timestamp. It then refreshes the start-time label and the tip, and updates the
 * result with all four values.
 */
package com.netease.mobimail.fragment;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.netease.mobimail.command.UICommand;

import java.util.Calendar;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final StartTimeClickListener parent;

    StartTimeSetListener(StartTimeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
        parent.fragment.mStartHour = arg1;
        parent.fragment.mStartMin = arg2;

        Calendar t = Calendar.getInstance();
        // The fixed date is one day before the end time's and uses seconds 0, so only hour and
        // minute vary.
        t.set(2000, 2, 1, parent.fragment.mStartHour, parent.fragment.mStartMin, 0);
        UICommand.setPollInterval(t.getTimeInMillis());

        parent.fragment.refreshStartTime();
        parent.fragment.refreshTip();

        parent.fragment.updateResult(parent.fragment.mStartHour, parent.fragment.mStartMin, parent.fragment.mEndHour, parent.fragment.mEndMin);
    }
}
