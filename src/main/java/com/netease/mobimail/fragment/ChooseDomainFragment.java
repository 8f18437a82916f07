/*
 * Shows a screen of mail-domain choices with back and cancel buttons. Tapping a domain opens
 * AddAccountActivity with the tapped view's id, cancel opens RegisterActivity, and back finishes
 * the hosting activity with a transition. onCreateView inflates the layout and stores the context,
 * then bindViews looks up every view, makes this fragment their one click listener, and applies
 * orientation-dependent backgrounds and screen-size-dependent padding. onConfigurationChanged
 * reapplies padding and backgrounds, so it relies on the fields that bindViews has already set.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.AddAccountActivity;
import com.netease.mobimail.activity.RegisterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.util.UiUtils;

public class ChooseDomainFragment extends Fragment implements View.OnClickListener {

  /**
   * Taken from the inflater in onCreateView; updatePadding and openRegister read it, so both need
   * onCreateView to have run first.
   */
  private Context context;

  private View rootView;
  private ViewGroup topBar;
  private ImageButton backButton;
  private Button cancelButton;
  private ViewGroup scrollContainer;
  private ViewGroup domain163;
  private ViewGroup domain126;
  private ViewGroup domainYeah;
  private ViewGroup domainVip;
  private ViewGroup domainEnt;
  private ViewGroup domainGoogle;
  private ViewGroup domainQq;
  private ViewGroup domainOthers;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.choose_domain_fragment, container, false);
    // Must be set before bindViews, because bindViews ends by calling updatePadding, which reads
    // context.
    context = inflater.getContext();
    bindViews();
    // Records flag 64 with the launch tracker each time the view is created, so recreating the
    // view records it again.
    LaunchTracker.getInstance().markFlag(64);
    return rootView;
  }

  private void bindViews() {
    topBar = (ViewGroup) rootView.findViewById(R.id.topbar);
    backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
    cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    scrollContainer = (ViewGroup) rootView.findViewById(R.id.scroll_container);
    domain163 = (ViewGroup) rootView.findViewById(R.id.domain_163);
    domain126 = (ViewGroup) rootView.findViewById(R.id.domain_126);
    domainYeah = (ViewGroup) rootView.findViewById(R.id.domain_yeah);
    domainVip = (ViewGroup) rootView.findViewById(R.id.domain_vip);
    domainEnt = (ViewGroup) rootView.findViewById(R.id.domain_ent);
    domainGoogle = (ViewGroup) rootView.findViewById(R.id.domain_google);
    domainQq = (ViewGroup) rootView.findViewById(R.id.domain_qq);
    domainOthers = (ViewGroup) rootView.findViewById(R.id.domain_others);

    // Every clickable view shares this one listener, and onClick tells them apart by view id.
    backButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    domain163.setOnClickListener(this);
    domain126.setOnClickListener(this);
    domainYeah.setOnClickListener(this);
    domainVip.setOnClickListener(this);
    domainEnt.setOnClickListener(this);
    domainGoogle.setOnClickListener(this);
    domainQq.setOnClickListener(this);
    domainOthers.setOnClickListener(this);

    // The starting orientation is read from resources here, because onConfigurationChanged only
    // fires on later changes.
    updateBackground(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    updatePadding();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updatePadding();
    updateBackground(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * Padding applies only on large screens; every other screen gets zero on all sides. In landscape
   * the horizontal padding centres a column of tablet_land_max_content_width: a long side of
   * 1280px and a max width of 800px give (1280 - 800) / 2 = 240px on each side. In portrait all
   * four sides get 10dp.
   */
  private void updatePadding() {
    int hPadding = 0;
    int topPadding = 0;
    int bottomPadding = 0;
    if (UiUtils.isLargeScreen(context)) {
      int screenWidth = UiUtils.getScreenWidth(context);
      int screenHeight = UiUtils.getScreenHeight(context);
      if (UiUtils.isLandscape(context)) {
        topPadding = UiUtils.dpToPx(10);
        bottomPadding = topPadding;
        // Math.max picks the longer screen side, so the result does not depend on which dimension
        // the helpers report as width.
        hPadding = (Math.max(screenWidth, screenHeight)
            - (getResources().getDimensionPixelSize(R.dimen.tablet_land_max_content_width))) / 2;
      } else {
        topPadding = UiUtils.dpToPx(10);
        bottomPadding = UiUtils.dpToPx(10);
        hPadding = topPadding;
      }
    }
    scrollContainer.setPadding(hPadding, topPadding, hPadding, bottomPadding);
  }

  /**
   * Swaps the back button and top bar drawables as a pair, so both always match the same
   * orientation.
   */
  private void updateBackground(boolean isLandscape) {
    if (isLandscape) {
      backButton.setBackgroundResource(R.drawable.btn_mail_read_back_landscape);
      topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
    } else {
      backButton.setBackgroundResource(R.drawable.btn_mail_read_back);
      topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
    }
  }

  /**
   * Guarded because it may be called before onCreateView has bound backButton, in which case
   * nothing happens. INVISIBLE keeps the button's space in the top bar.
   */
  public void setBackVisible(boolean visible) {
    if (backButton != null) {
      backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View view) {
    // Ids not listed below are ignored. Each domain id is passed unchanged to
    // AddAccountActivity.start as the chosen domain.
    switch (view.getId()) {
      case R.id.btn_back: {
        onBackClicked();
        break;
      }

      case R.id.domain_163:
      case R.id.domain_126:
      case R.id.domain_yeah:
      case R.id.domain_vip:
      case R.id.domain_ent:
      case R.id.domain_qq:
      case R.id.domain_google:
      case R.id.domain_others:
        AddAccountActivity.start(getActivity(), view.getId());
        break;

      // The cancel button opens registration; it does not close this screen.
      case R.id.btn_cancel:
        openRegister();
        break;
    }
  }

  private void onBackClicked() {
    UICommand.finishWithTransition(getActivity());
  }

  private void openRegister() {
    Intent intent = new Intent(context, RegisterActivity.class);
    UICommand.startActivityWithTransition(getActivity(), intent);
  }
}
