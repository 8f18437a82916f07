package com.netease.mobimail.activity;

/**
 * Base of the account settings pages: the action bar page base under the name they extend.
 */
public class BaseActivity2 extends BaseActivity {
}
