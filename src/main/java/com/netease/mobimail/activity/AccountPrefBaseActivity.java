package com.netease.mobimail.activity;

/**
 * Base of the account settings pages: the action bar page base.
 */
public class AccountPrefBaseActivity extends BaseActivity {
}
