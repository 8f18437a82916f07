/*
 * Sends one Request over the logged-in session and keeps the parsed ProtocolResponse. execute
 * builds the URL from the session host and sid plus the request's parameters, puts the session
 * cookie ahead of the request's headers, posts the entity and lets the request parse the reply.
 * getResponse returns null until execute completes.
 */
package com.netease.mobimail.compose;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;

public class RequestExecutor {

    private Request request = null;
    private LoginSession session = null;
    private ProtocolResponse response = null;

    public RequestExecutor(Request request, LoginSession session) {
        this.request = request;
        this.session = session;
    }

    public void execute() {
        try {
            String url = String.format("http://%s/js5/s?%s&sid=%s", session.getHost(), request.getParams(), session.getSid());
            Header[] headers = {new BasicHeader("Cookie", session.getCookie())};
            Header[] requestHeaders = request.getHeaders();
            // The cookie header always comes first. For example, two request headers give an array
            // of three, and null request headers leave just the cookie.
            Header[] newHeaders = new Header[headers.length + (requestHeaders == null ? 0 : requestHeaders.length)];
            System.arraycopy(headers, 0, newHeaders, 0, headers.length);
            if (requestHeaders != null) {
                System.arraycopy(requestHeaders, 0, newHeaders, headers.length, requestHeaders.length);
            }
            HttpResponse httpResponse = HttpUtil.post(url, newHeaders, request.getEntity());

            StatusLine statusLine = httpResponse.getStatusLine();
            HttpEntity entity = httpResponse.getEntity();
            response = request.parseResponse(statusLine.getStatusCode(), entity);
        } catch (Exception e) {
            // MailExceptions pass through unchanged. Any other exception, including a
            // NullPointerException from a null session, is wrapped in a MailException with its
            // message and cause.
            if (e instanceof MailException) {
                throw sneakyThrow(e);
            }
            throw sneakyThrow(new MailException(1, e.getMessage(), e));
        }
    }

    public ProtocolResponse getResponse() {
        return response;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
