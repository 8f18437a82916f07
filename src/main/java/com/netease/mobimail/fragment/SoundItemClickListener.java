/*
 * Click handler for one sound row. It looks up the row's sound URI string by name and hands it to
 * UICommand.setLastAccount. It then marks the row selected, stores the name as the current sound
 * and as the sound_update result, and plays a preview. Each click creates its own MediaPlayer,
 * which SoundPlayCompletionListener releases when playback ends.
 */
package com.netease.mobimail.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.PrefSingleLineItem;

class SoundItemClickListener implements View.OnClickListener {
    final PrefSoundFragment fragment;
    final String soundName;
    final PrefSingleLineItem item;

    SoundItemClickListener(PrefSoundFragment f, String mc, PrefSingleLineItem item) {
        this.fragment = f;
        this.soundName = mc;
        this.item = item;
    }

    @Override
    public void onClick(View arg0) {
        // The map value is cast to String and later parsed as a URI for playback.
        String sound = (String) fragment.mMapSound.get(soundName);
        UICommand.setLastAccount(sound);
        fragment.setSelectedItem(item);
        fragment.mCurSound = soundName;
        fragment.addResult("sound_update", soundName);
        // play
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A failure in setDataSource, prepare or start releases the player and returns before the
        // completion listener is attached. The selection changes above are kept.
        try {
            mediaPlayer.setDataSource(fragment.mActivity, Uri.parse(sound));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return;
        }

        mediaPlayer.setOnCompletionListener(new SoundPlayCompletionListener(this));
    }

}
