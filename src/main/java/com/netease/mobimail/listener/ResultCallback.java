/*
 * Single-method callback that receives one event object of any type.
 */
package com.netease.mobimail.listener;

public interface ResultCallback {
  void onEvent(Object to);
}
