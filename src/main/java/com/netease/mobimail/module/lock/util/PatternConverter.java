/*
 * Declares conversion between a lock pattern list and a char array, each direction given a
 * Context.
 */
package com.netease.mobimail.module.lock.util;

import android.content.Context;

import java.util.List;

public interface PatternConverter {

    List toPattern(Context context, char[] chars);

    char[] toChars(Context context, List list);

}
