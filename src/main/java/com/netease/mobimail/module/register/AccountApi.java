/*
 * Sends registration requests as URL-encoded form posts to the service base plus an endpoint name,
 * and parses each reply as JSON. Most endpoints go through call, which runs post in an
 * AsyncPayloadWork and turns the reply's code and message into an ApiResult; checkVerifyCode and
 * refreshVerifyCode build their own payloads instead. refreshVerifyCode is the only writer of the
 * static session id, which the SMS, picture-check and registration calls read, so init has to
 * succeed before them.
 */
package com.netease.mobimail.module.register;

import android.util.Base64;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;
import com.netease.mobimail.net.task.ApiResult;
import com.netease.mobimail.net.task.AsyncPayloadWork;
import com.netease.mobimail.net.task.CancellableAsyncWork;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The registration service of the native registration steps (fragment/Register*Fragment), on the
 * origin of RegisterActivity's page. Each call posts a form in the background and answers on the
 * main thread: the service replies {"code": n, "message": ...}, 0 = done, handed on as an ApiResult;
 * a failed connection is error 4. init opens a session (with a picture code) that later calls
 * belong to, as the page's cookie would.
 */
public final class AccountApi {
    private static final String SERVICE = "http://ssl.mail.example/register/wizard/";

    /**
     * Null until a picture code arrives; while null, post drops any "id" field that uses it, so
     * those requests carry no session.
     */
    private static String session;

    public static CancellableAsyncWork checkMobileAsync(String mobile, AsyncPayloadWork.Callback callback) {
        return call(callback, "check-mobile", "mobile", mobile);
    }

    public static CancellableAsyncWork initAsync(AsyncPayloadWork.Callback callback) {
        return init(callback);
    }

    /**
     * With no RegisterData the "id" field is null and left out of the form, which asks the service
     * for a new session.
     */
    public static CancellableAsyncWork init(AsyncPayloadWork.Callback callback) {
        return refreshVerifyCode(null, false, callback);
    }

    public static CancellableAsyncWork checkUsernameAsync(String name, String domain, AsyncPayloadWork.Callback callback) {
        return call(callback, "check-name", "name", name, "domain", domain);
    }

    public static CancellableAsyncWork register(String email, String password, String confirm, String code,
            RegisterData data, AsyncPayloadWork.Callback callback) {
        // A RegisterData passed in picks the session; otherwise the one from the last picture
        // refresh is used.
        return call(callback, "create", "email", email, "password", password, "confirm", confirm, "code", code,
                "id", data != null ? data.id : session);
    }

    public static CancellableAsyncWork registerMobile(String mobile, String password, String smsCode, boolean reactive,
            AsyncPayloadWork.Callback callback) {
        return call(callback, "create-mobile", "mobile", mobile, "password", password, "code", smsCode,
                "reactive", String.valueOf(reactive));
    }

    public static CancellableAsyncWork requestVerifyCode(String mobile, String pictureCode, AsyncPayloadWork.Callback callback) {
        return call(callback, "sms", "mobile", mobile, "code", pictureCode, "id", session);
    }

    /** Payload: the service's status, "200" when the picture code is right (the SMS code is then sent). */
    public static CancellableAsyncWork checkVerifyCode(final String mobile, final String pictureCode,
            AsyncPayloadWork.Callback callback) {
        return new AsyncPayloadWork(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The status string is the whole payload; the reply's code is not read here.
                return post("check-picture", "mobile", mobile, "code", pictureCode, "id", session).optString("status");
            }
        }, callback).start();
    }

    /** A new picture code in the session of data (a new session when null); payload: the RegisterData. */
    public static CancellableAsyncWork refreshVerifyCode(final RegisterData data, boolean fromMobile,
            AsyncPayloadWork.Callback callback) {
        return new AsyncPayloadWork(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                JSONObject reply = post("picture", "id", data != null ? data.id : null);
                // A nonzero service code fails the work with that code and the service's message.
                if (reply.optInt("code") != 0) {
                    throw new MailException(reply.optInt("code"), reply.optString("message"), null);
                }
                // A reply without a picture fails with error 55, and picture text that is not
                // valid Base64 fails with error 51.
                if (reply.optString("image").length() == 0) {
                    throw new MailException(55);
                }
                byte[] image;
                try {
                    image = Base64.decode(reply.getString("image"), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    throw new MailException(51);
                }
                // The file name is fixed, so each refresh overwrites the previous picture.
                File file = new File(MailUtils.getAppContext().getCacheDir(), "register_picture.png");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(image);
                } finally {
                    out.close();
                }
                // The session id changes only after the picture has been written, so a failed
                // refresh keeps the earlier session.
                session = reply.getString("id");
                return new RegisterData(session, file.getPath());
            }
        }, callback).start();
    }

    private static CancellableAsyncWork call(AsyncPayloadWork.Callback callback, final String name, final String... fields) {
        return new AsyncPayloadWork(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                JSONObject reply = post(name, fields);
                // Any code is handed on as it came; callers tell success from failure by the code
                // being 0.
                return new ApiResult(reply.optInt("code"), reply.optString("message"));
            }
        }, callback).start();
    }

    private static JSONObject post(String name, String... fields) throws Exception {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // fields alternate name and value and must come in pairs; an odd count runs past the end
        // of the array. For example, "name", "alice", "domain", null posts only name=alice.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
        }
        HttpResponse response = HttpUtil.post(SERVICE + name, new Header[0], new UrlEncodedFormEntity(form, "UTF-8"));
        // 200 is the only status passed to checkResponse as accepted.
        HttpUtil.checkResponse(response, new int[] {200});
        return new JSONObject(HttpUtil.readBody(response));
    }
}
