/*
 * Writes a packet's POST body to an HttpURLConnection, choosing the format from the start of the
 * packet's request content type: multipart form data, URL-encoded form, JSON, or no body for any
 * other type. Each writer gets the final post parameters from the packet, sets Content-Length,
 * writes and closes the output stream, and reports the bytes sent to the engine's progress.
 * Nothing is written when the final parameters are null.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * @Description http链接工具类
 */
public class SGHttpURLConnectionHelper {
    public static final String CONTENTTYPE_PLAIN = "text/plain";
    public static final String CONTENTTYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String CONTENTTYPE_FORM_DATA = "multipart/form-data";
    public static final String CONTENTTYPE_JSON = "application/json";

    /**
     * The JSON body is encoded with the packet's request encoding, and progress is reported once,
     * as complete.
     */
    public static void DoFormJson(Context context, HttpURLConnection httpURLConnection, SGHttpURLConnectionPacket httpPacket, HttpEngine engine) throws IOException {
        HttpParameters comParameters = httpPacket.getFinalPostParams(context, httpPacket.getPostParams());
        if (comParameters != null) {
            byte[] comData = comParameters.toAsJsonBytes(httpPacket.getRequestEncoding());
            if (comData != null) {
                // Content-Length must be set before getOutputStream, because HttpURLConnection
                // rejects request property changes once it has connected.
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(comData.length));
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(comData);
                outputStream.flush();
                outputStream.close();
                engine.updateProgress(comData.length, comData.length, false);
            }
        }
    }

    public static void DoFormUrlencoded(Context context, HttpURLConnection httpURLConnection, SGHttpURLConnectionPacket httpPacket, HttpEngine engine) throws IOException {
        HttpParameters comParameters = httpPacket.getFinalPostParams(context, httpPacket.getPostParams());
        if (comParameters != null) {
            // Unlike the JSON writer, this uses toBytes with no encoding argument.
            byte[] comData = comParameters.toBytes();
            if (comData != null) {
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(comData.length));
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(comData);
                outputStream.flush();
                outputStream.close();
                engine.updateProgress(comData.length, comData.length, false);
            }
        }
    }

    /*****
     * Writes the post parameters and the files as a multipart/form-data body.
     */
    public static void DoFormData(Context context, HttpURLConnection httpURLConnection, SGHttpURLConnectionPacket httpPacket, HttpEngine engine) throws IOException {
        HttpParameters comParameters = httpPacket.getFinalPostParams(context, httpPacket.getPostParams());
        // sum is the exact body length. It is computed before writing so that Content-Length
        // matches the bytes sent.
        long sum, comDataLen = 0, comfileLen = 0;
        long hasSend;
        if (comParameters != null) {
            StringBuffer params = new StringBuffer();
            final String end = "\r\n";
            // The part delimiter line. The boundary parameter in the request's Content-Type header
            // must agree with it, or the server cannot split the parts.
            final String boundaryString = "--------------------------7dc2fd5c0894" + end;
            // The closing boundary line ends the body after the last part.
            final String closeString = "--------------------------7dc2fd5c0894--" + end;

            // Each key becomes one text part, and only its first value is sent.
            for (String key : comParameters.keySet()) {
                params.append(boundaryString);
                params.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                params.append(comParameters.getFirst(key));
                params.append(end);
            }

            byte[] comData = null;
            if (params.length() > 0) {
                // The text parts are always encoded as UTF-8, whatever the packet's request
                // encoding is.
                comData = params.toString().getBytes("utf-8");
                comDataLen = comData.length;
            }

            Hashtable<String, HttpParameters.FileParameter> fileHashtable = comParameters.getFiles();
            Hashtable<String, String> stringTempHashtable = new Hashtable<String, String>();
            Hashtable<String, File> fileTempHashtable = new Hashtable<String, File>();
            File file;
            long fileDataLen;
            if (fileHashtable != null) {
                HttpParameters.FileParameter fileParameter;
                StringBuilder sb = new StringBuilder();
                for (String key : fileHashtable.keySet()) {
                    fileParameter = fileHashtable.get(key);
                    file = new File(fileParameter.path);
                    sb.delete(0, sb.length());
                    sb.append(boundaryString);
                    // The form field name comes from fileParameter.key, while the table key is
                    // used only to pair the cached header with its File.
                    sb.append("Content-Disposition: form-data;name=\"" + fileParameter.key + "\";filename=\"" + fileParameter.name + "\"" + end);
                    sb.append("Content-Type:" + fileParameter.fileType + end + end);
                    // Each file part is its header bytes, plus the file length, plus 2 bytes for
                    // the trailing CRLF; a 120-byte header and a 1000-byte file add 1122.
                    fileDataLen = sb.toString().getBytes("utf-8").length;
                    fileDataLen += file.length();
                    fileDataLen += end.getBytes("utf-8").length;
                    comfileLen += fileDataLen;
                    stringTempHashtable.put(key, sb.toString());
                    fileTempHashtable.put(key, file);
                }
            }
            // For example, 300 bytes of text parts and that single 1122-byte file part give 1422
            // plus the closing line's length.
            sum = comDataLen + comfileLen + closeString.getBytes("utf-8").length;
            hasSend = 0;
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(sum));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            if (comDataLen > 0) {
                hasSend += comDataLen;
                outputStream.write(comData);
                engine.updateProgress(hasSend, sum, false);
            }
            // comfileLen is 0 when the file table is null, so this loop never iterates a null
            // table.
            if (comfileLen > 0) {
                FileInputStream in;
                byte[] tempBytes;
                byte[] bufferOut = new byte[1024];
                String tempString;
                int bytes = 0;
                // The loop walks the same keys as the measuring pass, using the cached header
                // strings and File objects so the bytes written match sum.
                for (String key : fileHashtable.keySet()) {
                    tempString = stringTempHashtable.get(key);
                    tempBytes = tempString.getBytes("utf-8");
                    outputStream.write(tempBytes);
                    hasSend += tempBytes.length;
                    engine.updateProgress(hasSend, sum, false);
                    in = new FileInputStream(fileTempHashtable.get(key));
                    try {
                        while (true) {
                            bytes = in.read(bufferOut);
                            if (bytes != -1) {
                                outputStream.write(bufferOut, 0, bytes);
                                hasSend += bytes;
                                engine.updateProgress(hasSend, sum, false);
                            } else {
                                // The CRLF after the file content ends the part before the next
                                // boundary or the closing line.
                                outputStream.write(end.getBytes("utf-8"));
                                hasSend += end.getBytes("utf-8").length;
                                engine.updateProgress(hasSend, sum, false);
                                break;
                            }
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            // The closing line is written even when there are no text parts and no file parts.
            outputStream.write(closeString.getBytes("utf-8"));
            hasSend += closeString.getBytes("utf-8").length;
            engine.updateProgress(hasSend, sum, false);
            outputStream.flush();
            outputStream.close();
        }
    }

    /**
     * Left empty, so content types that match no other branch send no body.
     */
    public static void DoPlain(Context context, HttpURLConnection httpURLConnection, SGHttpURLConnectionPacket httpPacket, HttpEngine engine) throws IOException {

    }

    public static void writeDataToOutputStream(Context context, HttpURLConnection httpURLConnection, SGHttpURLConnectionPacket httpPacket, HttpEngine engine) throws IOException {
        // startsWith lets types with parameters match, such as "multipart/form-data;
        // boundary=...". getRequestContentType must not return null, or this throws
        // NullPointerException.
        if (httpPacket.getRequestContentType().startsWith(CONTENTTYPE_FORM_DATA)) {
            DoFormData(context, httpURLConnection, httpPacket, engine);
        } else if (httpPacket.getRequestContentType().startsWith(CONTENTTYPE_FORM_URLENCODED)) {
            DoFormUrlencoded(context, httpURLConnection, httpPacket, engine);
        } else if (httpPacket.getRequestContentType().startsWith(CONTENTTYPE_JSON)) {
            DoFormJson(context, httpURLConnection, httpPacket, engine);
        } else {
            DoPlain(context, httpURLConnection, httpPacket, engine);
        }
    }
}
