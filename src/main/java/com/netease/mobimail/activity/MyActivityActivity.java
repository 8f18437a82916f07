/*
 * Hosts a web page in a WebView built in code and connects it to native features such as sharing,
 * SMS, login and statistics. onCreate pushes the instance onto a static stack shared by all
 * instances, reads the URL, title and transition flag from the launching intent, configures the
 * WebView, loads the page, and registers a JS bridge and a data provider with the singleton
 * SessionManager. Requests from the page arrive through the listener methods and are passed to the
 * bridge or data provider, which reply through the same SessionManager. onDestroy unregisters
 * both, leaves the stack and destroys the WebView.
 */
package com.netease.mobimail.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.data.SharedPrefsManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.jsbridge.JsonResultListener;
import com.netease.mobimail.jsbridge.MailSender;
import com.netease.mobimail.jsbridge.SessionManager;
import com.netease.mobimail.jsbridge.ShareResultListener;
import com.netease.mobimail.jsbridge.WebDataProvider;
import com.netease.mobimail.jsbridge.WebJsBridge;
import android.util.Log;
import com.netease.mobimail.model.ShareItem;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.share.ActivityResultListener;
import com.netease.mobimail.share.DefaultShareHelper;
import com.netease.mobimail.share.OpenRequestListener;
import com.netease.mobimail.util.CryptoKeys;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.DialogKeyListener;
import com.netease.mobimail.widget.LoadingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import strings.codec.StringDecoder;

public class MyActivityActivity extends BaseActivity implements JsonResultListener, ShareResultListener, OpenRequestListener, DialogKeyListener{
	
	static final String TAG = MyActivityActivity.class.getSimpleName();
	// 当前打开的所有实例
	private static Stack activityStack;
	
	/**
	 * Created in onCreate with the application context instead of being inflated from the layout,
	 * and set to null in onDestroy after destroy().
	 */
	WebView webView;
	private RelativeLayout container;
	private String url;
	private String title;
	private SessionManager sessionManager = SessionManager.getInstance();
	private WebJsBridge jsBridge;
	private LoadingDialog loadingDialog;
	private WebDataProvider dataProvider;
	/**
	 * Taken from dataProvider on the first activity result and cached; onShareClicked uses a new
	 * DefaultShareHelper while this is still null.
	 */
	ActivityResultListener shareHelper;
	
	/** 对话框中返回键的默认处理 */
	private DialogInterface.OnKeyListener backKeyListener = new BackKeyListener(this);
	/**
	 * Read from an intent extra that defaults to false; openNewActivity sets it to true for
	 * protected pages, and finish then plays the exit animation.
	 */
	private boolean finishWithTransition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first instance creates the stack lazily; every later onCreate pushes onto the same
		// static stack, and onDestroy removes the instance again.
		if(activityStack == null){
			activityStack = new Stack();
		}
		activityStack.push(this);
		// Must run before the title check below and before loadInitialUrl, which read the fields
		// it fills.
		readIntentExtras();
		setContentView(R.layout.activity_myactivity);
		// A missing or empty title falls back to a string resource.
		if(!TextUtils.isEmpty(title)){
			actionBar.setTitle(title);
		}else{
			actionBar.setTitle(getString(R.string.dashi_polite));
		}
		container = (RelativeLayout)findViewById(R.id.webview_container);
		webView = new WebView(getApplicationContext());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		container.addView(webView);
		configureWebView(webView);
		loadInitialUrl();
		// Both helpers receive this activity as their listener, so their callbacks come back
		// through the interface methods below.
		jsBridge = new WebJsBridge(this, this, MobiMailApplication.getInstance());
		dataProvider = new WebDataProvider(this, MobiMailApplication.getInstance(), this);
		// 注册JavascriptBridge
		sessionManager.register(jsBridge);
		// 注册自定义的数据接口
		sessionManager.register(dataProvider);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, StringDecoder.decode("")+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// If the provider still returns null, results are not forwarded to any share helper, but
		// the login switch below still runs.
		if(shareHelper==null){
			shareHelper = dataProvider.getShareHelper();
		}
		if(shareHelper!=null){
			// Request code 32973 is forwarded with first argument 2 and every other code with 3,
			// so each result reaches the share helper before the switch.
			if(requestCode == 32973){
				shareHelper.onResult(2, requestCode, resultCode, data);
			}else{
				shareHelper.onResult(3, requestCode, resultCode, data);
			}
		}
		switch (requestCode) {
		case 16:
			// The token is read from data only on RESULT_OK; a cancelled login reports false with
			// an empty token.
			if(resultCode == Activity.RESULT_OK){
				final String token = data.getStringExtra(StringDecoder.decode(""));
				jsBridge.handleLogin(true, token, sessionManager);
			}else{// 取消登录
				jsBridge.handleLogin(false, "", sessionManager);
			}
			break;
		default:
			break;
		}
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();
		url = intent.getStringExtra(StringDecoder.decode(""));
		title = intent.getStringExtra(StringDecoder.decode(""));
		// Defaults to false when the launching intent lacks the extra.
		finishWithTransition = intent.getBooleanExtra(StringDecoder.decode(""),false);
	}
	
	private void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setBlockNetworkImage(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setBuiltInZoomControls(true); //设置显示缩放按钮
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Applies only when the device runs exactly API 19.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			enableHardwareLayer();
		}
        webView.setWebViewClient(new WebViewClientImpl(this));
        // Runs after setBuiltInZoomControls(true), so pinch zoom stays enabled while the on-screen
        // buttons are hidden.
        hideZoomControls(webView);
        this.webView.setWebChromeClient(new WebChromeClientImpl(this, this, sessionManager));
	}

	@Override
	public void onJsonResult(int id, JSONObject json) {
		jsBridge.sendResult(id, json, sessionManager);
	}

	@Override
	public void onShareResult(int type, String txt, String imgUrl, String callback) {
		if(dataProvider!=null){
			dataProvider.handleShare(sessionManager, type, txt, imgUrl, callback);
		}
	}
	@Override
	public void onOpenRequest(boolean isProtected, String url, String title) {
		openNewActivity(isProtected, url, title);
	}
	@Override
	public void onCloseRequest(int id) {
		if(dataProvider!=null){
			dataProvider.handleClose(sessionManager, id);
		}
	}
	@Override
	public void onSmsRequest(int id, String number, String message) {
		if(dataProvider!=null){
			dataProvider.handleSms(sessionManager, id, number, message);
		}
	}
	@Override
	public void onRefreshRequest(int id) {
		if(dataProvider!=null){
			dataProvider.handleRefresh(sessionManager, id);
		}
	}
	@Override
	public void onCancelRequest(int id) {
		if(dataProvider!=null){
			dataProvider.handleCancel(id, sessionManager);
		}
	}
	@Override
	public void onDismissRequest(int id) {
		if(dataProvider!=null){
			dataProvider.handleDismiss(id, sessionManager);
		}
	}
	@Override
	public void onCopyRequest(int id, String message, String title) {
		MailSender.send(title, message, dataProvider.getUserData(sessionManager));
	}
	
	@TargetApi(11)
	private void enableHardwareLayer() {
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void hideZoomControls(WebView webView) {
		// Below API 11 setDisplayZoomControls is unavailable, so a WebView field is replaced
		// through reflection with a ZoomButtonsController whose controls are GONE; every
		// reflection failure is printed and ignored, leaving the default controls.
		if(Build.VERSION.SDK_INT<11){
			try {
				Field field = WebView.class.getDeclaredField(StringDecoder.decode(""));
		        field.setAccessible(true);	
				ZoomButtonsController zoomController = new ZoomButtonsController(webView);
				zoomController.getZoomControls().setVisibility(View.GONE);
				try {
					field.set(webView, zoomController);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}
		}else{
			webView.getSettings().setDisplayZoomControls(false);
		}
	}
	
	/**
	 * 按类型记录统计事件
	 */
	@Override
	public void trackAction(int depth){
		// Only depths 2, 3, 4, 7, 8 and 9 record a count of 1; any other value records nothing.
		switch (depth) {
		case 2:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 3:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 4:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 7:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 8:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 9:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按类型记录统计事件
	 */
	@Override
	public void trackExposure(int depth){
		// Same depth mapping as trackAction: 2, 3, 4, 7, 8 and 9 record one count each, and other
		// values are ignored.
		switch (depth) {
		case 2:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 3:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 4:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 7:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 8:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		case 9:
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onShareClicked(View v, int index) {
		// Indexed by item.getType() below, so the ten entries cover types 0 to 9 only.
		final String[] eventTypes = new String[]{ 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode("")
		};
		ActivityResultListener resultListener = MyActivityActivity.this.shareHelper!=null?MyActivityActivity.this.shareHelper:new DefaultShareHelper(this);
		ShareItem item = null;
		try{
			// A missing tag or one of another type leaves item null; the exception is swallowed,
			// the dialog is still dismissed and nothing is shared or counted.
			item = (ShareItem)v.getTag(R.id.position);
		}catch(Exception e){}
		UiUtils.dismissDialog();
		if (item != null) {
			resultListener.share(item.getType(), item.getTitle(), item.getUrl(), this, item.getImageUrl(), item.getContent(), item.getId(), item.getSubject(), item.getExtra());
			StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{eventTypes[item.getType()]});
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish(): no enter animation (0) and activity_anim_out for the exit.
		if (finishWithTransition) {
			overridePendingTransition(0, R.anim.activity_anim_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// openNewActivity may already have cleared the stack, which is why empty is checked first.
		if(activityStack!=null && !activityStack.empty()){
			activityStack.remove(this);
		}
		sessionManager.unregister(jsBridge);
		sessionManager.unregister(dataProvider);
		// Views are detached and the WebView is hidden before destroy() is called.
		if(container!=null){
			container.removeAllViews();
		}
		if(webView!=null){
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	
	//**********  helper  **********
	
	/**
	 * 异步加载 URL.
	 * 
	 * @param url 要加载的 URL
	 */
	private void loadUrlAsync(final String url) {
		// Posting to the WebView queue runs the load on the UI thread after pending view work.
		webView.post(new LoadUrlTask(this, url));
	}
	
	/**
	 * 异步执行 JS 片段.
	 * 
	 * @param script 要执行的脚本
	 */
	final void postScript(final String script) {
		webView.post(new PostScriptTask(this, script));
	}
	
	/**
	 * 发送短信, 并注册 BroadcastReceiver.
	 */
	private void sendSms(final String number, final String message) {
		// If the SIM is not ready, a NoSimRunnable is posted and nothing is sent or counted.
		TelephonyManager manager = (TelephonyManager) this.getSystemService(StringDecoder.decode(""));
		if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			webView.post(new NoSimRunnable(this));
			return;
		}
		Intent intent = new Intent(StringDecoder.decode(""));
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		StatisticsManager.getInstance().recordCount(StringDecoder.decode(""), 1, new Object[]{StringDecoder.decode("")});
		// 注册 BroadcastReceiver
		this.registerReceiver(new SmsSentReceiver(this), new IntentFilter(StringDecoder.decode("")));
		SmsManager smsm = SmsManager.getDefault();
		smsm.sendTextMessage(number, null, message, pi, null);
	}
	
	/**
	 * 使用默认密钥加密并存值.
	 */
	final void storeEncrypted(String key, String value) {
		// If encryption throws, an empty string is stored, which overwrites any earlier value
		// under the same key.
		String sharedKey = CryptoKeys.getKey();
		String encrypted = "";
		try {
			encrypted = CryptoUtils.encryptAes(sharedKey, value);
		} catch (Exception e){
			encrypted = "";
			e.printStackTrace();
			Log.e(TAG, StringDecoder.decode(""));
		}
		SharedPrefsManager.getInstance().putString2(key, encrypted);
	}
	
	/**
	 * 打开 url 并设置标题.
	 */
	private void openNewActivity(boolean isProtected, String url, String title) {
		Intent intent = new Intent(this, MyActivityActivity.class);
		intent.putExtra(StringDecoder.decode(""), url);
		intent.putExtra(StringDecoder.decode(""), title);
		// For a protected page, every instance on the stack is finished and the stack is cleared;
		// the new instance then pushes itself in its own onCreate and finishes with the exit
		// transition.
		if(isProtected){// protected
			// finish 当前所有 MyActivityActivity
			for (MyActivityActivity act : (Stack<MyActivityActivity>) activityStack) {
				act.finish();
			}
			activityStack.clear();
			intent.putExtra(StringDecoder.decode(""), true);
		}
		this.startActivity(intent);
	}
	
	/**
	 * 加载页面, 并附加参数信息.
	 */
	final void loadPageWithParams() {
		// Any exception stops filling the JSON, but the page below is still loaded with whatever
		// fields were added before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			String email = SharedPrefsManager.getInstance().getString("activity_email");
			if (!TextUtils.isEmpty(email)) {
				json.put(StringDecoder.decode(""), email);
			}
			json.put(StringDecoder.decode(""), 0);
			String token = SharedPrefsManager.getInstance().getString("activity_token");
			if(!TextUtils.isEmpty(token)){// 已登录
				// The stored token is decrypted with the default key, and only its MD5 is sent,
				// not the plaintext.
				String encryptToken = CryptoUtils.decryptAes(CryptoKeys.getKey(), token);
				json.put(StringDecoder.decode(""), CryptoUtils.md5(encryptToken));
			}

			JSONObject userInfo = buildUserInfo();
			json.put(StringDecoder.decode(""), userInfo);
			json.put(StringDecoder.decode(""), getResources().getString(R.string.product_id));
			json.put(StringDecoder.decode(""), Build.MODEL);
			json.put(StringDecoder.decode(""), getResources().getString(R.string.activity_api_version));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MailException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		// 参数中含账号凭据, 不写入日志
		Log.d(TAG, StringDecoder.decode(""));
		// The serialized JSON is placed between two fixed strings and loaded into the WebView.
		webView.loadUrl(StringDecoder.decode("")+json.toString()+StringDecoder.decode(""));
	}
	
	private void loadInitialUrl() {
		// A missing or empty url loads a fixed default address instead.
		if (TextUtils.isEmpty(url)) {
			webView.loadUrl(StringDecoder.decode(""));
		} else {
			webView.loadUrl(url);
		}
	}
	
	/**
	 * 获取账号相关信息, 包括 imei, 邮箱账号列表.
	 * 
	 * @return 账号信息的 JSON
	 */
	private JSONObject buildUserInfo() {
		// A JSONException leaves the object with only the fields added before it, and the object
		// is still returned.
		JSONObject infos = new JSONObject();
		try {
			// imei
			String imei = MailUtils.getDeviceIdentifier();
			imei = MyActivityActivity.signParams(imei);
			infos.put(StringDecoder.decode(""), imei);
			// 邮箱账号
			List itemIds = collectItemIds();
			// The account emails are joined with commas, so accounts a@x and b@y give "a@x,b@y",
			// and no accounts give an empty string before signing.
			String email = TextUtils.join(",", itemIds);
			email = MyActivityActivity.signParams(email);
			infos.put(StringDecoder.decode(""), email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	/**
	 * 收集所有账号的 itemId.
	 * 
	 * @return itemIds 集合
	 */
	private List collectItemIds() {
		// Collects each account's email in the order getAllAccounts returns them.
		List itemIds = new ArrayList();
		List<MailAccount> accounts = UICommand.getAllAccounts();
		for (MailAccount account : accounts) {
			itemIds.add(account.getEmail());
		}
		return itemIds;
	}
	
	/**
	 * 接口参数签名
	 */
	public static String signParams(String params){
		// Appends md5(params + signKey) to params, AES-encrypts the result with the secret and
		// adds a fixed prefix; for "x" it encrypts "x" + md5("x" + signKey). If encryption fails,
		// only the prefix is returned.
		String key = CryptoKeys.getSignKey();
		String sign = CryptoKeys.getSecret();
		String data = CryptoUtils.md5(params+key);
		params += data;
		try {
			params = CryptoUtils.encryptAes(sign, params);
		} catch (Exception e) {
			params = "";
			e.printStackTrace();
			Log.e(TAG, StringDecoder.decode(""));
		}
		return StringDecoder.decode("")+params;
	}

	//**********  callback  **********
	
	private void showAlert(String msg) {
		// Shows a dialog with an empty title that is not cancelable, with AlertCallback handling
		// the button.
		UiUtils.showAlertDialog(this, false, "", msg, new AlertCallback(this));
	}
	
	/**
	 * The intent action is fixed and the target is only the given Uri, so the system chooses the
	 * handling app.
	 */
	final void openUri(Uri uri) {
		Intent intent = new Intent(StringDecoder.decode(""));
		intent.setData(uri);
		startActivity(intent);
	}
	
	final void share(String title) {
		// Shares with type 0, using title as title, content and subject, and null for url, image,
		// id and extra.
		new DefaultShareHelper(this).share(0, title, null, this, null, title, null, title, null);
	}
	
	private void showConfirm(String confirm, String msg, String confirmButtonText, String cancelButtonText) {
		// The confirm string goes to ConfirmCallback and is returned when the confirm button is
		// pressed.
		UiUtils.showTwoFieldDialog(this, false, "", msg, confirmButtonText, cancelButtonText,
				new ConfirmCallback(this, confirm), new CancelCallback(this));
	}
	
	/** 显示或关闭加载对话框 */
	private void toggleLoading(boolean loading, String title) {
		// Each show creates a new dialog and replaces the reference, and the back key goes to
		// backKeyListener; hiding dismisses only a dialog that is still showing.
		if (loading) {
			loadingDialog = LoadingDialog.show(this, null, title, false);
			loadingDialog.setOnKeyListener(backKeyListener);
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
