/*
 * Static helpers for Android UI work: keyboard, toasts, screen size and density conversion,
 * AlertWindowDialog-based dialogs, view measuring, file-name trimming, package and intent queries,
 * and status offsets. The cached density, maxBitmapBytes and large-screen flag are set by
 * initScreenMetrics, which must run before dpToPx, pxToDp or isLargeScreen give real values, and
 * onConfigurationChanged runs it again. Each show*Dialog method except showInputDialog stores its
 * new dialog in one static field, and dismissDialog, dismissDialogIfShowing and getCurrentDialog
 * act on that latest dialog. setStatusOffsets and loadStatusBarHeight set the offsets that
 * getContentHeight subtracts.
 */
package com.netease.mobimail.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.widget.AlertWindowDialog;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.ItemClickListener;
import com.netease.mobimail.widget.RegisterNextButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class UiUtils {

    /**
     * The view only supplies its window token, so any view in the window whose keyboard should
     * close will do.
     */
    public static void hideSoftKeyboard(Context context, View textView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    /**
     * Flags 0 sets neither SHOW_IMPLICIT nor SHOW_FORCED. The view normally has to hold input
     * focus for the keyboard to appear.
     */
    public static void showSoftKeyboard(Context context, View textView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textView, 0);
    }

    public static void showToast(Context context, int resId, int duration) {
        // The application context keeps the toast from holding on to an activity that may finish
        // while the toast is still on screen.
        Context globalContext = context.getApplicationContext();
        Toast.makeText(globalContext, resId, duration).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String data) {
        Context globalContext = context.getApplicationContext();
        Toast.makeText(globalContext, data, Toast.LENGTH_LONG).show();
    }

    /** Puts a registration step's next button in its idle state: enabled, with its label. */
    public static void setupButton(Context context, RegisterNextButton button) {
        button.setLoading(false);
    }

    /**
     * Reads the default display on every call, unlike the values that initScreenMetrics caches.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics3(Context context) {
        return context.getApplicationContext().getResources()
                .getDisplayMetrics();
    }

    /**
     * Set to width × height × 2 by initScreenMetrics, and 0 before it has run.
     */
    private static int maxBitmapBytes;
    /**
     * Scale factor read by dpToPx and pxToDp, and 0 until initScreenMetrics runs.
     */
    private static float density;
    private static int screenWidth;
    private static boolean largeScreen;
    /**
     * Heights that getContentHeight subtracts from the screen height, both 0 until
     * setStatusOffsets or loadStatusBarHeight changes them.
     */
    private static int topOffset = 0;
    private static int bottomOffset = 0;

    /**
     * Falls back to 1440000 until initScreenMetrics has stored a positive value. A 1080x1920
     * screen stores 1080 × 1920 × 2 = 4147200.
     */
    public static int getMaxBitmapBytes() {
        return maxBitmapBytes > 0 ? maxBitmapBytes : 1440000;
    }

    /**
     * Ignores both arguments and recomputes the cached metrics from the application context.
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        initScreenMetrics();
    }

    /**
     * Snaps density to a factor of 1 (below 1.25), 1.5 (below 1.75) or 2 (otherwise), then scales
     * origin by factor / density and truncates. Density 3.0 with origin 90 gives 2 × 90 / 3 = 60,
     * and density 1.5 gives 90 back unchanged.
     */
    public static int convertDimension(DisplayMetrics dm, int origin) {
        float factor = dm.density < 1.25 ? 1 : (dm.density < 1.75 ? 1.5f : 2);
        return (int) (factor * origin / dm.density);
    }

    /**
     * Returns the raw mail_tmp resource as text, or an empty string if reading fails. The stream
     * is closed either way, and a failing close is ignored.
     */
    public static String readMailTemplate() {
        InputStream is = MailUtils.getAppContext().getResources().openRawResource(R.raw.mail_tmp);
        String mailTemplate = "";
        try {
            mailTemplate = FileManager.readStreamToString(is, -1);
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return mailTemplate;
    }

    /**
     * The last dialog a show*Dialog method created. Each call replaces this reference without
     * dismissing the dialog it held before.
     */
    private static AlertWindowDialog dialog = null;

    public static AlertWindowDialog showChoiceDialog(Context context,
            CharSequence title, CharSequence message, CharSequence okText,
            final DialogButtonListener okListener, CharSequence cancelText,
            final DialogButtonListener cancelListener) {
        // flag bits: 1 title, 2 ok button, 4 cancel button
        int flags = 0;
        // A title with OK text only gives 1 | 2 = 3, and title, OK and cancel together give 7.
        if (title != null) {
            flags |= 1;
        }
        if (okText != null) {
            flags |= 2;
        }
        if (cancelText != null) {
            flags |= 4;
        }
        dialog = new AlertWindowDialog(context, flags);
        // This local shadows the static field, and both point to the new dialog.
        AlertWindowDialog dialog = UiUtils.dialog;
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (okText != null) {
            // Wrapping even a null listener still gives a button that closes the dialog.
            dialog.setPositiveButton(okText, new ForwardingOkListener(okListener));
        }
        if (cancelText != null) {
            dialog.setNegativeButton(cancelText, new ForwardingCancelListener(cancelListener));
        }
        dialog.show();
        return dialog;
    }

    /**
     * Starts from 6, the OK and cancel bits, and adds the title bit 1 only when isvoice is true,
     * giving 7. The listeners go to setButtons without a forwarding wrapper.
     */
    public static void showConfirmDialog(Context context, boolean isvoice,
            String title, String message, DialogButtonListener okListener,
            DialogButtonListener cancelListener) {
        int flags = 6;
        if (isvoice) {
            flags |= 1;
        }
        dialog = new AlertWindowDialog(context, flags);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtons(okListener, cancelListener);
        dialog.show();
    }

    /**
     * Flags 2 gives a single OK button that only dismisses. Back, touch outside and
     * AlertWindowDialog's own cancel flag are all disabled, so that button or dismissDialog is the
     * only way to close it.
     */
    public static void showBlockingDialog(Context context, String message) {
        dialog = new AlertWindowDialog(context, 2);
        dialog.setMessage(message);
        dialog.setButtons(new DismissDialogListener(), null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelableFlag(false);
        dialog.show();
    }

    /**
     * A one-button dialog with flags 2, plus the title bit when isvoice is true. The listener is
     * passed without a wrapper and the second slot is null.
     */
    public static void showAlertDialog(Context context, boolean isvoice,
            String title, String message, DialogButtonListener listener) {
        int flags = 2;
        if (isvoice) {
            flags |= 1;
        }
        dialog = new AlertWindowDialog(context, flags);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtons(listener, null);
        dialog.show();
    }

    /**
     * Uses the same flags as showConfirmDialog, but sets caller-supplied button texts before
     * attaching the listeners.
     */
    public static void showTwoFieldDialog(Context context, boolean isvoice,
            String title, String message, String okText, String cancelText,
            DialogButtonListener okListener, DialogButtonListener cancelListener) {
        int flags = 6;
        if (isvoice) {
            flags |= 1;
        }
        dialog = new AlertWindowDialog(context, flags);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtonTexts(okText, cancelText);
        dialog.setButtons(okListener, cancelListener);
        dialog.show();
    }

    /**
     * Bit 8 makes a list dialog filled from the adapter, and the title bit is added only for a
     * non-null title: with a title the flags are 9.
     */
    public static void showListDialog(Context context, String title,
            ListAdapter adapter, ItemClickListener listener) {
        int flags = 8;
        if (title != null) {
            flags |= 1;
        }
        dialog = new AlertWindowDialog(context, flags);
        dialog.setTitle(title);
        dialog.setAdapter(adapter);
        dialog.setItemListener(listener);
        dialog.show();
    }

    /**
     * Bit 16 with the no_dim_dialog style shows the items as a popup. Gravity TOP|LEFT makes x and
     * y offsets from the screen's top-left corner.
     */
    public static void showPopupList(Context context,
            List items, int x, int y,
            ItemClickListener listener) {
        dialog = new AlertWindowDialog(context,
                16, R.style.no_dim_dialog, items);
        dialog.setItemListener(listener);
        // The attributes are changed before show(), so the window opens at this position.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        dialog.show();
    }

    /**
     * Bit 32 makes a dialog that hosts the caller's view, and cancelFlag goes to
     * AlertWindowDialog.setCancelableFlag.
     */
    public static AlertWindowDialog showViewDialog(Context context, View view,
            boolean cancelFlag) {
        dialog = new AlertWindowDialog(context, 32, view);
        UiUtils.dialog.setCancelableFlag(cancelFlag);
        UiUtils.dialog.show();
        return UiUtils.dialog;
    }

    /**
     * Does nothing when no dialog is stored. Other runtime exceptions from dismiss propagate and
     * leave the field set.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            // dismiss throws IllegalArgumentException when the dialog's window is no longer
            // attached, and the field is cleared anyway so later calls don't retry a dead dialog.
            dialog = null;
        }
    }

    /**
     * A stored dialog that is not showing stays in the field, so getCurrentDialog still returns
     * it.
     */
    public static void dismissDialogIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }
    }

    /**
     * Needs the view's params to be MarginLayoutParams, because other kinds throw
     * ClassCastException. A view without params is left unchanged.
     */
    public static void setMargins2(View view, int left, int top, int right,
            int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        }
    }

    /**
     * Measures a view outside a real layout pass so its measured size can be read afterwards.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A view without params is measured as WRAP_CONTENT in both directions.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int lpWidth = lp.width;
        int lpHeight = lp.height;
        // A parent spec of 0 is UNSPECIFIED with size 0 and no padding: a width of 200 gives
        // EXACTLY 200, and WRAP_CONTENT or MATCH_PARENT give UNSPECIFIED.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lpWidth);
        int childHeightSpec;
        // Only a positive height is fixed, so WRAP_CONTENT, MATCH_PARENT and 0 all measure with an
        // UNSPECIFIED height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Cuts at the last dot, so "a.tar.gz" becomes "a.tar". A name without a dot comes back whole,
     * and ".profile" becomes "".
     */
    public static String stripExtension(String fileName) {
        int lastIndex = fileName.lastIndexOf(".");
        return (lastIndex != -1 ? fileName.substring(0, lastIndex) : fileName);
    }

    /**
     * Takes the text after the last slash and strips its extension: "dir/photo.jpg" gives "photo",
     * "a.b/c" gives "c" and a trailing slash gives "".
     */
    public static String getFileBaseName(String uri) {
        int lastIndex = uri.lastIndexOf("/");
        return (lastIndex == -1 ? stripExtension(uri)
                : stripExtension(uri.substring(lastIndex + 1, uri.length())));
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dp at density
     * 1.5 is 4.5 + 0.5, giving 5. Before initScreenMetrics runs the density is 0, so this returns
     * 0.
     */
    public static int dpToPx(int value) {
        return (int) (value * density + 0.5f);
    }

    /**
     * With density still 0, float division gives infinity, so positive input returns
     * Integer.MAX_VALUE and 0 returns 0.
     */
    public static int pxToDp(int value) {
        return (int) (value / density + 0.5f);
    }

    /**
     * Reads the application context supplied by MailUtils, so that context must be available when
     * this runs.
     */
    public static void initScreenMetrics() {
        Context context = MailUtils.getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        // A 720x1280 screen gives 720 × 1280 × 2 = 1843200.
        maxBitmapBytes = metrics.widthPixels * metrics.heightPixels * 2;
        // Because of >=, the LARGE and XLARGE size classes both count as large.
        largeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A null mime type gives false, and the package-archive type counts as handled without a
     * query. Any other type asks PackageManager for activities that VIEW it in the default
     * category.
     */
    public static boolean isMimeHandled(Context context, String mime) {
        boolean mimeHandled = false;
        if (mime != null) {
            if (mime.equals("application/vnd.android.package-archive")) {
                mimeHandled = true;
            } else {
                List<ResolveInfo> appList = new ArrayList<ResolveInfo>();
                Intent intent = new Intent(Intent.ACTION_VIEW, null);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setType(mime);
                PackageManager packageManager = context.getPackageManager();
                appList = packageManager.queryIntentActivities(intent, 0);
                // When the only matching activity belongs to the single excluded package, the type
                // counts as unhandled. Every other non-empty result gives true.
                if (appList.size() == 1) {
                    ResolveInfo rsi = appList.get(0);
                    if (rsi != null && rsi.activityInfo != null
                            && "com.tencent.mobileqq".equals(rsi.activityInfo.packageName)) {
                        // 强制禁止QQ打开附件
                        mimeHandled = false;
                        return mimeHandled;
                    }
                }
                mimeHandled = appList != null && appList.size() > 0;
            }
        }
        return mimeHandled;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which turns into false
     * after the stack trace is printed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * true clears FLAG_FULLSCREEN so the status bar shows, and false sets it to hide the bar.
     */
    public static void setFullscreen(Activity activity, boolean showStatusBar) {
        if (showStatusBar) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Finds this app's process by matching processName with the package name. It returns false
     * when no such process is listed.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        boolean result = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only an exact IMPORTANCE_BACKGROUND counts, so the foreground, visible and
                // service levels all give false.
                result = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                break;
            }
        }
        return result;
    }

    /**
     * Ignores the context and returns the flag cached by initScreenMetrics, which is false before
     * that runs.
     */
    public static boolean isLargeScreen(Context context) {
        return largeScreen;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A positive bottom stores whatever screen height is left after top and bottom: screen 1920,
     * top 75 and bottom 1700 give 145. A bottom of 0 or less keeps the previous bottomOffset.
     */
    public static void setStatusOffsets(Context context, int top, int bottom) {
        topOffset = top;
        if (bottom > 0) {
            bottomOffset = getScreenHeight(context) - top - bottom;
        }
    }

    /**
     * Sets topOffset to the value of UICommand.getFontSize() and leaves bottomOffset unchanged.
     */
    public static void loadStatusBarHeight() {
        topOffset = UICommand.getFontSize();
    }

    public static int getTopOffset() {
        return topOffset;
    }

    /**
     * After setStatusOffsets with a positive bottom, this returns that bottom value as long as the
     * screen height hasn't changed: 1920 - 75 - 145 = 1700.
     */
    public static int getContentHeight(Context context) {
        return getScreenHeight(context) - topOffset - bottomOffset;
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can view the URL.
     */
    public static void openUrl(Context context, String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        // The extra tells the browser which app launched it, so the browser can reuse its window
        // for this app. CLEAR_WHEN_TASK_RESET removes the browser activity from this task when the
        // task is reset.
        it.putExtra("com.android.browser.application_id", context.getPackageName());
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(it);
    }

    /** The dialog the show*Dialog calls opened last (null once dismissDialog ran). */
    public static AlertWindowDialog getCurrentDialog() {
        return dialog;
    }

    /**
     * A dialog with one text field holding text: OK hands the typed text to okListener.onEvent(String)
     * and closes, but does nothing while the field is empty unless allowEmpty; Cancel runs
     * cancelListener (if any) and closes.
     */
    public static android.app.AlertDialog showInputDialog(Context context, String title, String message,
            String hint, String okText, String cancelText, String text, boolean singleLine, final boolean allowEmpty,
            final DialogButtonListener cancelListener, final com.netease.mobimail.listener.ResultCallback okListener) {
        final android.widget.EditText input = new android.widget.EditText(context);
        input.setHint(hint);
        input.setSingleLine(singleLine);
        input.setText(text);
        // The builder gets null click listeners, and show() must run before getButton returns the
        // real buttons.
        final android.app.AlertDialog inputDialog = new android.app.AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setView(input).setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null).show();
        // Replacing the button's click listener after show() skips AlertDialog's automatic
        // dismiss, so the dialog can stay open on empty input.
        inputDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString();
                // Only whitespace, such as "   ", counts as empty when allowEmpty is false.
                if (allowEmpty || value.trim().length() > 0) {
                    inputDialog.dismiss();
                    okListener.onEvent(value);
                }
            }
        });
        inputDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener receives the dialog after it is dismissed, with
                // BUTTON_NEGATIVE as the button id.
                inputDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onButtonClick(inputDialog, android.content.DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return inputDialog;
    }

}
