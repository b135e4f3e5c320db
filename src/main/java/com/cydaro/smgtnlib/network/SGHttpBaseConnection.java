/*
 * Wraps one HTTP client exchange for a packet. The constructor configures the client and builds a
 * GET or POST message, and initRequestParams may swap in an upload entity. connect then executes
 * the message, and recInputData streams the response body into the engine's buffer or the packet's
 * cache file while reporting progress. Client, message and response are per-instance state, so
 * each instance serves a single request, and disconnect shuts the client's connection manager down
 * at the end.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.HttpHostConnectException;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.AbstractHttpMessage;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.cydaro.smgtnlib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class SGHttpBaseConnection {
	/**
	 * Built by setRequestMethod. Its concrete type, HttpPost or HttpGet, decides how connect
	 * executes it and what getMethod reports.
	 */
	private AbstractHttpMessage mHttpMessage;
	private DefaultHttpClient mDefaultHttpClient;
	private ch.boye.httpclientandroidlib.HttpResponse mHttpResponse;
	private HttpParams mHttpParams;
	/**
	 * Timeout in milliseconds, applied to the client only by the URL constructor.
	 */
	private int REQUEST_TIMEOUT = 1000;
	private int SO_TIMEOUT = 30000;

	private HashMap<String, String> mHeader;
	private HashMap<String, String> mEntity;
	protected URL mRequestUrl;

	/**
	 * Creates a client without the timeout and protocol settings and leaves mHttpParams,
	 * mRequestUrl and mHttpMessage unset. mRequestUrl must be assigned and setRequestMethod called
	 * before setHeader or connect.
	 */
	public SGHttpBaseConnection() {
		mDefaultHttpClient = new DefaultHttpClient();
	}

	public SGHttpBaseConnection(URL url, Method method,
								HashMap<String, String> headerParams,
								HashMap<String, String> entityParams) throws URISyntaxException, ProtocolException {
		HttpParams httpParameters = new BasicHttpParams();

		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Requests Expect: 100-continue, so the server can reject a POST before its body is sent.
		HttpProtocolParams.setUseExpectContinue(httpParameters, true);

		// Connection and socket timeouts in milliseconds
		httpParameters.setParameter("http.connection.timeout", REQUEST_TIMEOUT);
		httpParameters.setParameter("http.socket.timeout", SO_TIMEOUT);

		httpParameters.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
		mDefaultHttpClient = new DefaultHttpClient(httpParameters);
		// Keeps the client's own parameter object, so later calls to setConnectTimeout and
		// setReadTimeout change this client's settings.
		this.mHttpParams = mDefaultHttpClient.getParams();
		mRequestUrl = url;
		this.mHeader = headerParams;
		this.mEntity = entityParams;
		// Must come last, because it reads mRequestUrl and mEntity assigned just above.
		setRequestMethod(method);
	}

	public void setConnectTimeout(int timeOut) {
		HttpConnectionParams.setConnectionTimeout(mHttpParams,timeOut);
	}

	public void setReadTimeout(int timeOut) {
		HttpConnectionParams.setSoTimeout(mHttpParams, timeOut);
	}

	public static InputStream transformInputStreamByEncoding(InputStream inputStream,
													  String encoding) throws IOException {
		InputStream retISS = inputStream;

		// Only gzip, in any letter case, is unwrapped. Any other value, including the utf-8
		// default from getResponseEncoding, returns the stream unchanged.
		if ("gzip".equalsIgnoreCase(encoding)) {
			retISS = new GZIPInputStream(inputStream);
		}

		return retISS;
	}

	/**
	 * Replaces mHttpMessage, so headers set earlier are lost; call setHeader afterwards. Any
	 * method other than POST yields a GET.
	 */
	public void setRequestMethod(Method method) throws URISyntaxException, ProtocolException {
		if (Method.POST == method) {
			HttpPost post = new HttpPost(mRequestUrl.toURI());
			if (mEntity != null) {
				try {
					// Each mEntity entry becomes a UTF-8 text part of a browser-compatible
					// multipart body. If building it throws, the POST is sent without a body.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					Iterator<String> iter = this.mEntity.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = this.mEntity.get(key);
						entity.addPart(
								key,
								new StringBody(value,
										Charset.forName("UTF-8")));
					}
					post.setEntity(entity);
				} catch (Exception e) {
				}
			}
            mHttpMessage = post;
		} else {
			HttpGet get = new HttpGet(mRequestUrl.toURI());

            mHttpMessage = get;
		}


	}

	public void connect() throws HttpHostConnectException, ClientProtocolException, IOException {
        if (mHttpMessage instanceof HttpPost)
            mHttpResponse = mDefaultHttpClient.execute(((HttpPost) mHttpMessage));
        else
            mHttpResponse = mDefaultHttpClient.execute(((HttpGet) mHttpMessage));
	}

	/**
	 * Connects on first use, so calling this alone performs the request. Later calls reuse the
	 * stored response.
	 */
	public int getStatusCode() throws IOException {
		if (mHttpResponse == null)
			connect();

		return mHttpResponse.getStatusLine().getStatusCode();
	}

	public void setHeader(String name, String value) {
        mHttpMessage.setHeader(name, value);
	}

    public void initRequestData(SGHttpBasePacket targetPacket) {
    }

    /**
     * Reads from the outgoing request, not from the response.
     */
    public String getHeader(String name) {
        Header header = mHttpMessage.getFirstHeader(name);
        return header == null ? null : header.getValue();
	}

	public void sendOutputData(Context context, SGHttpBasePacket targetPacket,
							   final HttpEngine engine) throws IOException {
    }

    public Method getMethod() {
        return (mHttpMessage instanceof HttpPost) ?
                Method.POST : Method.GET;
    }

    /**
     * Needs connect or getStatusCode to have run first, and throws when the response has no
     * entity. The body goes to the engine's buffer unless the packet gives a cache file that
     * FileUtils.createFile accepts. The returned string carries no data.
     */
    public String recInputData(Context context, SGHttpBasePacket httpPacket, HttpEngine engine) throws IOException {
        if (mHttpResponse.getEntity() == null)
            throw new IOException("NO RESPONSE DATA");
        InputStream recInputStream = mHttpResponse.getEntity().getContent();
        InputStream inputStream = transformInputStreamByEncoding(recInputStream, getResponseEncoding(httpPacket));

        // Negative when the server sends no length. It is passed to updateProgress as the total.
        long sum = mHttpResponse.getEntity().getContentLength();
        // 1024 * 7 = 7168 bytes are read per pass.
        byte[] temp = new byte[1024 * 7];
        int hasRec = 0;

        int wLen;
        File cacheFile = httpPacket.getCacheFile();
        if (cacheFile == null || !FileUtils.createFile(cacheFile.getAbsolutePath())) {
            // Cancellation is checked before each read, so a cancelled engine keeps only what was
            // already buffered.
            while (!engine.isCancelled() && (wLen = inputStream.read(temp)) != -1) {

                hasRec += wLen;
                engine.putByteToBuffer(temp, 0, wLen);
                engine.updateProgress(hasRec, sum, true);
            }

        } else {
            // A zero or unknown length falls back to a filesize response header. An unparsable
            // header leaves the total at -1, and a missing header keeps the original length.
            if (sum <= 0) {
                Header fs = mHttpResponse.getFirstHeader(
                        "filesize");
                if (fs != null && fs.getValue() != null) {
                    sum = -1;
                    try {
                        sum = Long.parseLong(fs.getValue());
                    } catch (NumberFormatException e) {

                    }
                }
            }
            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                // On cancel the loop ends early, and the file holds only the bytes read so far.
                while (!engine.isCancelled() && (wLen = inputStream.read(temp)) != -1) {
                    hasRec += wLen;
                    fos.write(temp, 0, wLen);
                    engine.updateProgress(hasRec, sum, true);
                }
                fos.flush();
            } finally {
                // Closes the file even when a read or write throws.
                fos.close();
            }
        }
        inputStream.close();
        recInputStream.close();

        return "";
    }

    /**
     * Returns the entity's Content-Encoding, or utf-8 when it is absent. For example, gzip makes
     * recInputData decompress, while an absent header gives utf-8 and the raw stream is read.
     * Needs a response that has an entity.
     */
    public String getResponseEncoding(SGHttpBasePacket targetPacket) {
        String result = "utf-8";
        Header headerResponseEncode = mHttpResponse.getEntity().getContentEncoding();
        if (headerResponseEncode != null) {
            result = headerResponseEncode.getValue();
        }

        return result;
    }


	/**
	 * After shutdown this client can't send further requests.
	 */
	public void disconnect() {
		mDefaultHttpClient.getConnectionManager().shutdown();
	}


	public String getReasonPhrase() throws IOException {
        return null;

	}


	public List<String> getSession() {
		return null;
	}

	public List<String> getCookieValue() {
		return null;
	}


	public InputStream getContent() throws IOException {
		return null;
	}


	public Object unwrapResponse() {
        return null;
	}

	public String getErrorMsg() {
		return null;
	}

	/**
	 * Acts only on a POST for a SGHttpMultipartUploadPacket. A non-null entity from the packet
	 * replaces any multipart body set by setRequestMethod. Upload progress reaches
	 * engine.updateProgress with false, where recInputData passes true. Must run before connect.
	 */
	public void initRequestParams(final Context context, SGHttpBasePacket httpPacket, final HttpEngine engine) throws IOException {

		if (mHttpMessage instanceof HttpPost) {
			if (httpPacket instanceof SGHttpMultipartUploadPacket) {
				final HttpPost post = (HttpPost) mHttpMessage;
				SGHttpMultipartUploadPacket packet = (SGHttpMultipartUploadPacket) httpPacket;
				HttpEntity entity =
						packet.getPostEntity(context, packet.getPostParams(), new ProgressListener() {
							@Override
							public void transferred(long num, long total) {
								engine.updateProgress(num, total, false);
							}
						});
				if (entity != null) {
						post.setEntity(entity);
				}
			}
		}
	}
}
