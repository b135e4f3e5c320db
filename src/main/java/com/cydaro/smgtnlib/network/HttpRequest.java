/*
 * Abstraction over an outgoing HTTP request: URL, headers, method, content type and payload
 * stream, with unwrapRequest exposing the underlying request object.
 */
package com.cydaro.smgtnlib.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface HttpRequest {
    public void setHeader(String name, String value);

    public String getHeader(String name);

    public Object unwrapRequest();


    public void setRequestUrl(String requestUrl);

    public String getRequestUrl();

    public String getContentType();

    public InputStream getMessagePayload() throws IOException;

    public Method getMethod();

    public Map<String, String> getAllHeaders();
}
