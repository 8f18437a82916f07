/*
 * Declares a package-private class with no fields or methods.
 */
package com.netease.mobimail.widget;

class EmptyHolder {
}
