/*
 * Shows a 24-hour time picker preset to the fragment's start hour and minute, and sends the picked
 * time to StartTimeSetListener.
 */
package com.netease.mobimail.fragment;

import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

class StartTimeClickListener implements View.OnClickListener {

    final PrefDisturbFragment fragment;

    StartTimeClickListener(PrefDisturbFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int theme = 0;
        // The Holo light dialog theme is used only from API 14; below that, theme stays 0 and the
        // default theme applies.
        if (Build.VERSION.SDK_INT >= 14) {
            theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
        }
        TimePickerDialog dialog = new TimePickerDialog(fragment.mActivity, theme, new StartTimeSetListener(this),fragment.mStartHour, fragment.mStartMin, true);
        // ColorDrawable(0) is fully transparent, so the window background is cleared.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }
}
