/*
 * Base for request descriptions. Subclasses supply path, parameters, timeouts, method and response
 * handling, and the base builds the request URL on the configured host and port, adding the shared
 * auth token. responseParse turns a response buffer into JSON and records its resultCode and
 * resultMsg. Packets can be chained into a doubly linked list through next, each with a continue
 * flag, and walked to head or tail. HttpResponseResult maps numeric codes to constants, English
 * text and string resources.
 */
package com.cydaro.smgtnlib.network;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SGHttpBasePacket {

	/**
	 * Taken from SmGtnConfiguration. Subclasses can override getHost and getPort to change the
	 * target.
	 */
	private String mHost = SmGtnConfiguration.HOST;

	/**
	 * Filled by responseParse from the response JSON.
	 */
	protected int resultCode;
	protected String resultMsg;
	/**
	 * Set on the appended packet by next. It stays false unless next(packet, true) was used.
	 */
	private boolean bIsContinueIfFail = false;
	public Object iRet;
	private SGHttpBasePacket mNextBasePacket;
	private SGHttpBasePacket mPreBasePacket;
	private int mPort = SmGtnConfiguration.PORT;

	public SGHttpBasePacket() {
	}

	public boolean getUseHttps() {
		return false;
	}

	public abstract int getConnectTimeout();

	public abstract int getReadTimeOut();

	public abstract HttpParameters getUrlParams();

	public abstract HashMap<String, String> getEntityParams();

	public abstract HashMap<String, String> getHeaderParams();

	/**
	 * Decodes bytes 0 to limit of the backing array and ignores position, so the buffer must be
	 * array-backed with data starting at index 0. A missing resultCode or resultMsg gets the
	 * org.json opt defaults.
	 */
	public final JSONObject responseParse(ByteBuffer buffer, String charset) throws UnsupportedEncodingException, JSONException {

		String result = new String(buffer.array(), 0, buffer.limit(), charset);
		JSONObject json = new JSONObject(result);
		SGAppLog.d(this.getClass().getSimpleName() + " " + "Response", json.toString());
		this.resultCode = json.optInt("resultCode");
		this.resultMsg = json.optString("resultMsg");
		return json;
	}

    /**
     * Null by default, which makes SGHttpBaseConnection.recInputData keep the body in the engine's
     * buffer. Return a file to stream the body to disk instead.
     */
    public File getCacheFile() {
        return null;
    }

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public abstract String getBranches();

	public URL getRequestUrl() throws MalformedURLException {
		String strParams = "";
		StringBuffer sb = new StringBuffer();
		HttpParameters parameters = getUrlParams();
		String auth = HttpManager.getInstance().getAuth();
		// A non-empty token is always added under the key token. It is put into the map
		// getUrlParams returned, or into a new map if that was null.
		if (auth != null) {
			if (parameters == null)
				parameters = new HttpParameters();
			parameters.put("token", auth);
		}
		//拼接参数
		if (parameters != null) {
			Iterator<String> iter = parameters.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				sb.append(parameters.getAsQueryString(key));
				if (iter.hasNext())
					sb.append("&");

			}
			strParams = sb.toString();
		}

		// Only spaces are escaped here, as %20. Other characters pass through as getAsQueryString
		// returned them.
		strParams = strParams.replaceAll(" ", "%20");

		String file = "";
		if (0 < strParams.length()) {
			file = String.format("%s?%s", getBranches(), strParams);
		} else {
			file = String.format("%s", getBranches());
		}

		// The scheme follows getUseHttps, which is false unless overridden.
		return new URL(getUseHttps() ? "https" : "http",
				getHost(), getPort(), file);
	}

	protected String getHost() {
		return mHost;
	}

	protected int getPort() {
		return mPort;
	}

	public abstract void httpResponse(ByteBuffer structBuffer,
									  String charset, SGHttpBaseConnection connection, Object ref);

	public abstract Method getMethod();

	/**
	 * Links this to packet and returns packet, so a.next(b).next(c, true) builds a, b, c. The flag
	 * is stored on the appended packet, and getContinueLink reads it from there.
	 */
	public SGHttpBasePacket next(SGHttpBasePacket packet, boolean continueIfFail) {
		this.mNextBasePacket = packet;
		packet.setPreBasePacket(this);
		packet.setContinueLink(continueIfFail);
		return packet;
	}

	/**
	 * Same as next(packet, false).
	 */
	public SGHttpBasePacket next(SGHttpBasePacket packet) {
		this.mNextBasePacket = packet;
		packet.setPreBasePacket(this);
		packet.setContinueLink(false);
		return packet;
	}

	private void setContinueLink(boolean continueIfFail) {
		this.bIsContinueIfFail = continueIfFail;
	}

	public void onSuccessPrePacket(SGHttpBasePacket preBasePacket) {
	}

	public void onFailPrePacket(SGHttpBasePacket preBasePacket, SGHttpException exception) {
	}

	protected void setNextBasePacket(SGHttpBasePacket nextBasePacket) {
		this.mNextBasePacket = nextBasePacket;
	}

	protected void setPreBasePacket(SGHttpBasePacket preBasePacket) {
		this.mPreBasePacket = preBasePacket;
	}

	/**
	 * Follows previous links until none is left. getTailPacket does the same along next links.
	 */
	public SGHttpBasePacket getHeadPacket() {
		SGHttpBasePacket tempPacket = this;
		while (tempPacket.getPreBasePacket() != null) {
			tempPacket = tempPacket.getPreBasePacket();
		}
		return tempPacket;
	}

	public SGHttpBasePacket getTailPacket() {
		SGHttpBasePacket tempPacket = this;
		while (tempPacket.getNextBasePacket() != null) {
			tempPacket = tempPacket.getNextBasePacket();
		}
		return tempPacket;
	}

	public boolean getContinueLink() {
		return this.bIsContinueIfFail;
	}

	public SGHttpBasePacket getNextBasePacket() {
		return mNextBasePacket;
	}

	public SGHttpBasePacket getPreBasePacket() {
		return this.mPreBasePacket;
	}

	public String getRequestEncoding() {
		return "utf-8";
	}

	/**
	 * Clears every next pointer from the head onward but keeps the previous pointers. Afterwards
	 * getHeadPacket still finds the old head, while getTailPacket returns the packet itself.
	 */
	public void clearLink() {
		SGHttpBasePacket packet = this;
		while (packet.getPreBasePacket() != null) {
			packet = packet.getPreBasePacket();
		}

		while (packet != null) {
			SGHttpBasePacket nextPacket = packet.getNextBasePacket();
			packet.setNextBasePacket(null);
			packet = nextPacket;
		}
	}

	public void httpCancel() {
	}

	/**
	 * Only 200 and 206 count as success.
	 */
	public boolean isSuccessRequestCode(int responseCode) {
		return responseCode == HttpURLConnection.HTTP_OK ||
				responseCode == HttpURLConnection.HTTP_PARTIAL;
	}

	public abstract boolean isReadRequestBody(int responseCode);

	public abstract SGHttpException getException(String exceptionMsg, int resultCode);

	/**
	 * Named numeric codes. The same value drives getStatusCode, toString and valueOf(int).
	 */
	public enum HttpResponseResult {

		SUCCESS(200),
		FAIL(201),
		NAME_OR_PASSWORD_INVALID(202),
		SESSION_TIMOUT(203),
		INVALID_PARA(204),
		NOT_LOGIN(205),
		INVALID_VERIFCODE(526),
		INTERNAL_SVR_ERR(500),
		NOT_IMPL(501),
		SERVICE_UNAVAILABLE(503),
		BAD_REQ(400),
		UNAUTHORIZED(401),
		FORBIDDEN(403),
		UNKNOWN(-1);

		private int value = 0;

		HttpResponseResult(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps a code to a string resource id, not to an HTTP status. Unlisted codes, including
		 * UNKNOWN's -1, give httpresponse_unknown.
		 */
		public static int getStatusCode(int value) {
			int statusCode = 0;
			switch (value) {
				case 200:
					statusCode = R.string.httpresponse_success;
					break;
				case 201:
					statusCode = R.string.httpresponse_failed;
					break;
				case 202:
					statusCode = R.string.accountorpwd_error;
					break;
				case 203:
					statusCode = R.string.httpresponse_sessiontimeout;
					break;
				case 204:
					statusCode = R.string.httpresponse_invalidparameters;
					break;
				case 205:
					statusCode = R.string.httpresponse_notlogin;
					break;
				case 400:
					statusCode = R.string.httpresponse_badrequest;
					break;
				case 401:
					statusCode = R.string.httpresponse_unauth;
					break;
				case 403:
					statusCode = R.string.httpresponse_forbidden;
					break;
				case 526:
					statusCode = R.string.httpresponse_verifcodeinvalid;
					break;
				case 500:
					statusCode = R.string.httpresponse_inServerErr;
					break;
				case 503:
					statusCode = R.string.httpresponse_outofservice;
					break;
				case 501:
					statusCode = R.string.httpresponse_notimpl;
					break;
				default:
					statusCode = R.string.httpresponse_unknown;
					break;
			}
			return statusCode;

		}

		/**
		 * Returns English text rather than the constant name; use name() to get the name.
		 */
		@Override
		public String toString() {
			String strResult = "";

			switch (value) {
				case 200:
					strResult = "Success";
					break;
				case 201:
					strResult = "Fail";
					break;
				case 202:
					strResult = "Invalid user name or password";
					break;
				case 203:
					strResult = "Session timeout, need login again";
					break;
				case 204:
					strResult = "Invalid parameter";
					break;
				case 205:
					strResult = "Not login";
					break;
				case 400:
					strResult = "Bad request";
					break;
				case 401:
					strResult = "Unauthorized";
					break;
				case 403:
					strResult = "Forbidden";
					break;
				case 526:
					strResult = "Invalid verifCode";
					break;
				case 500:
					strResult = "Internal Server Error";
					break;
				case 503:
					strResult = "Service unavailable";
					break;
				case 501:
					strResult = "Not Implement";
					break;
				default:
					strResult = "unknown";
					break;
			}

			return strResult;
		}

		/**
		 * 根据传入的参数值，并返回对应的枚举类型
		 *
		 * @param value 参数值
		 *
		 * @return 枚举类型 ; 如果没有找到，则返回 UNKNOWN
		 */
		public static HttpResponseResult valueOf(int value) {
			// This int overload is separate from the enum's built-in valueOf(String).
			HttpResponseResult retValue = UNKNOWN;

			switch (value) {
				case 200:
					retValue = SUCCESS;
					break;
				case 201:
					retValue = FAIL;
					break;
				case 202:
					retValue = NAME_OR_PASSWORD_INVALID;
					break;
				case 203:
					retValue = SESSION_TIMOUT;
					break;
				case 204:
					retValue = INVALID_PARA;
					break;
				case 205:
					retValue = NOT_LOGIN;
					break;
				case 400:
					retValue = BAD_REQ;
					break;
				case 401:
					retValue = UNAUTHORIZED;
					break;
				case 403:
					retValue = FORBIDDEN;
					break;
				case 500:
					retValue = INTERNAL_SVR_ERR;
					break;
				case 501:
					retValue = NOT_IMPL;
					break;
				case 503:
					retValue = SERVICE_UNAVAILABLE;
					break;
				case 526:
					retValue = INVALID_VERIFCODE;
					break;
			}

			return retValue;

		}
	}

	/**
	 * Negative, so neither can be mistaken for an HTTP status code.
	 */
	public static final int HTTP_ERROR_REQUEST = -999;
	public static final int OTHER_ERROR_REQUEST = -998;
}
