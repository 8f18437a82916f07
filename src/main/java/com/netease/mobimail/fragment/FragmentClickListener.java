/*
 * Click handler that finishes the contact detail fragment's host activity through
 * UICommand.finishWithTransition, whatever view was clicked.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class FragmentClickListener implements View.OnClickListener {
    final ContactDetailFragment fragment;

    FragmentClickListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UICommand.finishWithTransition(fragment.getActivity());
    }
}
