/*
 * Lists the two ways a selection can start: long press or slide.
 */
package com.netease.mobimail.module.maillist;

public enum SelectTrigger {
	BY_LONG_PRESS, BY_SLIDE,
}
