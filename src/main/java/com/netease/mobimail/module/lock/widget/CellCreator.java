/*
 * Parcelable.Creator that rebuilds LockPatternView.Cell objects from a Parcel through the Cell
 * parcel constructor. The raw-typed interface methods delegate to typed helpers.
 */
package com.netease.mobimail.module.lock.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class CellCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return createCell(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newCellArray(size);
	}

	public LockPatternView.Cell createCell(Parcel in) {
		return new LockPatternView.Cell(in);
	}

	/**
	 * The array's elements start out null; the caller fills them.
	 */
	public LockPatternView.Cell[] newCellArray(int size) {
		return new LockPatternView.Cell[size];
	}

}
