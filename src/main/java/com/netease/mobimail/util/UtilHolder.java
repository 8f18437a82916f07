/*
 * Declares an empty package-private class with no members.
 */
package com.netease.mobimail.util;

class UtilHolder {
}
