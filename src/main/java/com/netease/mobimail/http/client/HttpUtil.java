/*
 * Sends HTTP requests through Apache HttpClient and maps failures to MailException codes: 4 for
 * I/O or URI errors, 39 for certificate rejection, and 26 for bad status, null response or
 * redirect loop. Every call builds a fresh client from createClient, with fixed timeouts and
 * PinnedSSLSocketFactory serving https. The request method follows 301/302 redirects itself,
 * recursing with a shared set of visited URLs. Callers then pass the response to checkResponse and
 * readBody.
 */
package com.netease.mobimail.http.client;

import android.util.Log;

import com.netease.mobimail.error.MailException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 邮箱客户端的http工具类
 *
 */
public final class HttpUtil {

    /**
     * 发送GET请求
     */
    public static HttpResponse get(String url, Header[] headers) throws MailException {
        HttpResponse response = null;
        try {
            // The URL is parsed into a URI first, so a malformed URL surfaces as
            // URISyntaxException and becomes code 4.
            URI getUri = new URI(url);
            HttpGet get = new HttpGet(getUri);
            get.setHeaders(headers);
            // The client is not kept after the call; the caller reads the entity from the returned
            // response.
            response = createDefaultClient().execute(get);
        } catch (IOException e) {
            throw toHttpException(e);
        } catch (URISyntaxException e) {
            MailException me = new MailException(4, e == null ? "" : e.getMessage(), e);
            throw me;
        }
        return response;
    }

    /**
     * 发送post请求
     */
    public static HttpResponse post(String url, Header[] headers, HttpEntity entity) throws MailException {
        HttpResponse response = null;
        try {
            HttpPost post = new HttpPost(url);
            post.setHeaders(headers);
            post.setEntity(entity);
            DefaultHttpClient client = createDefaultClient();
            response = client.execute(post);
        } catch (IOException e) {
            throw toHttpException(e);
        }

        return response;
    }

    /**
     * 和 post方法类似,但 headers 和 entity 可以为空,并设置自定义的重定向处理
     */
    public static HttpResponse postWithRedirects(String url, Header[] headers, HttpEntity entity) throws MailException {
        HttpResponse response = null;
        try {
            // Unlike post, null headers or entity are skipped rather than passed to the request.
            HttpPost post = new HttpPost(url);

            if (headers != null) {
                post.setHeaders(headers);
            }
            if (entity != null) {
                post.setEntity(entity);
            }
            DefaultHttpClient client = createDefaultClient();
            // The handler is set on this one client only, so post and get keep the client's
            // default redirect handling.
            client.setRedirectHandler(new NoRedirectHandler());
            response = client.execute(post);
        } catch (IOException e) {
            throw toHttpException(e);
        }
        return response;

    }

    /**
     * 转换 io 异常,并根据根异常转换成对应的异常
     */
    private static MailException toHttpException(IOException e) {
        MailException me;
        // Only the immediate cause is examined, so a CertificateException nested two levels deep
        // still maps to code 4.
        if (e.getCause() instanceof CertificateException) {
            Log.w("HttpUtil", "server certificate not trust");
            // Code 39 carries an empty message; the cause is kept for diagnosis.
            me = new MailException(39, "", e);
        } else {
            me = new MailException(4, e == null ? "" : e.getMessage(), e);
        }
        return me;
    }

    private static DefaultHttpClient createDefaultClient() {
        return createClient(false);
    }

    private static DefaultHttpClient createClient(boolean debug) {
        // The connection timeout is 20000 ms (20 s) and the socket read timeout is 60000 ms (60
        // s); both apply to http and https.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        DefaultHttpClient httpClient;
        try {
            // An empty keystore, created by load(null, null), only satisfies the superclass
            // constructor, since sockets come from the factory's own SSLContext.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new PinnedSSLSocketFactory(trustStore, debug);
            // Debug clients use the browser-compatible hostname verifier, and all others the
            // strict one.
            sf.setHostnameVerifier(debug ? SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER :
                    SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            // If any step of the TLS setup throws, the client falls back to HttpClient's default
            // scheme registry, so https then does not go through PinnedSSLSocketFactory.
            httpClient = new DefaultHttpClient(httpParams);
        }
        return httpClient;
    }

    private static DefaultHttpClient createTrustAllClient() {
        return createClient(true);
    }

    /**
     * A null response becomes code 26 with the message "the http response is null"; otherwise the
     * status code must appear in checkCodes.
     */
    public static void checkResponse(HttpResponse response, int[] checkCodes) throws MailException {
        if (response == null) {
            String log = String.format("the http response is null");
            Log.w("HttpUtil", log);
            throw new MailException(26, log, null);
        } else {
            checkStatusCode(checkCodes, response.getStatusLine()
                    .getStatusCode());
        }
    }

    public static void checkStatusCode(int[] valCodes, int httpCode)
            throws MailException {
        boolean found = false;

        // The scan is linear. For example, valCodes {200, 201} with httpCode 204 finds no match
        // and throws code 26 "error http code 204". An empty array rejects every code.
        for (int code : valCodes) {
            if (code == httpCode) {
                found = true;
                break;
            }
        }

        if (!found) {
            String log = String.format("error http code %d", httpCode);
            Log.w("HttpUtil", log);
            throw new MailException(26, log, null);
        }
    }

    /**
     * Reads the whole entity into memory in 1024-byte chunks and decodes it with the platform
     * default charset.
     */
    public static String readBody(HttpResponse httpResponse) throws MailException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            InputStream bodyis = httpResponse.getEntity().getContent();
            while ((len = bodyis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            throw new MailException(4, e == null ? "" : e.getMessage(), e);
        }
        return new String(bos.toByteArray());
    }

    public static HttpResponse request(String url, Header[] headers, String method, String content, boolean enableHttps)
            throws MailException {
        // Each public call starts a fresh visited set, so loop detection covers only one redirect
        // chain.
        return request(url, headers, method, content, enableHttps, new HashSet<String>());
    }

    private static HttpResponse request(String url, Header[] headers, String method, String content,
            boolean enableHttps, Set<String> visited) throws MailException {

        // The URL is recorded before the request, so a chain A→B→A finds A already in the set and
        // throws code 26 "redirect loop".
        visited.add(url);
        // CustomMethodRequest lets any method name carry a body, which is encoded as UTF-8 below.
        HttpEntityEnclosingRequestBase request = new CustomMethodRequest(method);
        HttpResponse response = null;

        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            request.setURI(uri);

            if (headers != null) {
                request.setHeaders(headers);
            }

            if (content != null) {
                request.setEntity(new StringEntity(content, "UTF-8"));
            }

            DefaultHttpClient client;
            // When enableHttps is true, the pinned client with strict hostname checks is used.
            // When false, the debug client is used, whose TLS context has default trust managers
            // and browser-compatible hostname checks.
            if (enableHttps) {
                client = createDefaultClient();
            } else {
                client = createTrustAllClient();
            }
            client.setRedirectHandler(new NoRedirectHandler());

            response = client.execute(request);

            // Only 301 and 302 are followed; other 3xx responses are returned to the caller as is.
            if (response.getStatusLine().getStatusCode() == 301
                    || response.getStatusLine().getStatusCode() == 302) {
                Header locationHeader = response.getFirstHeader("Location");

                // A 301/302 without a Location header is returned unchanged.
                if (locationHeader != null) {
                    url = uri.resolve(locationHeader.getValue()).toString();
                    // The redirect body is drained and this client's connections are shut down
                    // before recursing, because the next hop builds its own client.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    client.getConnectionManager().shutdown();
                    if (visited.contains(url)) {
                        throw new MailException(26, "redirect loop", null);
                    }
                    // The same method, headers and content are resent to the new URL. Depth is
                    // bounded only by how many distinct URLs the chain visits.
                    response = HttpUtil.request(url, headers, method, content, enableHttps, visited);
                }
            }
        } catch (IOException e) {
            throw toHttpException(e);
        } catch (URISyntaxException e) {
            MailException me = new MailException(4, e == null ? "" : e.getMessage(), e);
            throw me;
        }

        return response;

    }

}
