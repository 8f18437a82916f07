package com.netease.mobimail.module.stat;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Usage counters of the app. Each event key, with its optional parameters, adds up a count;
 * flushIfDue hands the totals on once a day and starts again. No upload address is known to the
 * app, so the totals go to the log.
 */
public class StatisticsManager {
	private static final String TAG = "StatisticsManager";
	private static final long FLUSH_INTERVAL = 24 * 60 * 60 * 1000L;

	private static StatisticsManager instance;

	private final Map counts = new HashMap();
	private long lastFlush = SystemClock.elapsedRealtime();

	private StatisticsManager() {
	}

	public static synchronized StatisticsManager getInstance() {
		if (instance == null)
			instance = new StatisticsManager();
		return instance;
	}

	/**
	 * Adds value (a count, or a value to count once) to the event key; params name the variant,
	 * for example the network type.
	 */
	public synchronized void recordCount(String key, Object value, Object... params) {
		StringBuilder name = new StringBuilder(key);
		if (params != null) {
			for (Object param : params)
				name.append('|').append(param);
		}
		int add = 1;
		if (value instanceof Number)
			add = ((Number) value).intValue();
		else if (value != null)
			name.append('=').append(value);
		Integer old = (Integer) counts.get(name.toString());
		counts.put(name.toString(), Integer.valueOf((old == null ? 0 : old.intValue()) + add));
	}

	/**
	 * Once a day, hands on the totals gathered since the last time and clears them.
	 */
	public synchronized void flushIfDue() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastFlush < FLUSH_INTERVAL || counts.isEmpty())
			return;
		for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Log.i(TAG, entry.getKey() + " " + entry.getValue());
		}
		counts.clear();
		lastFlush = now;
	}
}
