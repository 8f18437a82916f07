/*
 * Turns an HTTP response into a DavResult according to the request method. PROPFIND and REPORT
 * bodies are parsed as multistatus XML into a MultiResponse, while OPTIONS, DELETE and PUT keep
 * only the response headers in a HeaderHolder. Any other method gives null. An IOException is
 * rethrown as a MailException with code 4, and an XML parse error as one with code 16.
 */
package com.netease.mobimail.carddav;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.http.client.HttpUtil;

import java.io.IOException;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlException;
import com.simple.xml.tree.XmlParser;

import org.apache.http.HttpResponse;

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
        // Only 207 Multi-Status is accepted before the body is parsed.
        HttpUtil.checkResponse(this.httpResponse, new int[] { 207 });
        XmlParser parser = new XmlParser();
        try {
            XmlDocument xmlDocument = parser.parse(httpResponse.getEntity().getContent());
            MultiResponse multi = new MultiResponse();
            multi.parseResponse(xmlDocument.getRoot());
            return multi;
        } catch (XmlException e) {
            e.printStackTrace();
            throw new MailException(16, e.getMessage(), e);
        }
    }

    private HeaderHolder parseOptions() throws MailException {
        // OPTIONS accepts only 200; PUT and DELETE also accept 201 Created and 204 No Content.
        if ("OPTIONS".equalsIgnoreCase(this.method))
            HttpUtil.checkResponse(this.httpResponse, new int[] { 200 });
        else {
            HttpUtil.checkResponse(this.httpResponse, new int[] { 200, 201, 204 });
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
