/*
 * Completion listener that releases the MediaPlayer once playback finishes, freeing the player
 * that SoundItemClickListener created for one preview.
 */
package com.netease.mobimail.fragment;

import android.media.MediaPlayer;

class SoundPlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundItemClickListener owner;

    SoundPlayCompletionListener(SoundItemClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
