/*
 * Contract a request must meet for RequestExecutor: extra headers, the body entity, the query
 * parameters for the URL, and parsing of the status and body into a ProtocolResponse.
 */
package com.netease.mobimail.compose;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface Request {
    public Header[] getHeaders();

    public HttpEntity getEntity();

    public ProtocolResponse parseResponse(int statusCode, HttpEntity entity);

    public String getParams();
}
