package com.netease.mobimail.module.lock.util2;

import java.util.ArrayList;

/**
 * A factory used for creating lists.
 */
public class ListFactory {

	/**
	 * Create a new list instance.
	 */
	public static ArrayList newList() {
		// Returns a new empty, mutable raw list on every call.
		return new ArrayList();
	}
}
