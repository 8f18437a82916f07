/*
 * Callback that reports a list's touch, drag, fling, scroll and click phases, and answers queries
 * about scroll state and dragging.
 */
package com.netease.mobimail.listener;

import android.view.MotionEvent;

public interface ListTouchController {
  void onLongPress();

  void onDragStart();

  void onDragEnd();

  void onFling();

  boolean onTouch(MotionEvent motionEvent);

  void onScrollStart();

  void onScrollEnd();

  int getScrollState();

  void onClickEnd();

  boolean isDragging();
}
