/*
 * Describes a fixed-path POST request whose form body carries an operation type, a reference id
 * and a reference module value; the response buffer is parsed with responseParse.
 */
package com.cydaro.smgtnlib.network.packet;

import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Module;
import com.cydaro.smgtnlib.network.SGHttpBaseConnection;
import com.cydaro.smgtnlib.network.SGHttpBasePostPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;

public class HttpSavePraisePacket extends SGHttpBasePostPacket {
	private int oprType;
	private long refId;
	private Module refType;

	public HttpSavePraisePacket(int oprType, long refId, Module refType) {
		this.oprType = oprType;
		this.refId = refId;
		this.refType = refType;
	}

	@Override
	public HttpParameters getPostParams() {
		return null;
	}

	@Override
	public String getBranches() {
		return "/amzgd/json/praise/savePraise.do";
	}

	@Override
	public String getBranchesInterface() {
		return null;
	}

	/**
	 * Returns an empty parameter set rather than null, unlike getPostParams and getHeaderParams.
	 */
	@Override
	public HttpParameters getUrlParams() {
		return new HttpParameters();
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
	public void httpResponse(ByteBuffer buffer, String encoding, SGHttpBaseConnection httpConnection,
			Object customerData) {
		// Encoding and JSON errors are printed and swallowed, so the caller gets no signal that
		// parsing failed.
		try {
			responseParse(buffer, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public HashMap<String, String> getHeaderParams() {
		return null;
	}

	@Override
	public HashMap<String, String> getEntityParams() {
		// Every value is sent as a string: an oprType of 1 and a refId of 42 become "1" and "42".
		// refType must be non-null, because getValue is called on it.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("oprType", oprType + "");
		body.put("refId", refId + "");
		body.put("refType", refType.getValue());
		return body;
	}

}
