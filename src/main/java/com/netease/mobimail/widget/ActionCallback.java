/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.netease.mobimail.widget;

public interface ActionCallback {
  void onAction();
}
