/*
 * Lazily created singleton that holds the auth token plus one serial and one concurrent
 * HttpEngineManager. The concurrent one is sized by MAX_CONCURRENTHTTP_TASK, and all callers share
 * both queues.
 */
package com.cydaro.smgtnlib.network;

public class HttpManager {
    public String mToken;
    public static final int MAX_CONCURRENTHTTP_TASK = 10;
    private static HttpManager _instance;
    private HttpEngineManager mHttpConcurrentEngineManager = HttpEngineManager
            .getConcurrentHttpEngineManager(MAX_CONCURRENTHTTP_TASK);

    public void setAuth(String auth) {
        this.mToken = auth;
    }

    public String getAuth() {
        // An empty token is treated like a missing one and returns null, so getRequestUrl adds no
        // token parameter.
        return mToken != null && !mToken.equals("") ? mToken : null;
    }

    private HttpManager() {
    }

    public static HttpManager getInstance() {

        if (_instance == null) {
            _instance = new HttpManager();

        }

        return _instance;

    }

    private HttpEngineManager mHttpSerialEngineManager = HttpEngineManager
            .getSerialHttpEngineManager();

    public HttpEngineManager getSerialEngineManager() {
        return mHttpSerialEngineManager;
    }

    public HttpEngineManager getConcurrentEngineManager() {
        return mHttpConcurrentEngineManager;
    }
}
