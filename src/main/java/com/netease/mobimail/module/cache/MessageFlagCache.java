/*
 * Process-wide store of a small integer value per id, combining explicit values with a set of
 * tracked ids. An explicit value in the map takes precedence. Otherwise getFlag reports 1 for a
 * tracked id and 0 for every other id. Every accessor is synchronized on the single instance.
 */
package com.netease.mobimail.module.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邮件标记类型的缓存
 * 
 */
public final class MessageFlagCache {

	private Map flags;
	private Set ids;
	
	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile MessageFlagCache instance = null;
	
    private MessageFlagCache() {

		flags = new HashMap();
		ids = new HashSet();
    }
    
    public static MessageFlagCache getInstance() {
    	
    	if (instance == null) {
			synchronized(MessageFlagCache.class) {
				if (instance == null) {
					instance = new MessageFlagCache();
				}
			}
			
    	}
    	
    	return instance;
    }

	public synchronized void addIds(List ids) {
		this.ids.addAll(ids);
	}

	public synchronized void addId(Long id) {
		this.ids.add(id);
	}

	public synchronized void setFlag(Long id, int flag) {
		// Flag 0 removes the explicit value, so getFlag falls back to the tracked-id set.
		if (0 == flag) {
			flags.remove(id);
		} else {
			int nativeFlag;
			
			// 将邮件标记转换为缓存中的类型值
			if (4 == flag) {
				nativeFlag = 2;
			} else if (19 == flag) {
				nativeFlag = 4;
			} else if (31 == flag) {
				nativeFlag = 3;
			} else if (18 == flag){
				nativeFlag = 6;
			} else {
				// Unlisted flags store 0 explicitly, which hides the tracked-id fallback for that
				// id.
				nativeFlag = 0;
			}
			
			flags.put(id, nativeFlag);
		}
	}

	public synchronized void markSpecial(Long threadId) {
		this.flags.put(threadId, Integer.valueOf(5));
	}

	public synchronized void removeId(Long id) {
		this.ids.remove(id);
	}

	public synchronized int getFlag(Long threadId) {
		Integer integerData = (Integer) this.flags.get(threadId);
		if (integerData == null) {
			if (this.ids.contains(threadId))
				integerData = Integer.valueOf(1);
			else
				integerData = Integer.valueOf(0);
		}

		return integerData.intValue();
	}
}
