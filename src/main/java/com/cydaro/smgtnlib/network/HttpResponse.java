/*
 * Abstraction over a received response: status, reason, body stream and the wrapped native object.
 */
package com.cydaro.smgtnlib.network;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {

    public int getStatusCode() throws IOException;

    public String getReasonPhrase() throws Exception;

    public InputStream getContent() throws IOException;

    public Object unwrapResponse();
}
