/*
 * Stores the picked end time on the fragment and passes it to UICommand.setSyncInterval as a
 * millisecond timestamp. It then refreshes the end-time label and the tip, and updates the result
 * with all four values.
 */
package com.netease.mobimail.fragment;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.netease.mobimail.command.UICommand;

import java.util.Calendar;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final EndTimeClickListener parent;

    EndTimeSetListener(EndTimeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
        parent.fragment.mEndHour = arg1;
        parent.fragment.mEndMin = arg2;

        Calendar t = Calendar.getInstance();
        // The date part is a fixed constant in the default time zone, with seconds 0, so the
        // timestamp changes only with hour and minute.
        t.set(2000, 2, 2, parent.fragment.mEndHour, parent.fragment.mEndMin, 0);
        UICommand.setSyncInterval(t.getTimeInMillis());

        parent.fragment.refreshEndTime();
        parent.fragment.refreshTip();
        parent.fragment.updateResult(parent.fragment.mStartHour, parent.fragment.mStartMin, parent.fragment.mEndHour, parent.fragment.mEndMin);
    }
}
