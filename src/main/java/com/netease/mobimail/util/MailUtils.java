/*
 * Static helpers for the mail app: matching an address's domain against built-in domain lists,
 * storing a message body as an inline attachment file, building and caching a device identifier,
 * and reading app info and resources through a shared application context. setAppContext must run
 * before the context-based helpers. readServerConfig and getAppVersionName return null without a
 * context, while getDeviceIdentifier and getAppVersionCode use it directly.
 */
package com.netease.mobimail.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.mobimail.R;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class MailUtils {
	
	private static Context appContext = null;

    /**
     * Mail domains
     */
	private final static String[] commonMailDomains = {
		"@163.com",
		"@126.com",
		"@yeah.net",
		"@vip.163.com",
		"@vip.126.com",
		"@188.com"
	};

	private final static String[] extraMailDomains = {
		"@vip.188.com"
	};

	private final static String[] vipMailDomains = {
		"@vip.163.com",
		"@vip.126.com",
		"@188.com"
	};


	/**
	 * This is built on the first call to getAllMailDomains as the common list followed by the
	 * extra list, and it stays null until then.
	 */
	public static String[] allMailDomains = null;

	public static boolean hasDomainSuffix(String email, String[] domainSuffixArray) {
		boolean found = false;
		int offset = email.indexOf("@");
		if (offset > 0) {
			String domainSuffix = email.substring(offset);
			for (String suffix: domainSuffixArray) {
				if (suffix.equals(domainSuffix)) {
					return true;
				}
			}
		}
		return found;
	}
	
	public static boolean isCommonMailDomain(String email) {
		return hasDomainSuffix(email, commonMailDomains);
	}
	
	public static boolean isKnownMailDomain(String email) {
		return hasDomainSuffix(email, getAllMailDomains());
	}
	
	public static boolean isVipMailDomain(String email) {
		return hasDomainSuffix(email, vipMailDomains);
	}

	
	static public synchronized String[] getAllMailDomains() {
		if (allMailDomains == null) {
			// The array is built lazily under the class lock, so concurrent first calls produce a
			// single array.
			allMailDomains = new String[commonMailDomains.length + extraMailDomains.length];

            System.arraycopy(commonMailDomains, 0, allMailDomains, 0,
                    commonMailDomains.length);
            System.arraycopy(extraMailDomains, 0, allMailDomains,
                    commonMailDomains.length, extraMailDomains.length);
        }

		return allMailDomains;
	}
	
	
	/**
	 * These getters return the internal arrays themselves, so callers must treat them as
	 * read-only.
	 */
	static public String[] getCommonMailDomains() {
		return commonMailDomains;
	}
	
	static public String[] getVipMailDomains() {
		return vipMailDomains;
	}

	final static private String[] emptyArray = new String[0];
	
	
	/**
	 * Guards choosing the body file name and creating that file in attachBodyContent, so the two
	 * happen as one step across threads.
	 */
	private static byte[] syncLock = new byte[0];

	public static void attachBodyContent(MailMessage message, InputStream stream, long folderId, boolean plainText, String charset) throws MailException {
		// 利用一个包含bodycontent的附件来表示mailmessage里的内容
		// 如果已经包含了，则复用它
		MailAttachment att = null;
		// The loop does not stop at a match, so when there are several inline body attachments the
		// last one is reused.
		for (MailAttachment extra : (List<MailAttachment>) message.getExtras()) {
			String contentType = extra.getContentType();
			if (extra.isInline() && (
					"androidmail/html".equalsIgnoreCase(contentType)
					|| "androidmail/text".equalsIgnoreCase(contentType))) {
				att = extra;
			}
		}

		if (att == null) {
			att = new MailAttachment();
			message.getExtras().add(att);
		}
		if (plainText) {
			att.setContentType("androidmail/text");
		} else {
			att.setContentType("androidmail/html");
		}
		att.setCharset(charset);
		att.setName("bightmlcontent");
		att.setFileName("bightmlcontent");
		// The size comes from the description's character count, read before the description is
		// cleared at the end. A null description leaves the size unchanged.
		if (message.getDescription() != null) {
			att.setSize((long)message.getDescription().length());
		}
		
		String path = FileManager.getInlinesDir(folderId);
		String fileName = att.getLocalFileName();
		// A reused attachment keeps its existing file, which is overwritten. A new attachment gets
		// a unique path in the folder's inline directory.
		if (TextUtils.isEmpty(fileName)) {
			synchronized (syncLock) {
			    fileName = path + att.getName();
			    fileName = FileManager.uniqueFilePath(fileName);
			    File localFile = new File(fileName);
	    		try {
	                // The empty file is created while the lock is still held. An IOException here
	                // is ignored, and writeStream below still targets the path.
	                localFile.createNewFile();
	            } catch (IOException e) {
	            }
		    }
			att.setLocalFileName(fileName);
		}
		FileManager.writeStream(fileName, stream);
		att.setDownloaded(true);
		att.setInline();

		// The body now lives in the attachment file, so the description is emptied.
		message.setDescription("");
	}

	public static String getDeviceIdentifier() {

		DataManager dataManager = DataManager.getInstance();

		try {
			// A stored identifier is used first. An empty one or a MailException falls through to
			// building a new one.
			String result = dataManager.getDeviceId();
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		} catch (MailException e) {
		}

		Context ctx = MailUtils.getAppContext();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String macAddr = info.getMacAddress();

		String result = "";
        // The identifier is the telephony device id, then '@', then the Wi-Fi MAC address. A null
        // device id becomes the text null through string concatenation.
        String simCountryIso = tm.getDeviceId();
		simCountryIso += ("@" + info.getMacAddress());
		result = simCountryIso;
		// The identifier is stored only when a MAC address was read, so without one a new value is
		// built on every call.
		if (!TextUtils.isEmpty(macAddr)) {
			dataManager.setDeviceId(result);
		}

		return result;
	}

	static public Context getAppContext() {
		return appContext;
	}

	static public void setAppContext(Context context) {
		MailUtils.appContext = context;
	}
	
	static public String readServerConfig() {
		if (appContext != null) {
			// Reads the whole raw server resource as a string. The stream is closed here, and a
			// close failure is ignored.
			InputStream in = appContext.getResources().openRawResource(R.raw.server);
			String result = FileManager.readStreamQuietly(in, -1);
			try {
				in.close();
			} catch (IOException e) {
			}
			return result;
		} 
		return null;
	}

	static public String getAppName() {
		return "AndroidMail";
	}

	static public String getAppVersionName() {
		if (appContext != null) {
			String version = null;
			try {
				// A missing package entry prints the stack trace and yields null.
				PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				if (info != null) {
					version = info.versionName;
				}
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return version;
		}
		return null;
	}

	static public boolean openInBrowser(Context context, String urlString) {
		boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlString));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        // This extra is the browser application-id key from android.provider.Browser, which lets a
        // browser reuse one window for links from this app. setFlags replaces any flags set
        // earlier.
        intent.putExtra("com.android.browser.application_id",
                context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            // Only ActivityNotFoundException is caught, and it turns into a false result.
            context.startActivity(intent);
            result = true;
        } catch (final ActivityNotFoundException ex) {
        	ex.printStackTrace();
        }
		return result;
	}
	
	static public int getAppVersionCode() {
		Context context = MailUtils.getAppContext();
		PackageInfo info = null;
		PackageManager pm = context.getPackageManager();
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (info != null) {
			// 0 means the package lookup failed.
			return info.versionCode;
		} else {
			return 0;
		}
	}

	/**
	 * Returns src unchanged when mime4j knows the charset. GB18030 becomes GB2312, and
	 * anything else becomes null.
	 */
	public static String normalizeCharset(String src) {
		String result = null;
		if (src == null) {
			result = null;
		} else if (org.apache.james.mime4j.util.CharsetUtil.lookup(src) != null) {
			result =  src;
		} else if (src.equalsIgnoreCase("GB18030")) {
			result = "GB2312";
		} else {
			result = null;
		}

		return result;
	}
}
