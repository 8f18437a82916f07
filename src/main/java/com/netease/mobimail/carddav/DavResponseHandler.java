package com.netease.mobimail.carddav;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;

public class DavResponseHandler {
    private HttpResponse httpResponse;
    private String method;

    public DavResponseHandler(HttpResponse httpResponse, String method) {
        this.httpResponse = httpResponse;
        this.method = method;
    }

    public DavResult execute() throws MailException {
        try {
            if (isPropfindOrReport(method)) {
                return parseMultiStatus();
            }
            if (isOptionsDeleteOrPut(method)) {
                return parseOptions();
            }
            return null;
        } catch (IOException e) {
            throw new MailException(4, e.getMessage(), e);
        }
    }

    private MultiResponse parseMultiStatus() throws IOException, MailException {
        HttpUtil.checkResponse(this.httpResponse, new int[] { 207 });
        com.a.a.a.f parser = new com.a.a.a.f();
        try {
            com.a.a.a.b xmlDocument = parser.a(httpResponse.getEntity().getContent());
            MultiResponse multi = new MultiResponse();
            multi.parseResponse(xmlDocument.b());
            return multi;
        } catch (SAXException e) {
            e.printStackTrace();
            throw new MailException(15, e.getMessage(), e);
        } catch (com.a.a.a.a e) {
            e.printStackTrace();
            throw new MailException(16, e.getMessage(), e);
        }
    }

    private HeaderHolder parseOptions() throws MailException {
        if ("OPTIONS".equalsIgnoreCase(this.method))
            HttpUtil.checkResponse(this.httpResponse, new int[] { 200 });
        else {
            HttpUtil.checkResponse(this.httpResponse, new int[] { 201, 204 });
        }

        HeaderHolder headerHolder = new HeaderHolder();
        headerHolder.setHeaders(this.httpResponse.getAllHeaders());
        return headerHolder;
    }

    private boolean isPropfindOrReport(String method) {
        return ("PROPFIND".equalsIgnoreCase(method))
                || ("REPORT".equalsIgnoreCase(method));
    }

    private boolean isOptionsDeleteOrPut(String method) {
        return ("OPTIONS".equalsIgnoreCase(method))
                || ("DELETE".equalsIgnoreCase(method))
                || ("PUT".equalsIgnoreCase(method));
    }
}
