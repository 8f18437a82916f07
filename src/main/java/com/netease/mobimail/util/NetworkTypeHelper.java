/*
 * Classifies the active connection into a small integer code that isConnected and callers read.
 * The single instance is created on first use and gets the connectivity and telephony services
 * from the MailUtils app context, so setAppContext must run first. Mobile connections are split by
 * subscriber ID prefix and by whether the radio subtype is GPRS, EDGE or CDMA.
 */
package com.netease.mobimail.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Detects the current network type.
 */

public final class NetworkTypeHelper {
	private ConnectivityManager connectivityManager;

	private TelephonyManager telephonyManager;

	private static NetworkTypeHelper instance;

	public static NetworkTypeHelper getInstance() {
		if (instance == null) {
			instance = new NetworkTypeHelper();
		}
		return instance;
	}

	private NetworkTypeHelper() {
		connectivityManager = (ConnectivityManager) MailUtils.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		telephonyManager = (TelephonyManager) MailUtils.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public boolean isConnected() {
		return getNetworkType() != 0;
	}

	/**
	 * 0 none, 1 wifi, 2 China Mobile, 3/5 China Unicom 2G/3G,
	 * 4/6 China Telecom 2G/3G, 7 other.
	 */
	public int getNetworkType() {
		int results = 0;
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// With no active or available network the result stays 0. Wi-Fi gives 1, and any type
			// other than Wi-Fi or mobile gives 7.
			if (info != null && info.isAvailable()) {
				int type = info.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					results = 1;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					int subType = info.getSubtype();
					// isGGer is false only for the GPRS, EDGE and CDMA subtypes.
					boolean isGGer = !((subType == TelephonyManager.NETWORK_TYPE_GPRS)
							|| (subType == TelephonyManager.NETWORK_TYPE_EDGE) || (subType == TelephonyManager.NETWORK_TYPE_CDMA));
					if (telephonyManager == null) {
						results = 7;
					} else {
						String operator = telephonyManager.getSubscriberId();
						if (operator != null) {
							// The subscriber ID prefix picks the code: 46000 or 46002 give 2
							// whatever the subtype; 46001 gives 3 on GPRS, EDGE or CDMA and 5
							// otherwise; 46003 gives 4 or 6 in the same way. Any other prefix, a
							// null ID or a null telephony service gives 7.
							if (operator.startsWith("46000") || operator.startsWith("46002")) {
								results = 2;
							} else if (operator.startsWith("46001")) {
								results = isGGer ? 5
										: 3;
							} else if (operator.startsWith("46003")) {
								results = isGGer ? 6
										: 4;
							} else {
								results = 7;
							}
						} else {
							results = 7;
						}
					}
				} else {
					results = 7;
				}
			}
		}
		return results;
	}
}
