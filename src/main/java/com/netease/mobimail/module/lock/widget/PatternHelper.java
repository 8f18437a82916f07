/*
 * Empty package-private class with no fields or methods.
 */
package com.netease.mobimail.module.lock.widget;

class PatternHelper {
}
