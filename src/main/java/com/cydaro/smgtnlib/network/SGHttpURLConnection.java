/*
 * Adapts java.net.HttpURLConnection to the library's connection interface. The connection object
 * is opened in the constructor. The packet sets request properties through initRequestData, and
 * the method and timeouts are applied; HttpURLConnection accepts these only before it connects.
 * sendOutputData writes the body through SGHttpURLConnectionHelper. recInputData streams the
 * response into the engine's buffer or into the packet's cache file while reporting progress, then
 * stores the session cookie on the packet. disconnect nulls the wrapped connection, so most later
 * calls throw NullPointerException.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;
import android.text.TextUtils;

import com.cydaro.smgtnlib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGHttpURLConnection extends SGHttpBaseConnection {
    private HttpURLConnection mHttpURLConnection;

    public SGHttpURLConnection(URL url) throws IOException {
        mRequestUrl = url;
        // openConnection does not connect yet. A URL that is not HTTP(S) fails the cast with
        // ClassCastException.
        mHttpURLConnection = (HttpURLConnection) mRequestUrl.openConnection();
    }

    @Override
    public void initRequestData(SGHttpBasePacket httpPacket) {
        // The packet must be an SGHttpURLConnectionPacket, or the cast throws ClassCastException;
        // sendOutputData and recInputData cast the same way.
        SGHttpURLConnectionPacket packetURLConnection = (SGHttpURLConnectionPacket) httpPacket;
        packetURLConnection.initRequestProperty(mRequestUrl, this);
    }

    @Override
    public void setConnectTimeout(int timeOut) {
        mHttpURLConnection.setConnectTimeout(timeOut);
    }

    @Override
    public void setReadTimeout(int timeOut) {
        mHttpURLConnection.setReadTimeout(timeOut);
    }

    @Override
    public void setRequestMethod(Method method) throws ProtocolException {
        // POST turns on output and turns off caching. Every other Method value is sent as GET.
        if (Method.POST == method) {
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod(Method.POST.getValue());
        } else {
            mHttpURLConnection.setRequestMethod(Method.GET.getValue());
        }
    }

    @Override
    public Method getMethod(){
        // valueOf matches the method string, such as "GET", against the enum constant names; a
        // string with no matching constant throws IllegalArgumentException.
        return  Method.valueOf(mHttpURLConnection.getRequestMethod());
    }

    @Override
    public List<String> getSession(){
        ArrayList<String> list = new ArrayList<String>();
        // When Set-Cookie is repeated, getHeaderField returns only the last value. For
        // "JSESSIONID=abc; Path=/", the id kept is "JSESSIONID=abc".
        String cookieValue = mHttpURLConnection.getHeaderField("Set-Cookie");
        if (cookieValue != null) {
            // The session id is the part before the first ';', or the whole value if there is none
            int separator = cookieValue.indexOf(";");
            String sessionId = separator >= 0 ? cookieValue.substring(0,
                    separator) : cookieValue;
            list.add(sessionId);
        }
        return list;
    }

    @Override
    public List<String> getCookieValue() {
       // The list holds at most one value, because getHeaderField collapses repeats.
       return getHeaderField("Set-Cookie");
    }

    /**
     * Left empty; the body parameters are written in sendOutputData.
     */
    @Override
    public void initRequestParams(Context context, SGHttpBasePacket httpPacket, HttpEngine engine) throws IOException {

    }

    @Override
    public void sendOutputData(Context context, SGHttpBasePacket httpPacket, HttpEngine engine) throws IOException {
        SGHttpURLConnectionPacket httpPacketURLConnection = (SGHttpURLConnectionPacket) httpPacket;
        SGHttpURLConnectionHelper.writeDataToOutputStream(context, mHttpURLConnection, httpPacketURLConnection, engine);
    }

    @Override
    public String recInputData(Context context, SGHttpBasePacket httpPacket, HttpEngine engine) throws IOException {
        // For a 4xx or 5xx status this throws IOException instead of returning a stream.
        InputStream recInputStream = mHttpURLConnection.getInputStream();
        if (recInputStream == null) {
            throw new IOException("NO RESPONSE DATA");
        }
        InputStream inputStream = transformInputStreamByEncoding(recInputStream, getResponseEncoding(httpPacket));
        // This is -1 when the server sends no length, and it is passed to updateProgress
        // unchanged.
        long sum = mHttpURLConnection.getContentLength();
        byte[] buffer = new byte[7 * 1024];
        int len, hasRec = 0;
        File cacheFile = httpPacket.getCacheFile();
        // The cache file is used only when it exists and FileUtils.createFile succeeds; otherwise
        // the bytes go to the engine's buffer.
        if (cacheFile == null || !FileUtils.createFile(cacheFile.getAbsolutePath())) {
            // Cancellation is checked before each read, so a cancel stops after the current chunk
            // and keeps the bytes already received.
            while (!engine.isCancelled()) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                hasRec += len;
                engine.putByteToBuffer(buffer, 0, len);
                engine.updateProgress(hasRec, sum, true);
            }
        } else {// write the received data into the cache file
            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                while (!engine.isCancelled()) {
                    len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    hasRec += len;
                    fos.write(buffer, 0, len);
                    engine.updateProgress(hasRec, sum, true);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        }
        // The session is stored only when the response has a Set-Cookie header.
        List<String> sessions = getSession();
        if (sessions != null && sessions.size() > 0) {
            ((SGHttpURLConnectionPacket) httpPacket).setSession(sessions.get(0));
        }
        inputStream.close();
        recInputStream.close();
        // Always returns ""; the data is delivered through the engine's buffer or the cache file.
        return "";
    }


    @Override
    public void connect() throws IOException {
        if (mHttpURLConnection != null) {
            mHttpURLConnection.connect();
        }
    }

    @Override
    public void disconnect() {
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
            // Nulling the field makes a second disconnect do nothing.
            mHttpURLConnection = null;
        }
    }

    @Override
    public String getReasonPhrase() throws IOException {
        return mHttpURLConnection.getResponseMessage();
    }

    @Override
    public int getStatusCode() throws IOException {
        return mHttpURLConnection.getResponseCode();
    }

    @Override
    public String getResponseEncoding(SGHttpBasePacket httpPacket) {
        // If there is no Content-Encoding, the charset falls back to utf-8 unless Content-Type
        // holds an '='. Everything after the first '=' is taken whole, so "text/html; charset=GBK"
        // gives "GBK".
        String result = mHttpURLConnection.getContentEncoding();
        if (result == null) {
            result = "utf-8";
            String contentType = mHttpURLConnection.getContentType();
            if (!TextUtils.isEmpty(contentType)) {
                int index = contentType.indexOf("=");
                if (index >= 0 && contentType.length() > index + 1) {
                    result = contentType.substring(index + 1);
                }
            }
        }
        return result;
    }

    public void setAllowUserInteraction(boolean userInteraction) {
        mHttpURLConnection.setAllowUserInteraction(userInteraction);
    }

    public List<String> getHeaderField(String name) {
        ArrayList<String> list = new ArrayList<String>();
        String value = mHttpURLConnection.getHeaderField(name);
        if (value != null) {
            list.add(value);
        }
        return list;
    }

    public void setRequestProperty(String field, String newValue) {
        mHttpURLConnection.setRequestProperty(field, newValue);
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream inputStream;
        try {
            // On an error status, getInputStream throws and the error stream is returned instead;
            // that stream can be null.
            inputStream = mHttpURLConnection.getInputStream();
        } catch (IOException e) {
            inputStream = mHttpURLConnection.getErrorStream();
        }
        return inputStream;
    }

    public InputStream getMessagePayload() throws IOException {
        return null;
    }

    public String getContentType() {
        // Reads the Content-Type set on the request, not the one on the response.
        return mHttpURLConnection.getRequestProperty("Content-Type");
    }

    public Object unwrapRequest() {
        return mHttpURLConnection;
    }

    @Override
    public Object unwrapResponse() {
        return mHttpURLConnection;
    }

    @Override
    public void setHeader(String name, String value) {
        mHttpURLConnection.setRequestProperty(name, value);
    }

    @Override
    public String getHeader(String name) {
        return mHttpURLConnection.getRequestProperty(name);
    }

    /**
     * Only the first value of each request property is kept.
     */
    public Map<String, String> getAllHeaders() {
        Map<String, List<String>> origHeaders = mHttpURLConnection
                .getRequestProperties();
        Map<String, String> headers = new HashMap<String, String>(
                origHeaders.size());
        for (String name : origHeaders.keySet()) {
            List<String> values = origHeaders.get(name);
            if (!values.isEmpty()) {
                headers.put(name, values.get(0));
            }
        }
        return headers;
    }

    public void setRequestUrl(String url) {
        try {
            // A malformed URL is printed and mRequestUrl keeps its old value. The open connection
            // is not reopened for the new URL.
            mRequestUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a chunk does not fit, capacity grows by 4 x chunk length. For example, 8192 + 4 x 7168
     * = 36864. The bytes are decoded with the platform default charset. trim() also strips the
     * unused zero bytes at the end of the array. Null when there is no error body, so the caller
     * falls back to the reason phrase.
     */
    @Override
    public String getErrorMsg() {
        byte[] buffer = new byte[7 * 1024];
        InputStream inputStream = mHttpURLConnection.getErrorStream();
        if (inputStream == null) {
            return null;
        }
        String msg = "";
        try {
            ByteBuffer tmpBuffer = ByteBuffer.allocate(8 * 1024);
            int len;
            ByteBuffer newBuffer;
            while ((len = inputStream.read(buffer)) != -1) {
                if (tmpBuffer.remaining() < len) {
                    newBuffer = ByteBuffer.allocate(tmpBuffer.capacity() + 4 * len);
                    // Only the filled part, up to position, is copied into the larger buffer.
                    newBuffer.put(tmpBuffer.array(), 0, tmpBuffer.position());
                    tmpBuffer = newBuffer;
                }
                tmpBuffer.put(buffer, 0, len);
            }
            inputStream.close();
            msg = new String(tmpBuffer.array());
        } catch (IOException e) {
            // If reading fails part way, msg is still "", so "" is returned instead of the partial
            // text.
            e.printStackTrace();
        }
        return msg.trim();
    }
}
