/*
 * Runs a camera QR code scanner that can also decode a code picked from the gallery, then acts on
 * the result. onCreate binds the views, prepares a beep player and hands the surface holder and
 * three camera callbacks to a CameraManager. Once the preview surface exists, the camera is opened
 * and resumeScanning shows the preview. Each preview frame becomes a cropped bitmap for
 * ScanResultHandler, which reports back through the ScanCallback methods. The scan state of
 * scanFrameView is shared: resumeScanning only acts while it is false, onBarcodeScanned only while
 * it is true, and every result dialog calls resumeScanning when dismissed.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import android.util.Log;
import com.netease.mobimail.module.login.PassAccountChecker;
import com.netease.mobimail.module.qrcode.QrContentParser;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.qrcode.ScanCallback;
import com.netease.mobimail.module.qrcode.ScanResultHandler;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.QRCodeScanFrameView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import text.codec.StringDecoder;

public class ScanQRCodeActivity extends BaseActionBarActivity implements View.OnClickListener,
        ScanCallback {

    final String   tag          = ScanQRCodeActivity.class.getSimpleName();

    private ImageView backButton;     // 返回
    ImageView   flashlightButton;                                      // 手电筒
    private TextView  galleryButton;  // 相册

    private QRCodeScanFrameView scanFrameView;   // 扫码界面遮盖
    private SurfaceView         previewView;     // 相机预览

    private View                scanBackground;  // 扫码界面的背景

    private SurfaceHolder surfaceHolder;
    /**
     * Assigned only in toggleFlash, so it stays null until the flash button has been pressed.
     */
    Camera        camera;

    // 预览控制
    com.netease.mobimail.module.qrcode.CameraManager cameraManager;

    private MediaPlayer beepPlayer;

    /**
     * Set in onActivityResult and consumed in onResume, which runs after it. The gallery result is
     * therefore decoded only when the screen is visible and no dialog is showing.
     */
    private String pendingScanResult;                           // 从相册选取返回的结果，在 onResume 中处理

    private final float beepVolume        = 1.0f;
    private final long  vibrateDuration   = 200L;
    /**
     * Recomputed from the ringer mode each time resumeScanning activates scanning, so the beep
     * only sounds with a normal ringer.
     */
    private boolean     playBeep          = true;
    private boolean     vibrateEnabled    = true;
    /**
     * Set by openLink so that onStop finishes the scanner once the opened page covers it. onResume
     * clears it, so coming back to this screen keeps it alive.
     */
    private boolean     finishOnStop      = false;              // config if finished when activity stop by jump to other page

    /**
     * A single background thread, so the delayed autofocus requests run one after another and
     * their two second waits never block the main thread.
     */
    final Executor      executor          = Executors.newSingleThreadExecutor();
    Context             context;

    /**
     * OnCompletionListener
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each play so that the next start call in playFeedback plays the beep
            // from the beginning.
            mp.seekTo(0);
        }
    };

    private SurfaceHolder.Callback  surfaceCallback      = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the camera on the new surface and suspends it. resumeScanning then makes the
            // preview and frame visible and marks scanning as active. The holder is stored in the
            // field after the camera has been opened on it.
            cameraManager.open(holder);
            cameraManager.suspend();
            resumeScanning();
            surfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

    /**
     * AutoFocusCallback
     */
    private Camera.AutoFocusCallback autoFocusCallback   = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Only a successful focus schedules the next one: the executor thread waits two
            // seconds and asks the manager to focus again, so focusing repeats while it keeps
            // succeeding. A failed focus, or an exception in the task, which is swallowed, ends
            // the cycle.
            if (success) {
                executor.execute(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2 * 1000);
                            cameraManager.autoFocus();
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
    };

    /**
     * Preview callback
     */
    private Camera.PreviewCallback  previewCallback      = new Camera.PreviewCallback() {
                                                             /**
                                                              * Decode Callback for every frame.
                                                              *
                                                              * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[],
                                                              *      android.hardware.Camera)
                                                              */
                                                             @Override
                                                             public void onPreviewFrame(
                                                                     byte[] data, Camera camera) {
                                                                 // When toBitmap returns null for a frame, one more
                                                                 // frame is requested instead. A usable bitmap is
                                                                 // cropped by the manager before decoding, and
                                                                 // decodeBitmap reports the outcome through this
                                                                 // activity's ScanCallback methods.
                                                                 Bitmap bitmap = cameraManager
                                                                         .toBitmap(data);
                                                                 if (bitmap != null) {
                                                                     bitmap = cameraManager
                                                                             .crop(bitmap);
                                                                     Log.i(tag, StringDecoder.decode(""));
                                                                     ScanResultHandler
                                                                             .decodeBitmap(context,
                                                                                     bitmap,
                                                                                     ScanQRCodeActivity.this);
                                                                 } else {
                                                                     Log.i(tag, StringDecoder.decode(""));
                                                                     cameraManager
                                                                             .requestForPreviewFrame(previewCallback);
                                                                 }
                                                             }

                                                         };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_scan_qrcode);
        context = this;

        // bindViews must run before the CameraManager is built, because it assigns the
        // surfaceHolder that the constructor receives.
        bindViews();

        /************* 相机初始化逻辑开始 *************/

        // initialize beep player
        initBeepPlayer();

        // 相机管理
        cameraManager = new com.netease.mobimail.module.qrcode.CameraManager(context, surfaceHolder);
        // The callbacks are registered right after construction. surfaceCallback holds the step
        // that opens the camera once the preview surface exists.
        cameraManager.setSurfaceCallback(surfaceCallback);
        cameraManager.setAutoFocusCallback(autoFocusCallback);
        cameraManager.setPreviewCallback(previewCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, StringDecoder.decode(""));
        // Coming back to this screen cancels a finish that openLink requested.
        finishOnStop = false;
        // While a dialog is on screen, scanning is left off because that dialog's dismiss listener
        // calls resumeScanning. A gallery result stays pending until an onResume in which no
        // dialog is showing.
        if (UiUtils.getCurrentDialog() == null || !UiUtils.getCurrentDialog().isShowing()) {
            resumeScanning();
            if (!TextUtils.isEmpty(pendingScanResult)) {
                ScanResultHandler.decode(context, pendingScanResult, this);
                pendingScanResult = "";
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the scan state here is what lets resumeScanning run again on the next onResume.
        // The background view covers the hidden preview.
        scanFrameView.setScanState(false);
        previewView.setVisibility(View.INVISIBLE);
        scanFrameView.setVisibility(View.INVISIBLE);
        scanBackground.setVisibility(View.VISIBLE);
        Log.d(tag, StringDecoder.decode(""));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This cleanup runs only after the flash button has been used. It compares the supported
        // and current flash modes with fixed mode names and calls toggleFlash when they match. Any
        // camera error is ignored.
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> falshModeList = parameters.getSupportedFlashModes();
                if (falshModeList.contains(StringDecoder.decode(""))) {
                    if (StringDecoder.decode("").equals(parameters.getFlashMode()))
                        toggleFlash();
                } else if (falshModeList.contains(StringDecoder.decode(""))
                        && StringDecoder.decode("").equals(parameters.getFlashMode())) {
                    toggleFlash();
                }
            } catch (Exception e) {

            }
        }

        flashlightButton.setImageResource(R.drawable.light_off);

        // Finishing happens here and not in openLink, so this screen stays underneath until the
        // opened page has covered it.
        if (finishOnStop) {
            finish();
            finishOnStop = false;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(tag, StringDecoder.decode(""));

        super.onDestroy();
        // The player exists only if initBeepPlayer loaded the sound, and releasing it frees its
        // media resources.
        if (beepPlayer != null)
            beepPlayer.release();
    }

    /**
     * 激活扫描功能
     */
    final void resumeScanning() {
        // The scan state stops this from running twice. Once scanning is active, later calls from
        // surfaceCreated, onResume or dialog dismissals do nothing until onPause, onBarcodeScanned
        // or onScanNotFound clear the state.
        if (!scanFrameView.getScanState()) {
            if (scanBackground.getVisibility() == View.VISIBLE) {
                scanBackground.setVisibility(View.GONE);
            }
            if (scanFrameView.getVisibility() != View.VISIBLE) {
                scanFrameView.setVisibility(View.VISIBLE);
            }
            if (previewView.getVisibility() != View.VISIBLE) {
                previewView.setVisibility(View.VISIBLE);
            }

            AudioManager audioService = (AudioManager) getSystemService(StringDecoder.decode(""));
            // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
            // this scanning session. Vibration is not affected.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            } else {
                playBeep = true;
            }

            scanFrameView.setScanState(true);

            Log.i(tag, StringDecoder.decode("") + scanBackground.getVisibility());

        }
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        flashlightButton = (ImageView) this.findViewById(R.id.iv_scan_qrcode_center);
        backButton = (ImageView) this.findViewById(R.id.iv_scan_qrcode_left);
        galleryButton = (TextView) this.findViewById(R.id.tv_scan_qrcode_right);
        scanFrameView = (QRCodeScanFrameView) this.findViewById(R.id.scan_view);
        previewView = (SurfaceView) this.findViewById(R.id.preview_view);
        scanBackground = (View) this.findViewById(R.id.scan_view_background);
        // The holder is taken here so that onCreate can pass it to the CameraManager.
        surfaceHolder = previewView.getHolder();

        backButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * 音频初始化
     */
    private void initBeepPlayer() {
        // Called once from onCreate, where playBeep still has its initial value true. An existing
        // player is kept as it is.
        if (playBeep && beepPlayer == null) {
            // Lets the hardware volume keys control the music stream, which is the stream the beep
            // plays on.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    com.netease.mobimail.R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                beepPlayer.setVolume(beepVolume, beepVolume);
                beepPlayer.prepare();
            } catch (IOException e) {
                // If the sound cannot be loaded, the player is released and set to null.
                // playFeedback then skips the beep but still vibrates.
                beepPlayer.release();
                beepPlayer = null;
            }
        }
    }

    /**
     * 打开链接
     */
    final void openLink(String url) {
        // A url that starts with either of two accepted prefixes is used as it is. Any other url
        // gets a fixed prefix in front before parsing.
        Uri uri = Uri.parse(url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode("")) ? url : StringDecoder.decode("")
                + url);
        // The intent is built from an action and the uri, so the system picks the app that handles
        // the link.
        Intent intent = new Intent(StringDecoder.decode(""), uri);
        startActivity(intent);
        // prevent activity stop, cause by this revoke, be quit when activity onStop is called
        finishOnStop = true;
    }

    /**
     * 提醒
     */
    private void playFeedback() {
        // The beep needs both a normal ringer, as recorded by resumeScanning, and a prepared
        // player. Vibration depends only on vibrateEnabled, which starts true, and lasts 200 ms.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
            vibrator.vibrate(vibrateDuration);
        }
    }

    /**
     * 开关灯
     */
    private void toggleFlash() {
        // Fetches the camera from the manager on every call and caches it in the field, which
        // onStop and onBarcodeScanned later check.
        camera = cameraManager.getCamera();

        if (camera != null) {
            camera.startPreview();

            Camera.Parameters parameters = camera.getParameters();

            // When the current flash mode equals this fixed name, the flash is switched on.
            // Otherwise it is switched off only when the supported modes and the current mode
            // match the fixed names tested below.
            if (StringDecoder.decode("").equals(parameters.getFlashMode())) {
                setFlashOn(parameters);
            } else {
                List<String> falshModeList = parameters.getSupportedFlashModes();
                // 设备不支持闪光灯
                if (falshModeList == null) {
                    // A null list means the device reports no flash modes, so the parameters and
                    // the icon are left unchanged.
                    return;
                }
                if (falshModeList.contains(StringDecoder.decode(""))) {
                    if (StringDecoder.decode("").equals(parameters.getFlashMode()))
                        setFlashOff(parameters);

                } else if (falshModeList.contains(StringDecoder.decode(""))
                        && StringDecoder.decode("").equals(parameters.getFlashMode())) {
                    setFlashOff(parameters);

                }
            }
        }
    }

    /**
     * 打开闪光灯
     *
     * @param parameters
     */
    private void setFlashOn(Camera.Parameters parameters) {
        List<String> falshModeList = parameters.getSupportedFlashModes();
        // The two mode names are tried in order, and the first one supported is applied. If
        // neither is supported, the parameters are written back unchanged, yet the icon still
        // switches to the on image.
        if (falshModeList.contains(StringDecoder.decode(""))) {
            parameters.setFlashMode(StringDecoder.decode(""));
        } else if (falshModeList.contains(StringDecoder.decode(""))) {
            parameters.setFlashMode(StringDecoder.decode(""));
        }
        camera.setParameters(parameters);
        flashlightButton.setImageResource(R.drawable.light_on);
    }

    /**
     * 关闭闪光灯
     *
     * @param parameters
     */
    private void setFlashOff(Camera.Parameters parameters) {
        // Writes one fixed mode without checking whether it is supported, then resets the icon.
        parameters.setFlashMode(StringDecoder.decode(""));
        camera.setParameters(parameters);
        flashlightButton.setImageResource(R.drawable.light_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan_qrcode_left:
                finish();
                break;
            case R.id.iv_scan_qrcode_center:
                toggleFlash();
                break;
            case R.id.tv_scan_qrcode_right:
                // Request code 1 ties the gallery pick to the branch in onActivityResult that
                // stores pendingScanResult.
                startActivityForResult(new Intent(this, GalleryPickerActivity.class), 1);
                break;
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeFormat format, String text) {
        if (cameraManager != null) {
            // The preview is stopped for every reported code, even when the scan state shows that
            // results are no longer being accepted.
            cameraManager.stopPreview();
        }
        // Only the first result while scanning is active is handled. Clearing the state just below
        // makes any later reports do nothing until resumeScanning runs again.
        if (scanFrameView.getScanState()) {
            // 扫描成功后
            playFeedback();

            scanFrameView.setScanState(false);
            previewView.setVisibility(View.INVISIBLE);
            scanFrameView.setVisibility(View.INVISIBLE);
            scanBackground.setVisibility(View.VISIBLE);

            // As in onStop, the flash is checked only if it was toggled before. The screen then
            // shows the background, with the flash icon reset to off.
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    List<String> falshModeList = parameters.getSupportedFlashModes();
                    if (falshModeList.contains(StringDecoder.decode(""))) {
                        if (StringDecoder.decode("").equals(parameters.getFlashMode()))
                            toggleFlash();
                    } else if (falshModeList.contains(StringDecoder.decode(""))
                            && StringDecoder.decode("").equals(parameters.getFlashMode())) {
                        toggleFlash();
                    }
                } catch (Exception e) {
                    Log.d(tag, StringDecoder.decode("") + e);
                }
            }

            flashlightButton.setImageResource(R.drawable.light_off);

            Log.d(tag, StringDecoder.decode("") + format.toString() + StringDecoder.decode("") + text);

            // Plain text opens the text result screen and closes the scanner. An account link
            // starts the account flow. Any other link opens directly when QrContentParser trusts
            // it, and otherwise asks for confirmation first. Each branch records usage counts, two
            // of them for account links.
            if (!QrContentParser.isUrl(text)) {
                ScanTextResultActivity.start(this, text);
                UICommand.finishWithTransition(this);
                StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1);
            } else if (QrContentParser.isAccountUrl(text)) {
                handleAccountQrCode(text);
                StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1);
                StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1);
            } else {
                if (QrContentParser.isTrustedUrl(text)) {
                    openLink(text);
                } else {
                    showOpenUrlDialog(text);
                }
                StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1);
            }

        }
    }

    /**
     * 处理账号二维码
     *
     * @param text
     */
    private void handleAccountQrCode(String text) {
        // The query of the scanned link is parsed into a map, and a missing type or email
        // parameter falls back to an empty string.
        final Map<String, String> params = QrContentParser.parseQuery(text, true);
        String type = "";
        if (params.containsKey(StringDecoder.decode(""))) {
            type = params.get(StringDecoder.decode(""));
        }
        String email = "";
        if (params.containsKey(StringDecoder.decode(""))) {
            email = params.get(StringDecoder.decode(""));
        }
        final String fType = type;
        final String fMail = email;
        String address = email;
        // Emails with this fixed prefix take this branch, and their first four characters are
        // dropped to get the address. Other non-empty emails go to showAddNeteasePassDialog
        // unchanged.
        if (email.startsWith(StringDecoder.decode(""))) {
            address = email.substring(4);// 网易系账号
            boolean isValid = false;
            // 该账号是否在本地客户端存在？
            if (!TextUtils.isEmpty(address)) {
                // An account matches when its email contains the address. A match without a
                // webmail token leads straight to WebmailLoginActivity.
                for (final MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
                    if (account.getEmail().contains(address)
                            && TextUtils.isEmpty(account.getWebmailToken())) {
                        isValid = true;
                        break;
                    }
                }
            }

            if (!isValid) {
                isValid = true;
                // Reached only when no token-less account matched. A match that has a token goes
                // to PassAccountChecker, and with no match at all the user is offered to add the
                // account.
                for (final MailAccount account : (List<MailAccount>) UICommand.getAllAccounts()) {
                    if (account.getEmail().contains(address)
                            && !TextUtils.isEmpty(account.getWebmailToken())) {
                        isValid = false;
                        break;
                    }
                }

                if (!isValid) {// 存在单向邮
                    new PassAccountChecker(this).check(address, true);
                } else {// 不存在，去添加
                    if (!TextUtils.isEmpty(address)) {
                        showAddAccountDialog(fType, fMail, address);
                    }
                }
            } else {
                // 跳转到网易登陆页登录
                WebmailLoginActivity.launch(this, fType, fMail, address,
                        false);
            }
        } else if (!TextUtils.isEmpty(email)) {// 第三方账号
            showAddNeteasePassDialog(fType, fMail, email);
        }

    }

    /**
     * Offers to add a missing account. Either button dismisses the dialog, and the dismiss
     * listener attached below calls resumeScanning, because onBarcodeScanned had turned scanning
     * off.
     */
    private void showAddAccountDialog(final String fType, final String fMail, final String address) {
        UiUtils.showChoiceDialog(this, null,
                getString(R.string.no_added_account, address),
                context.getResources().getString(R.string.add_now),
                new DialogButtonListener() {

                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AddAccountActivity.start(ScanQRCodeActivity.this, R.id.domain_others);
                    }
                }, context.getResources().getString(R.string.cancel), new DialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        UiUtils.getCurrentDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resumeScanning();
                    }
                });
    }

    /**
     * 添加网易通行证账号
     *
     * @param fType
     * @param fMail
     * @param email
     */
    private void showAddNeteasePassDialog(final String fType, final String fMail, final String email) {
        // Any local account whose email is on a known mail domain is enough to open
        // WebmailLoginActivity with the full email. In that case no dialog is shown and scanning
        // is not resumed here. Without such an account, the user is offered to add one, and
        // scanning resumes when that dialog closes.
        boolean isValid = false;
        // 该账号是否在本地客户端存在？
        for (MailAccount account : (List<MailAccount>) UICommand
                .getAllAccounts()) {
            if (MailUtils
                    .isKnownMailDomain(account.getEmail())) {
                isValid = true;
                break;
            }

        }

        if (isValid) {
            WebmailLoginActivity.launch(this, fType, fMail, email,
                    true);
        } else {
            UiUtils.showChoiceDialog(this, null,
                    getString(R.string.no_added_netease_pass),
                    context.getResources().getString(R.string.add_now),
                    new DialogButtonListener() {

                        @Override
                        public void onButtonClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            AddAccountActivity.start(ScanQRCodeActivity.this, R.id.domain_163);

                        }
                    }, context.getResources().getString(R.string.cancel), new DialogButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        UiUtils.getCurrentDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resumeScanning();
                        }
                    });
        }
    }

    /**
     * 显示打开链接的对话框
     *
     * @param text
     */
    private void showOpenUrlDialog(final String text) {
        // Confirming opens the link, which also marks the screen to finish on stop. Dismissal by
        // either button calls resumeScanning.
        UiUtils.showConfirmDialog(this, false, "",
                getString(R.string.open_url, text),
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLink(text);
                    }
                }, new DialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        UiUtils.getCurrentDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resumeScanning();
                    }
                });
    }

    @Override
    public void onScanNotFound() {
        // Same screen reset as after a successful scan. Scanning stays off until the alert is
        // dismissed.
        scanFrameView.setScanState(false);
        previewView.setVisibility(View.INVISIBLE);
        scanFrameView.setVisibility(View.INVISIBLE);
        scanBackground.setVisibility(View.VISIBLE);

        UiUtils.showAlertDialog(this, false, "", getString(R.string.qrcode_not_found),
                              new DialogButtonListener() {
                                  @Override
                                  public void onButtonClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                  }
                              });
        UiUtils.getCurrentDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                resumeScanning();
                            }
                        });
    }

    @Override
    public void onScanRestart() {
        if (cameraManager != null) {
            // Restarts the camera preview after a delay of 50 instead of showing any message.
            cameraManager.restartPreviewDelayed(50);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, StringDecoder.decode(""));
        // A gallery result is only stored here. onResume, which runs after this method, decodes it
        // once no dialog is showing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra(StringDecoder.decode(""))) {
                pendingScanResult = data.getStringExtra(StringDecoder.decode(""));
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(""), true);
                setResult(RESULT_OK, intent);
            }
            UICommand.finishWithTransition(this);
        }
    }

}
