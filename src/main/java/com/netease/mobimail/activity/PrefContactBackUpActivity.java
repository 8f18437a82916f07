/*
 * Hosts the contact-backup fragment and publishes the live instance through a static field. Other
 * code can reach the screen that way, for instance to toggle the fragment's progress display
 * through showProgress.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.fragment.PrefContactBackupFragment;

public class PrefContactBackUpActivity extends AccountPrefBaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
     * is between those two calls.
     */
    private static PrefContactBackUpActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_pref_contact_backup);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(getString(R.string.pref_contact_backup));
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public static PrefContactBackUpActivity getInstance() {
        return instance;
    }

    // 显示或隐藏progress
    public void showProgress(boolean show) {
        PrefContactBackupFragment frag = (PrefContactBackupFragment) getSupportFragmentManager().findFragmentById(
                R.id.contact_backup_fragment);
        // Does nothing when no fragment is attached under contact_backup_fragment; the false
        // second argument is passed through unchanged.
        if (frag != null) {
            frag.showProgress(show, false);
        }
    }

    public static void launch(Activity launcher) {
        Intent i = new Intent(launcher, PrefContactBackUpActivity.class);
        UICommand.startActivityWithTransition(launcher, i);
    }
}
