/*
 * Gives tests one shared server and the app's own login and request machinery. start lazily
 * creates the server and binds it to the configured host and port; login and send call it first.
 * send hands a packet to the concurrent engine and waits for its callback through waitFor. waitFor
 * idles the main looper while the requests run on pool threads, and every test polls with it.
 * login must come before tests that need a token, and it also clears the database cache.
 */
package com.cydaro.smgtnlib.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydaro.smgtnlib.UI.Boot.Launcher;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.SGDbBuilder;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.User;
import com.cydaro.smgtnlib.util.Encode;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Test helper: the stand-in school server, started once on 127.0.0.1 and the port of
 * smgtn.port, and the app's requests run against it through its own packets and engine.
 */
public final class TestServer {
    /**
     * Static per class loader, so each Robolectric sandbox gets its own copy, which is why start
     * may find the port already bound.
     */
    private static SchoolServer server;

    private TestServer() {
    }

    /** Starts the server once; its state is what tests may read or change directly. */
    public static synchronized SchoolServer start() {
        // synchronized keeps two threads of one sandbox from creating two servers.
        if (server == null) {
            server = new SchoolServer();
            try {
                server.start(SmGtnConfiguration.HOST, SmGtnConfiguration.PORT);
            } catch (BindException e) {
                // Started already by another Robolectric sandbox of this JVM.
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Logs in through the app's login request and keeps the result as the app does: the token
     * for the requests, the account in UserPrefs and the user in SmGtnClientApplication.
     */
    public static String login(String userName, String password) throws Exception {
        Launcher.device();
        start();
        // The login request must go without any earlier token.
        HttpManager.getInstance().setAuth(null);
        HttpParameters parameters = new HttpParameters();
        parameters.put("userName", userName);
        parameters.put("password", Encode.toMD5(Encode.toMD5(password)));
        SGHttpCommonPacket packet = new SGHttpCommonPacket("/json/login.json", Method.GET, parameters);
        // Fails both when the request itself fails and when the server answers with any code other
        // than 200.
        if (!send(packet) || packet.getResultCode() != 200) {
            throw new AssertionError("login failed: " + packet.getResultCode());
        }
        String token = packet.getResponseJsonObj().optString("token");
        // optJSONObject gives null if the reply has no user, and toString would then throw.
        String user = packet.getResponseJsonObj().optJSONObject("user").toString();
        HttpManager.getInstance().setAuth(token);
        SmGtnClientApplication.setUser(User.fromJson(user));
        UserPrefs.getInstance().setUserName(userName);
        UserPrefs.getInstance().setToken(token);
        UserPrefs.getInstance().saveUser(user);
        // The database helper is static and outlives each test's application: start from an empty cache.
        SGDbBuilder.clearAllTable();
        return token;
    }

    public static String loginTeacher() throws Exception {
        return login("teacher", "123456");
    }

    /** Runs a packet (and its chain) through the app's engine; true when onSuccess came. */
    public static boolean send(SGHttpBasePacket packet) {
        start();
        // outcome[0] marks that a callback came and outcome[1] that it was onSuccess. The array
        // lets the anonymous callback set them.
        final boolean[] outcome = new boolean[2];
        ((ConcurrentHttpEngineManager) HttpManager.getInstance().getConcurrentEngineManager())
                .putHttpEngine(packet, RuntimeEnvironment.getApplication(), new HttpCallback<SGHttpBasePacket>() {
                    @Override
                    public void onSuccess(int id, SGHttpBasePacket p) {
                        outcome[0] = true;
                        outcome[1] = true;
                    }

                    @Override
                    public void onFail(int id, SGHttpBasePacket p, SGHttpException e) {
                        outcome[0] = true;
                    }
                });
        // Either callback ends the wait, so a failure returns false. A request that never calls
        // back times out after 20 seconds.
        waitFor(() -> outcome[0]);
        return outcome[1];
    }

    /** Idles the main looper until the condition holds (requests run on pool threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is checked only between polls, so a wait may run slightly over.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Running queued main-looper tasks is what delivers results posted from the pool
            // threads. The 10 ms sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
