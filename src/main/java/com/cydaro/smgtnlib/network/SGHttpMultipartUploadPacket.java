/*
 * Uploads a single file as a multipart POST to a fixed upload path, with optional x and y values
 * sent as URL parameters. The file is wrapped in a FileBody under the parameter's key, inside an
 * SGMultipartEntity that reports progress to the given listener. When the result code is SUCCESS,
 * the "fileInfo" object from the JSON response is kept for getResultJson.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SGHttpMultipartUploadPacket extends SGHttpBasePostPacket {
	private HttpParameters.FileParameter		mFileParameter;
	private File 				mFile;
	/**
	 * -1 means "not set", and getUrlParams then leaves the value out; for example, (param, 0, -1)
	 * sends only x=0.
	 */
	private int                 x = -1;
	private int                 y = -1;
	public SGHttpMultipartUploadPacket(HttpParameters.FileParameter fileParameter){
		mFileParameter = fileParameter;
		// The File is built once from the path; this constructor does not check that the file
		// exists.
		mFile = new File(fileParameter.path);
	}
	
	public SGHttpMultipartUploadPacket(HttpParameters.FileParameter fileParameter, int x, int y){
		mFileParameter = fileParameter;
		mFile = new File(fileParameter.path);
		this.x = x;
		this.y = y;
	}
	
	@Override
	public String getBranches() {
		return  "/amzgd/json/file/upload.do";
	}

	@Override
	public String getBranchesInterface() {
		return null;
	}

	@Override
	public HttpParameters getUrlParams() {
		// A new parameter set is built on each call, so values never build up across calls.
		HttpParameters parameters = new HttpParameters();
		if(x != -1){
			parameters.put("x", x+"");
		}
		if(y!=-1){
			parameters.put("y", y+"");
		}
		return parameters;
	}

	@Override
	public HttpParameters getPostParams() {
		return null;
	}

	@Override
	public int getReadTimeOut() {
		return 30000;
	}

	@Override
	public int getConnectTimeout() {
		return 10000;
	}

	public HttpEntity getPostEntity(Context context, HttpParameters params, ProgressListener progress)  throws UnsupportedEncodingException {
		// UTF-8 is used for both the entity and the file body; the context and params arguments
		// are not used.
		SGMultipartEntity multipartEntity = new SGMultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName("utf-8"), progress);
		FileBody body = new FileBody(mFile, mFileParameter.name, mFileParameter.fileType, "utf-8");
		multipartEntity.addPart(mFileParameter.key, body);
		return multipartEntity;
	}
	
	@Override
	public SGHttpException getException(String message, int responseCode) {
		// The response code is dropped, so statusCode on the exception stays -1.
		return new SGHttpException(message);
	}
	
	@Override
	public boolean isReadRequestBody(int resultCode) {
		return true;
	}
	
	public JSONObject getResultJson(){
		return json;
	}

	/**
	 * Stays null until a response arrives with the SUCCESS result code.
	 */
	private JSONObject json;
	
	@Override
	public void httpResponse(ByteBuffer buffer, String encoding,
			SGHttpBaseConnection httpConnection, Object output) {
		try {
			JSONObject resJson = responseParse(buffer,
					encoding);
			// resultCode is an inherited field. Any other value leaves json unchanged, and parse
			// errors are printed and swallowed.
			if (resultCode == HttpResponseResult.SUCCESS.getValue()) {
				json = resJson.optJSONObject("fileInfo");
			}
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
		return null;
	}
}
