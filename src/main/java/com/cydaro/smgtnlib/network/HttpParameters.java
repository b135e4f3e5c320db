/*
 * Collects request parameters as a sorted map from each key to a sorted set of values. It writes
 * them out either as a UTF-8 URL-encoded form string or as a JSON object. Keys come out in
 * alphabetical order and each key's values in string order, not in the order they were put.
 */
package com.cydaro.smgtnlib.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Request parameters: each key holds a sorted set of values. put adds a value, putSingle
 * replaces them; a null value is not added.
 */
public class HttpParameters {
	/**
	 * TreeSet drops duplicate values and sorts the rest, so putting "b" then "a" under k gives
	 * k=a&k=b.
	 */
	private TreeMap<String, SortedSet<String>> mParams = new TreeMap<String, SortedSet<String>>();

	public static class FileParameter {
		public String key = "file";
		public String name;
		public String path;
		public String fileType;
	}

	/**
	 * Returns the value given, or null when the value was null and nothing was added; a value
	 * already present is kept once.
	 */
	public String put(String key, String value) {
		if (value == null) {
			return null;
		}
		SortedSet<String> values = mParams.get(key);
		if (values == null) {
			values = new TreeSet<String>();
			mParams.put(key, values);
		}
		values.add(value);
		return value;
	}

	public String putSingle(String key, String value) {
		// Removing first means a null value leaves the key absent rather than keeping its old
		// values.
		mParams.remove(key);
		return put(key, value);
	}

	public SortedSet<String> get(Object key) {
		return mParams.get(key);
	}

	public String getFirst(Object key) {
		SortedSet<String> values = mParams.get(key);
		// The smallest value in string order, not the first one put.
		return values == null || values.isEmpty() ? null : values.first();
	}

	public Set<String> keySet() {
		return mParams.keySet();
	}

	/**
	 * "k=v1&k=v2", each value URL-encoded as UTF-8.
	 */
	public String getAsQueryString(Object key) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String value : mParams.get(key)) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Key and value are encoded separately, e.g. key "a b" with value "x&y" gives
				// a+b=x%26y.
				sb.append(URLEncoder.encode((String) key, "utf-8")).append("=")
						.append(URLEncoder.encode(value, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this exception cannot occur in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public Hashtable<String, FileParameter> getFiles() {
		return new Hashtable<String, FileParameter>();
	}

	/**
	 * A JSON object: a key with one value maps to that string, a key with several to an array.
	 */
	public byte[] toAsJsonBytes(String encoding) throws IOException {
		JSONObject json = new JSONObject();
		try {
			for (String key : mParams.keySet()) {
				SortedSet<String> values = mParams.get(key);
				// For example {"a":"1","b":["x","y"]}. A key's JSON type changes from string to
				// array once it has a second value.
				json.put(key, values.size() == 1 ? values.first() : new JSONArray(values));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return json.toString().getBytes(encoding);
	}

	/**
	 * Joins each key's query string with &, e.g. a=1&b=x&b=y, and returns it as UTF-8 bytes.
	 */
	public byte[] toBytes() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String key : mParams.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(getAsQueryString(key));
		}
		return sb.toString().getBytes("utf-8");
	}
}
