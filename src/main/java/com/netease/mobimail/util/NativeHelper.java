/*
 * Declares two methods implemented in the native_helper library, which the static block loads when
 * this class is initialized.
 */
package com.netease.mobimail.util;

public final class NativeHelper {
	public static native String getRegisterKeyFromNative();

	public static native String CharsetFuzzyIdentification(byte[] pBuffer,
			String backup);

	static {
		System.loadLibrary("native_helper");
	}
}
