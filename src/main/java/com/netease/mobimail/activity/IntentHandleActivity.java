/*
 * Forwards a view-mail or view-outbox intent to MailCenterActivity, then finishes. It never shows
 * anything itself. The static factories build the intents this activity reads, and extras for null
 * arguments are left out. A relaunch from the recent-apps history is finished without being
 * forwarded, and an unknown action is simply finished.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;

/**
 * Activity without a layout that forwards view-mail and view-outbox intents.
 */
public class IntentHandleActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Lock handling is turned off for this pass-through screen.
        getLockHelper().setEnabled(false);

        // When the intent is replayed from history, the old request is dropped instead of being
        // opened again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            finish();
            return;
        }

        if (ACTION_VIEW_MAIL.equals(action)) {
            long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
            // Missing extras default to -1 for ids, and to null for the folder.
            long mailId = intent.getLongExtra(EXTRA_MAIL_ID, -1);
            String folderId = intent.getStringExtra(EXTRA_INITIAL_FOLDER);
            startActivity(MailCenterActivity.createIntent(this, accountId, folderId, mailId));
        }
        else if (ACTION_VIEW_OUTBOX.equals(action)) {
            long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
            // The outbox opens a fixed local folder id with no mail selected (-1).
            startActivity(MailCenterActivity.createIntent(this,
                    accountId, "163ANDROID-LOCAL-OUT-BOX", -1));
        }

        // Every path ends by finishing, so this activity never stays on the back stack.
        finish();
    }

    // Public APIs

    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_INITIAL_FOLDER = "initial_folder";
    public static final String EXTRA_MAIL_ID = "mail_id";

    public static final String ACTION_VIEW_MAIL = "com.netease.mobimail.intent.action.VIEW_MAIL";
    public static final String ACTION_VIEW_OUTBOX =
                    "com.netease.mobimail.intent.action.VIEW_OUTBOX";

    /**
     * Extras are added only for non-null arguments, so the receiver falls back to its defaults for
     * anything that is left out.
     */
    public static Intent createMailIntent(Context context, MailAccount account,
            String initialFolder, MailMessage initialMail) {
        Intent i = new Intent(context, IntentHandleActivity.class);
        i.setAction(ACTION_VIEW_MAIL);
        if (account != null) {
            i.putExtra(EXTRA_ACCOUNT_ID, account.getAccountId());
        }
        if (initialFolder != null) {
            i.putExtra(EXTRA_INITIAL_FOLDER, initialFolder);
        }
        if (initialMail != null) {
            i.putExtra(EXTRA_MAIL_ID, initialMail.getId());
        }
        return i;
    }

    public static Intent createOutboxIntent(Context context, MailAccount account) {
        Intent i = new Intent(context, IntentHandleActivity.class);
        i.setAction(ACTION_VIEW_OUTBOX);
        if (account != null) {
            i.putExtra(EXTRA_ACCOUNT_ID, account.getAccountId());
        }
        return i;
    }
}
