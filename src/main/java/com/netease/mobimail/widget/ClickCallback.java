/*
 * Single-method callback with no arguments and no return value.
 */
package com.netease.mobimail.widget;

public interface ClickCallback {
  void onClick();
}
