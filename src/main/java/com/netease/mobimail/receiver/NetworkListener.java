/*
 * Callback that NetChangeReceiver invokes with each new network type.
 */
package com.netease.mobimail.receiver;

public interface NetworkListener {
	public void onNetworkChanged(int newType);
}
