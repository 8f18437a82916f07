/*
 * Opens the attachment panel: makes it visible and focused, switches the add button to its pressed
 * image, animates it in and sets its height to attachLayoutHeight. If the keyboard was shown
 * before, the height is first clamped so that at least 32 dp stays free above targetY.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class AttachmentAnimationRunnable implements Runnable {
    final MailComposeActivity activity;
    final Animation slideInAnimation;
    final int targetY;
    final Animation fallbackAnimation;

    AttachmentAnimationRunnable(MailComposeActivity activity, Animation slideIn, int y, Animation fallback) {
        this.activity = activity;
        slideInAnimation = slideIn;
        targetY = y;
        fallbackAnimation = fallback;
    }

    @Override
    public void run() {
        activity.attachContainer.setVisibility(View.VISIBLE);
        activity.attachContainer.requestFocus();
        activity.addAttachmentButton.setBackgroundResource(R.drawable.mail_compose_add_attachment_btn_on);
        if (!activity.keyboardWasShown) {
            activity.attachContainer.startAnimation(slideInAnimation);
        } else {
            // keep at least 32dp above the panel
            int minHeight = UiUtils.dpToPx(32);
            // Example: if dpToPx(32) gives 64, with targetY 500 and attachLayoutHeight 450, 500 <
            // 514, so the height becomes 436 and delta is 64.
            if (targetY < activity.attachLayoutHeight + minHeight) {
                activity.attachLayoutHeight = targetY - minHeight;
            }
            int delta = targetY - activity.attachLayoutHeight;
            activity.attachContainer.startAnimation(fallbackAnimation);
            MailComposeActivity.access$5200(activity, delta, 200);
        }
        // The height, clamped or not, is applied after either animation has started.
        ViewGroup.LayoutParams layoutParams = activity.attachContainer.getLayoutParams();
        layoutParams.height = activity.attachLayoutHeight;
        activity.attachContainer.setLayoutParams(layoutParams);
    }
}
