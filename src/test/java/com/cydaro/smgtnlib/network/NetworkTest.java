/*
 * Exercises the app's HTTP layer against the local server after a teacher login. The tests cover
 * GET with query parameters and the auth token, and POST login as a form, JSON and multipart body.
 * They also cover a multipart upload whose file and thumbnail are fetched back, the raw
 * connection's error message, and request chaining. Packets go through TestServer.send, which
 * reports whether onSuccess came. Result codes are the server's own, so a 205 not-logged-in answer
 * still counts as a successful request.
 */
package com.cydaro.smgtnlib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.network.packet.HttpURLConnectionPostPacket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Before
    public void logIn() throws Exception {
        TestServer.loginTeacher();
    }

    @Test
    public void getWithParametersAndTokenElseNotLoggedIn() {
        HttpParameters params = new HttpParameters();
        params.put("busiId", "1001");
        params.put("userType", "TEACHER");
        SGHttpCommonPacket other = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, params);
        assertTrue(TestServer.send(other));
        assertEquals(200, other.getResultCode());
        assertEquals("Lin Mei", other.getResponseJsonObj().optJSONObject("userEx").optString("busiName"));

        // Clearing the auth makes the next request go without a token. The server answers 205
        // rather than the request failing.
        HttpManager.getInstance().setAuth(null);
        SGHttpCommonPacket anonymous = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null);
        assertTrue(TestServer.send(anonymous));
        assertEquals(205, anonymous.getResultCode());
    }

    @Test
    public void postFieldsArriveAsFormAndAsJson() {
        final HttpParameters fields = new HttpParameters();
        fields.put("userName", "teacher");
        fields.put("password", "14285bca89f1ad3426e0b3ffcfd88b2a"); // md5(md5("123456"))
        HashMap<String, String> form = new HashMap<String, String>();
        // Copies each key's first value into a plain map, the form the five-argument constructor
        // takes for POST fields.
        for (String key : fields.keySet()) {
            form.put(key, fields.getFirst(key));
        }
        HttpManager.getInstance().setAuth(null);
        SGHttpCommonPacket post = new SGHttpCommonPacket("/json/login.json", Method.POST, null, null, form);
        assertTrue(TestServer.send(post));
        assertEquals(200, post.getResultCode());
        assertFalse(post.getResponseJsonObj().optString("token").isEmpty());

        // Only getPostParams is overridden here, so the body goes with the packet's default
        // content type. The next packet changes that to multipart.
        HttpURLConnectionPostPacket json = new HttpURLConnectionPostPacket("/json/login.json") {
            @Override
            public HttpParameters getPostParams() {
                return fields;
            }
        };
        assertTrue(TestServer.send(json));
        assertEquals(200, json.getResultCode());

        HttpURLConnectionPostPacket formData = new HttpURLConnectionPostPacket("/json/login.json") {
            @Override
            public HttpParameters getPostParams() {
                return fields;
            }

            @Override
            public String getRequestContentType() {
                // Multipart form data needs its boundary in the content type for the server to
                // split the body into fields.
                return SGHttpURLConnectionHelper.CONTENTTYPE_FORM_DATA + "; boundary=" + BOUNDARY;
            }
        };
        assertTrue(TestServer.send(formData));
        assertEquals(200, formData.getResultCode());
    }

    @Test
    public void uploadIsServedBackWithThumbnail() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // An all-black 200x160 JPEG, enough because only the bytes and the thumbnail size are
        // checked.
        ImageIO.write(new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        HttpParameters.FileParameter file = new HttpParameters.FileParameter();
        file.name = "1400000000000_zoom.jpg";
        file.path = photo.getPath();
        file.fileType = "image/jpeg";
        // 70 by 70 is the thumbnail size requested. The checks below expect exactly that, so the
        // 200x160 photo is not kept in proportion.
        SGHttpMultipartUploadPacket upload = new SGHttpMultipartUploadPacket(file, 70, 70);
        assertTrue(TestServer.send(upload));
        JSONObject info = upload.getResultJson();

        // path must serve back exactly the uploaded bytes, and omitPath the thumbnail.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(info.getString("path")));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(fetch(info.getString("omitPath"))));
        assertEquals(70, thumbnail.getWidth());
        assertEquals(70, thumbnail.getHeight());
    }

    @Test
    public void noErrorMessageWithoutErrorBody() throws Exception {
        // Opens the raw connection on the packet's full URL, outside the engine and its callbacks.
        SGHttpURLConnection connection = new SGHttpURLConnection(
                new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null).getRequestUrl());
        connection.connect();
        assertEquals(200, connection.getStatusCode());
        // A 200 answer has no error body, so getErrorMsg gives null.
        assertNull(connection.getErrorMsg());
        connection.disconnect();
    }

    @Test
    public void chainStopsAtFirstFailure() {
        SGHttpCommonPacket first = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null);
        SGHttpCommonPacket missing = new SGHttpCommonPacket("/json/none.json", Method.GET, null);
        SGHttpCommonPacket last = new SGHttpCommonPacket("/json/user/getUserEx.json", Method.GET, null);
        first.next(missing).next(last);
        // send is false because the missing path fails. The first request has already succeeded
        // with 200, and the last never ran, so its response stays null.
        assertFalse(TestServer.send(first));
        assertEquals(200, first.getResultCode());
        assertNull(last.getResponseJsonObj());
    }

    private static byte[] fetch(String path) throws Exception {
        // Uses http on the configured host and port with the relative path from the upload reply.
        try (InputStream in = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
