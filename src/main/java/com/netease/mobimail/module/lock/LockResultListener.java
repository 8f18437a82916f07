/*
 * Gets results handleResult forwards: result 7, or request 101 returning 4.
 */
package com.netease.mobimail.module.lock;

import android.content.Intent;

public interface LockResultListener {
	public void onLockResult(int requestCode, int resultControl, Intent data);
}
