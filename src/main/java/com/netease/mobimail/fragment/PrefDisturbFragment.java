/*
 * Shows the quiet-hours window as two hour:minute pairs and keeps them in four package-private
 * fields, so other classes in this package can read and set them. Whenever the view is built or
 * the page is re-initialised, init reads both stored times, fills the fields and redraws the two
 * rows and the tip. The final refresh methods and updateResult are package-visible too.
 * updateResult hands a changed flag and the four values back as the fragment's result.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.PrefDoubleLineItem;

import java.util.Calendar;

/**
 * app设置--免打扰时间 (page 5): start and end of the quiet hours, each picked with a time dialog
 * (StartTimeClickListener, EndTimeClickListener). The chosen times go back to the sound page
 * through the disturb_* result keys.
 */
public class PrefDisturbFragment extends BaseFragment {

    MailPreferenceExActivity mActivity;

    /**
     * Start and end are in 24-hour form, hour 0–23 and minute 0–59, as Calendar returns them in
     * init.
     */
    int mStartHour;
    int mStartMin;
    int mEndHour;
    int mEndMin;

    private PrefDoubleLineItem mItemStart;
    private PrefDoubleLineItem mItemEnd;
    private TextView mTvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_disturb, container, false);

        // The cast fails unless the fragment is inflated with a MailPreferenceExActivity context.
        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mItemStart = (PrefDoubleLineItem) root.findViewById(R.id.pref_disturb_start);
        mItemEnd = (PrefDoubleLineItem) root.findViewById(R.id.pref_disturb_end);
        mTvTip = (TextView) root.findViewById(R.id.pref_disturb_tip);

        mItemStart.setOnClickListener(new StartTimeClickListener(this));
        mItemEnd.setOnClickListener(new EndTimeClickListener(this));

        // Runs only after all three views are found, because init writes into both rows and the
        // tip.
        init();

        return root;
    }

    @Override
    public void onReInit() {
        init();
    }

    /**
     * Only hour and minute of the stored times are used, in the device's time zone.
     */
    private void init() {
        Calendar calendar = Calendar.getInstance();
        // The value from getPollInterval is read as epoch milliseconds. For example, an instant
        // that falls at 22:05 local time gives mStartHour 22 and mStartMin 5.
        calendar.setTimeInMillis(UICommand.getPollInterval());
        mStartHour = calendar.get(Calendar.HOUR_OF_DAY);
        mStartMin = calendar.get(Calendar.MINUTE);

        // The same Calendar is reused. setTimeInMillis replaces the whole instant, so nothing
        // carries over from the start time.
        calendar.setTimeInMillis(UICommand.getSyncInterval());
        mEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        mEndMin = calendar.get(Calendar.MINUTE);

        refreshStartTime();
        refreshEndTime();
        refreshTip();
    }

    final void refreshStartTime() {
        // %02d pads each part to two digits, so hour 7 and minute 5 show as 07:05.
        mItemStart.setItemSubTitle(String.format("%02d:%02d", mStartHour, mStartMin));
    }

    final void refreshEndTime() {
        mItemEnd.setItemSubTitle(String.format("%02d:%02d", mEndHour, mEndMin));
    }

    /**
     * An end not later than the start lies on the next day, e.g. 22:00 to 08:00.
     */
    final void refreshTip() {
        // Compares minutes since midnight, and equal times count as next day too. 08:00 to 08:00
        // gives 480 <= 480 and the 次日 text, while 09:00 to 18:00 gives 1080 <= 540, which is
        // false, and the same-day text.
        boolean nextDay = mEndHour * 60 + mEndMin <= mStartHour * 60 + mStartMin;
        mTvTip.setText(String.format(nextDay ? "免打扰时间：%02d:%02d 至次日 %02d:%02d" : "免打扰时间：%02d:%02d 至 %02d:%02d",
                mStartHour, mStartMin, mEndHour, mEndMin));
    }

    final void updateResult(int startHour, int startMin, int endHour, int endMin) {
        // The true flag marks the result as carrying new times. The four int keys then take the
        // arguments passed in, not the fields.
        addResult(PrefSoundConfigFragment.UPDATE_ITEM_DISTURB, true);
        addResult(PrefSoundConfigFragment.UPDATE_ITEM_DISTURB_STARTHOUR, startHour);
        addResult(PrefSoundConfigFragment.UPDATE_ITEM_DISTURB_STARTMIN, startMin);
        addResult(PrefSoundConfigFragment.UPDATE_ITEM_DISTURB_ENDHOUR, endHour);
        addResult(PrefSoundConfigFragment.UPDATE_ITEM_DISTURB_ENDMIN, endMin);
    }
}
