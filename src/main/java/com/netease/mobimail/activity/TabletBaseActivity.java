package com.netease.mobimail.activity;

/**
 * Base of the tablet contact screens: the lock-aware support activity under the name they extend.
 */
public class TabletBaseActivity extends LockAwareActivity {
}
