/*
 * Smoothly scrolls the mail list back to its first item, at offset 0.
 */
package com.netease.mobimail.fragment;

import android.annotation.SuppressLint;
import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;

    ScrollToTopClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The suppression is paired with the runtime SDK check below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Below API level 11 the click does nothing.
        if(android.os.Build.VERSION.SDK_INT >= 11){            
            fragment.mailListView.smoothScrollToPositionFromTop(0, 0);
        }
        
    }
    
};
