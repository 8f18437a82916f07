package com.netease.mobimail.activity;

/**
 * Base of the fragment-hosting screens (add account, choose domain, contact list and view, gallery):
 * the lock-aware support activity under the name these screens extend.
 */
public class BaseFragmentActivity extends LockAwareActivity {
}
