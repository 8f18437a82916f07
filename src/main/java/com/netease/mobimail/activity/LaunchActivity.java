/*
 * Launch screen that shows the splash logo and, when one qualifies, an ad image. onCreate posts
 * delayedTask to run after 500 ms and registers a pre-draw listener on the root view; those helper
 * classes receive this activity and call back into its package-level methods. showAd drops out at
 * the first missing or ineligible piece of ad data. onDestroy tries any pending action URLs in
 * order. The shortcut helpers install a home-screen shortcut and check a launcher's favorites for
 * one with the app's name.
 */
package com.netease.mobimail.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.model.ad.PushImage;
import com.netease.mobimail.model.ad.PushMessage;
import com.netease.mobimail.model.ad.UserAgentAction;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

/**
 * Launch screen showing the splash image and, when available, an ad.
 */
public class LaunchActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated by hand so that rootView is kept for the pre-draw listener and
        // for the screen-position reads in adjustLayout.
        rootView = layoutInflater.inflate(R.layout.launch, null);
        setContentView(rootView);

        splashView = (ImageView) findViewById(R.id.main_splash);
        adsView = (ImageView) findViewById(R.id.main_ads);
        // delayedTask is posted to run 500 ms after creation.
        handler.postDelayed(delayedTask, 500);

        // Lock handling is turned off while the launch screen is showing.
        getLockHelper().setEnabled(false);

        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * When getFontSize returns -1, the offset is measured from the root view's screen position
     * and stored through setFontSize. Any other value is used as the offset directly.
     */
    final void adjustLayout() {
        int appear = UICommand.getFontSize();
        int[] loc;
        if (appear == -1) {
            loc = new int[2];
            // loc[1] is the root view's top edge in screen coordinates.
            rootView.getLocationOnScreen(loc);
            UiUtils.setStatusOffsets(this, loc[1], rootView.getHeight());
            UICommand.setFontSize(loc[1]);
        }
        else {
            UiUtils.setStatusOffsets(this, appear, this.rootView.getHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The ad is hidden in landscape, and nothing here shows it again on return to
            // portrait.
            adsView.setVisibility(View.GONE);
        }
        applyLogoPadding(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        if (pendingItems != null) {
            // Pending URLs are tried in list order, stopping at the first one that some activity
            // can open.
            for (UserAgentAction action : pendingItems) {
                if (tryOpenUrl(action.getUrl())) break;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving the launch screen, the lock manager is told the lock may be visible again.
        LockManager.getInstance().setLockVisible(true);
    }

    private void resizeAdImage(String filename) {
        // Calculate the real size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opt);
        // Unreadable or empty images are skipped, which also keeps the division below away from
        // zero.
        if (opt.outHeight <= 0 || opt.outWidth <= 0) {
            return;
        }

        int width = UiUtils.getScreenWidth(this);
        // The height keeps the image's aspect ratio at full screen width. For example, a 480x800
        // image on a 720-pixel-wide screen gets 800*720/480 = 1200. Multiplying first keeps
        // integer precision.
        int height = opt.outHeight * width / opt.outWidth;
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)
                        adsView.getLayoutParams();
        // Existing params are changed in place; new ones are created only when the view has none.
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(width, height);
            adsView.setLayoutParams(lp);
        }
        else {
            lp.width = width;
            lp.height = height;
        }
    }

    private boolean tryOpenUrl(String r) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(r));
        boolean success = false;
        try {
            startActivity(i);
            success = true;
        } catch (ActivityNotFoundException e) {
            // Do nothing
        }
        // Returns false when no activity handles the URL, so the caller can try the next one.
        return success;
    }

    private String getDensityName() {
        float density = UiUtils.getDisplayMetrics3(this).density;
        // Density 2.0 or 3.0 maps to xhdpi, 1.5 to hdpi, and 1.0 or 0.75 to mdpi.
        if (density > 1.75) {
            return "xhdpi"; // 2X, 320 dpi
        }
        else if (density > 1.25) {
            return "hdpi"; // 1.5X, 240 dpi
        }
        else {
            return "mdpi"; // 1X, 160 dpi
        }
    }

    void applyLogoPadding(int orientation) {
        int resId = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        R.dimen.launch_logo_padding_top_landscape : R.dimen.launch_logo_padding_top;
        // The top padding is the orientation's dimension minus the status offset. For example, 120
        // px minus 40 gives 80.
        int top = (int) getResources().getDimension(resId) - UiUtils.getTopOffset();
        splashView.setPadding(0, top, 0, 0);
    }

    final void addShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The "duplicate" extra is false, asking the launcher not to add a second copy.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(
                                        LaunchActivity.this,
                                        R.drawable.ic_launcher));
        // The shortcut launches this activity as a MAIN/LAUNCHER entry.
        Intent launch = new Intent(LaunchActivity.this, getClass())
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);

        sendBroadcast(shortcut);
        UICommand.clearLocalCache();
    }

    final boolean hasShortcut() {
        boolean result = false;
        // Finds the provider of any installed package that is guarded by the launcher settings
        // permission; if none is found, the method answers false.
        String AUTHORITY = getLauncherAuthority(getApplicationContext(),
                        "com.android.launcher.permission.READ_SETTINGS");
        if (AUTHORITY != null) {
            Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
            // Looks in the launcher's favorites for rows titled with this app's name.
            Cursor cursor = getContentResolver().query(CONTENT_URI,
                            new String[] {
                                "title", "iconResource"
                            }, "title=?",
                            new String[] {
                                getString(R.string.app_name)
                            }, null);
            if (cursor != null) {
                // Any matching row counts as an existing shortcut. A null cursor counts as none.
                result = cursor.getCount() > 0;
                cursor.close();
            }
            else {
                result = false;
            }
        }
        return result;
    }

    private static String getLauncherAuthority(Context context, String permission) {
        if (null == permission) return null;
        List<PackageInfo> packInfos = context.getPackageManager()
                        .getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (null != packInfos) {
            // Scans every installed package's providers and returns the first authority whose read
            // or write permission matches. Null means no match.
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (null != providers) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission) ||
                                        permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    final void showAd() {
        // Pick an item of the ad container to display
        UICommand.loadAdsTask(getDensityName());
        AdContainer currency = UICommand.getAdContainer();
        if (currency == null) {
            return;
        }
        List<PushMessage> ads = currency.getAds();
        if (ads == null || ads.size() <= 0) {
            return;
        }
        // The ad from findActiveAd(0) is used, and it is skipped once it has been clicked.
        PushMessage message = currency.findActiveAd(0);
        if (message == null || message.isClicked()) {
            return;
        }
        List<PushImage> images = message.getImages();
        if (images == null || images.size() <= 0) {
            return;
        }
        PushImage ad = images.get(0);
        // Only the first image is used. No ad is shown when its advertised package is already
        // installed.
        if (ad == null || UiUtils.isPackageInstalled(this, message.getPackageName())) {
            return;
        }
        String fullPath = ad.getLocalPath();
        if (!FileManager.fileExists(fullPath)) {
            return;
        }
        
        // adShown is set only after every check has passed and the image file exists.
        adShown = true;
        resizeAdImage(fullPath);
        adsView.setImageURI(Uri.parse(fullPath));

        // Handle click event if there are any actions associated with this ad push
        if (message.getActions().size() != 0) {
            adsView.setOnClickListener(new LaunchClickListener(this, message, currency));
        }
    }

    private ImageView splashView;
    private ImageView adsView;
    View rootView;
    Handler handler = new Handler();
    boolean adShown = false;

    /**
     * Actions whose URLs onDestroy tries to open. Null means there is nothing to open.
     */
    List<UserAgentAction> pendingItems = null;

    ViewTreeObserver.OnPreDrawListener preDrawListener = new LaunchPreDrawListener(this);
    final Runnable delayedTask = new LaunchNavigationRunnable(this);
}
