/*
 * Shows the notification sound, vibration and do-not-disturb settings inside
 * MailPreferenceExActivity and writes toggles back through UICommand, using listener objects built
 * with this fragment. init reads each setting from UICommand, sets the switches, attaches
 * listeners and fills the ringtone name and disturb-window subtitles. onUpdate takes a Bundle
 * keyed by the UPDATE_ITEM constants and only refreshes the displayed text.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.PrefDoubleLineItem;
import com.netease.mobimail.widget.PrefSwitchItem;

import java.util.Calendar;

/**
 * app设置--提示音与震动设置
 */
public class PrefSoundConfigFragment extends BaseFragment {

    /**
     * Bundle keys read by onUpdate; UPDATE_ITEM_DISTURB only signals that the four hour and minute
     * keys should be read, each defaulting to 0 when absent.
     */
    public static final String UPDATE_ITEM_SOUND = "sound_update";
    public static final String UPDATE_ITEM_DISTURB = "disturb_update";
    public static final String UPDATE_ITEM_DISTURB_STARTHOUR = "disturb_start_hour_update";
    public static final String UPDATE_ITEM_DISTURB_STARTMIN = "disturb_start_min_update";
    public static final String UPDATE_ITEM_DISTURB_ENDHOUR = "disturb_end_hour_update";
    public static final String UPDATE_ITEM_DISTURB_ENDMIN = "disturb_end_min_update";

    MailPreferenceExActivity mActivity;

    private PrefSwitchItem mItemSound;

    private PrefSwitchItem mItemShake;

    private PrefSwitchItem mItemDisturb;

    private PrefDoubleLineItem mItemDisturbTime;

    PrefDoubleLineItem mItemNotificationSound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_sound_config, container, false);

        // Hosting requires MailPreferenceExActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (MailPreferenceExActivity) inflater.getContext();

        mItemSound = (PrefSwitchItem) root.findViewById(R.id.pref_sound_config_sound);
        mItemShake = (PrefSwitchItem) root.findViewById(R.id.pref_sound_config_shake);
        mItemNotificationSound = (PrefDoubleLineItem) root.findViewById(R.id.pref_notification_sound);
        mItemDisturb = (PrefSwitchItem) root.findViewById(R.id.pref_disturb_switch);
        mItemDisturbTime = (PrefDoubleLineItem) root.findViewById(R.id.pref_disturb_config);

        init();

        return root;
    }

    public void init() {
        boolean soundEnabled = UICommand.isSoundEnabled();
        // The sound switch is set to the opposite of isSoundEnabled, and the ringtone row is
        // visible only when isSoundEnabled is false.
        mItemSound.setSwitchState(!soundEnabled);
        mItemNotificationSound.setVisibility(soundEnabled ? View.GONE : View.VISIBLE);
        mItemSound.setSwitchListener(new NotificationSoundToggleListener(this));

        boolean vibrateEnabled = UICommand.isVibrateEnabled();
        mItemShake.setSwitchState(vibrateEnabled);
        mItemShake.setSwitchListener(new VibrateToggleListener(this));

        boolean disturbEnabled = UICommand.isOfflineMode();
        mItemDisturb.setSwitchState(disturbEnabled);
        // changeDisturbTimeState also writes the value back through setOfflineMode, so init
        // re-saves the setting it just read.
        this.changeDisturbTimeState(disturbEnabled);
        mItemDisturb.setSwitchListener(new DisturbTimeToggleListener(this));

        mItemNotificationSound.setOnClickListener(new RingtoneClickListener(this));
        mItemDisturbTime.setOnClickListener(new DisturbClickListener(this));

        // The subtitle shows the file's base name only when a sound is set and differs from the
        // default; null, empty or the default path all show the default label.
        String filename = UICommand.getNotificationSound(mActivity);
        if (filename != null && !TextUtils.isEmpty(filename)
                && !filename.equals(UICommand.getDefaultNotificationSound(mActivity))) {
            filename = UiUtils.getFileBaseName(filename);
        } else {
            filename = "默认";
        }

        mItemNotificationSound.setItemSubTitle(filename);

        setNonDisturbTime();
    }

    /**
     * Shows or hides the time row and sets the switch's item position to 0 with the row or 3
     * without it, then stores the state through UICommand.setOfflineMode.
     */
    final void changeDisturbTimeState(boolean enabled) {
        if (enabled) {
            mItemDisturbTime.setVisibility(View.VISIBLE);
            mItemDisturb.setItemPosition(0);
        } else {
            mItemDisturbTime.setVisibility(View.GONE);
            mItemDisturb.setItemPosition(3);
        }
        UICommand.setOfflineMode(enabled);
    }

    /**
     * Treats the values from getPollInterval and getSyncInterval as millisecond timestamps and
     * keeps only the hour and minute in the device time zone; e.g. 0 ms in a UTC+8 zone gives
     * 08:00.
     */
    private void setNonDisturbTime() {
        long startMs = UICommand.getPollInterval();
        long endMs = UICommand.getSyncInterval();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMs);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMin = calendar.get(Calendar.MINUTE);

        calendar.setTimeInMillis(endMs);
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMin = calendar.get(Calendar.MINUTE);

        refreshDisturbTime(startHour, startMin, endHour, endMin);
    }

    public void refreshDisturbTime(int startHour, int startMin, int endHour, int endMin) {
        // Each part is zero-padded to two digits, e.g. (9, 5, 17, 30) gives "09:05-17:30".
        String time = String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
        mItemDisturbTime.setItemSubTitle(time);
    }

    public void refreshSound(String filename) {
        mItemNotificationSound.setItemSubTitle(filename);
    }

    @Override
    public void onUpdate(Bundle bundle) {
        // Both keys are checked independently, so one bundle can refresh the sound and the time
        // window together; a null filename is ignored.
        if (bundle.containsKey(UPDATE_ITEM_SOUND)) {
            String filename = bundle.getString(UPDATE_ITEM_SOUND);
            if (filename != null) {
                refreshSound(filename);
            }
        }

        if (bundle.containsKey(UPDATE_ITEM_DISTURB)) {
            int startHour = bundle.getInt(UPDATE_ITEM_DISTURB_STARTHOUR, 0);
            int startMin = bundle.getInt(UPDATE_ITEM_DISTURB_STARTMIN, 0);
            int endHour = bundle.getInt(UPDATE_ITEM_DISTURB_ENDHOUR, 0);
            int endMin = bundle.getInt(UPDATE_ITEM_DISTURB_ENDMIN, 0);

            refreshDisturbTime(startHour, startMin, endHour, endMin);
        }
    }
}
