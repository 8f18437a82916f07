/*
 * Parcelable.Creator for LockPatternView.SavedState. It rebuilds one from a Parcel through that
 * class's parcel constructor, and newArray returns an array of nulls of the requested size.
 */
package com.netease.mobimail.module.lock.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return createSavedState(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newSavedStateArray(size);
	}

	public LockPatternView.SavedState createSavedState(Parcel in) {
		return new LockPatternView.SavedState(in);
	}

	public LockPatternView.SavedState[] newSavedStateArray(int size) {
		return new LockPatternView.SavedState[size];
	}

}
