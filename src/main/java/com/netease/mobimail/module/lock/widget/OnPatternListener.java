package com.netease.mobimail.module.lock.widget;

import java.util.List;

/**
 * Callbacks that occur during pattern entry.
 */
public interface OnPatternListener {

	/**
	 * A new pattern has begun.
	 */
	void onPatternStart();

	/**
	 * A pattern has been detected.
	 */
	void onPatternDetected(List indexes);

	/**
	 * The pattern has been cleared.
	 */
	void onPatternCleared();

	/**
	 * A cell has been added to the pattern.
	 */
	void onPatternCellAdded(List indexes);

}
