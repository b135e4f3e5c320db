/*
 * Describes a POST request to a caller-chosen path under a fixed prefix, sent with a JSON content
 * type. Every parameter source is left null, and the response body is parsed with responseParse.
 */
package com.cydaro.smgtnlib.network.packet;

import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBaseConnection;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.network.SGHttpURLConnectionPacket;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;

public class HttpURLConnectionPostPacket extends SGHttpURLConnectionPacket{
	private String branches;

	public HttpURLConnectionPostPacket(String branches) {
		this.branches = branches;
	}

	@Override
	public HttpParameters getPostParams() {
		return null;
	}

	@Override
	public String getBranches() {
		// The branch is appended exactly as given, so it needs its own leading slash: "/user/info"
		// gives "/amzgd/user/info".
		return "/amzgd" + branches;
	}

	@Override
	public HttpParameters getUrlParams() {
		return null;
	}

	@Override
	public String getRequestContentType() {
		return "application/json";
	}

	@Override
	public void httpResponse(ByteBuffer buffer, String encoding, SGHttpBaseConnection httpConnection,
			Object customerData) {
		// Decoding and JSON errors are only printed; no exception reaches the caller.
		try {
			responseParse(buffer, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Method getMethod() {
		return Method.POST;
	}

	@Override
	public int getReadTimeOut() {
		return 30000;
	}

	@Override
	public int getConnectTimeout() {
		return 10000;
	}

	@Override
	public SGHttpException getException(String message, int responseCode) {
		return new SGHttpException(message);
	}

	@Override
	public boolean isReadRequestBody(int responseCode) {
		return true;
	}

	@Override
	public HashMap<String, String> getHeaderParams() {
		return null;
	}

	@Override
	public HashMap<String, String> getEntityParams() {
		return null;
	}

}
