/*
 * Callback for a picker's result with its request id, an item preview, or a cancel.
 */
package com.netease.mobimail.listener;

public interface PickerCallback {
  void onResult(int requestId, Object result);

  void onPreview(Object item);

  void onCancel();
}
