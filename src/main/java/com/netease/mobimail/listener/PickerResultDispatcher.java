/*
 * Routes picker results by scanning the application's open activities. The first
 * GalleryPickerActivity in list order takes precedence over any MailComposeActivity, and only one
 * activity receives each result. Preview and cancel are ignored.
 */
package com.netease.mobimail.listener;

import android.app.Activity;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.activity.GalleryPickerActivity;
import com.netease.mobimail.activity.MailComposeActivity;

import java.util.List;

public final class PickerResultDispatcher implements PickerCallback {
  @Override
  public void onResult(int requestId, Object result) {
    List<Activity> activities = MobiMailApplication.getActivities();

    // An open gallery picker takes the result first
    for (Activity activity : activities) {
      // The gallery picker receives only the requestId; the result object is not passed on.
      if (activity instanceof GalleryPickerActivity) {
        ((GalleryPickerActivity) activity).onCompressResult(requestId);
        return;
      }
    }

    // Otherwise deliver it to the compose activity
    for (Activity activity : activities) {
      // The result is cast to String here, so at this point it must be a String or null.
      if (activity instanceof MailComposeActivity) {
        ((MailComposeActivity) activity).onAttachmentCompressed(requestId, (String) result);
        return;
      }
    }
  }

  @Override
  public void onPreview(Object item) {
  }

  @Override
  public void onCancel() {
  }
}
