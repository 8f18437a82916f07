package com.netease.mobimail.activity;

/**
 * Base of the full-screen pages that drop or hide the support action bar themselves (ad, guide,
 * share, QR scan, folder chooser): the lock-aware support activity under the name they extend.
 */
public class BaseActionBarActivity extends LockAwareActivity {
}
