/*
 * Logs an account into its mail entry server and turns the returned cookie into a LoginSession.
 * The account's domain picks the entry base URL from a fixed table, and login posts the
 * credentials there. The first Set-Cookie header matching the session pattern yields the host, sid
 * and cookie. Access goes through a lazily created singleton, and each failure leaves login as the
 * original exception, rethrown unchecked.
 */
package com.netease.mobimail.compose;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;
import com.netease.mobimail.util.CryptoUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class MailEntry {
    // 账号至Entry服务器地址的映射
    private static final String[][] entryServers = {
            {"163.com", "https://secure.mailhost-a.example/entry"},
            {"126.com", "https://secure.mailhost-b.example/entry"},
            {"yeah.net", "https://secure.mailhost-c.example/entry"},
            {"188.com", "http://gateway.mailhost-d.example"},
            {"vip.163.com", "http://gateway.premium-a.example"},
            {"vip.126.com", "http://gateway.premium-b.example"}
    };

    // Cookie Pattern
    private static final Pattern cookiePattern = Pattern.compile("((?i)coremail=[^%]+%([^%]+)%([^;]+)).*");

    private static MailEntry instance = null;

    private MailEntry() {
    }

    /**
     * Splits on the first '@' only and compares the domain with the table, ignoring case. "x@y@z"
     * gives the key "y@z". An account with no '@' gives one part. Neither matches an entry, so
     * both reach the MailException.
     */
    private String getEntryUrl(String email) throws MailException {
        String[] split = email.split("@", 2);
        if (split.length > 1) {
            String key = split[1];
            for (String[] m : entryServers) {
                if (m[0].equalsIgnoreCase(key)) {
                    return m[1];
                }
            }
        }
        throw new MailException(38);
    }

    public static synchronized MailEntry getInstance() {
        if (instance == null) {
            instance = new MailEntry();
        }
        return instance;
    }

    /**
     * 登陆邮箱，返回登录会话信息
     *
     * @return 登录会话信息，登录失败时抛出异常
     */
    public LoginSession login(String account, String password) {
        try {
            String url = getEntryUrl(account);
            // The table URL is the prefix. The account is URL-encoded as UTF-8, and the password
            // is sent as the value CryptoUtils.md5 returns for it.
            String mailEntry = String.format("%s/entry/door?funcid=loginone&username=%s&password=%s&passtype=0&type=1&product=mail_client",
                    url, URLEncoder.encode(account, "utf-8"), CryptoUtils.md5(password));
            HttpResponse response = HttpUtil.postWithRedirects(mailEntry, null, null);
            LoginSession session = null;
            for (Header header : response.getHeaders("Set-Cookie")) {
                String cookie = header.getValue();
                if (!TextUtils.isEmpty(cookie)) {
                    // find searches anywhere in the header value. For "X=aa%bb%cc; Path=/", where
                    // X is the cookie name the pattern expects, group 1 is "X=aa%bb%cc", group 2
                    // (the sid) is "bb" and group 3 (the host) is "cc".
                    Matcher matcher = cookiePattern.matcher(cookie);
                    if (matcher.find() && matcher.groupCount() > 2) {
                        String host = matcher.group(3);
                        String sid = matcher.group(2);
                        cookie = matcher.group(1);
                        session = new LoginSession(host, sid, cookie);
                        break;
                    }
                }
            }
            // No matching cookie means login failed. The two entry result headers, or empty
            // strings when they are absent, are logged and carried in the exception text.
            if (session == null) {
                Header resultHeader = response.getFirstHeader("x-ntes-mailentry-result");
                Header locationHeader = response.getFirstHeader("x-ntes-mailentry-location");
                String result = resultHeader == null ? "" : resultHeader.getValue();
                String location = locationHeader == null ? "" : locationHeader.getValue();
                String desc = "result : " + result + " location : " + location;
                Log.w("MailEntry", "login mail entry failed, " + desc);
                throw new MailException(38, desc, null);
            }

            return session;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves as its real type. The RuntimeException
        // return type only lets callers write throw sneakyThrow(t), so the compiler sees no
        // fall-through.
        throw (T) thrown;
    }
}
