/*
 * Reads fields from server JSON responses and tests strings for JSON shape, turning each parse
 * failure into a default value instead of an exception. Responses carry "error_code",
 * "error_message" and "data". getDataObject reads "data" as text through getDataField and then
 * parses that text again. buildErrorJson writes a response in the same shape, which getErrorCode
 * and getErrorMessage can read back.
 */
package com.evnotra.freezing.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class JsonUtils {

	public static int getErrorCode(String result) {
		// 1 is returned when the text is not JSON or has no integer "error_code". For example,
		// buildErrorJson(0, "ok") read back here gives 0.
		int errorCode = 1;
		try {
			JSONObject json = new JSONObject(result);
			errorCode = json.getInt("error_code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
	public static String getDataField(String json) {
		// Null or empty input returns null without any parsing.
		if (!TextUtils.isEmpty(json)) {
			try {
				return new JSONObject(json).getString("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析json并返回data对象
	 * 
	 * @param json
	 *            json字符串
	 * @return data所对应的JSONObject，json格式不正确则返回null
	 */
	public static JSONObject getDataObject(String json) {
		String data = getDataField(json);
		// A missing or empty data field, or data text that is not a JSON object (such as an
		// array), yields null.
		if (!TextUtils.isEmpty(data)) {
			try {
				return new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String getErrorMessage(String result) {
		// This connection-failure message is kept when the response cannot be parsed or has no
		// "error_message".
		String msg = "无法连接到服务器,请检查连接后再试!";
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("error_message"))
				msg = json.getString("error_message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static JSONArray optJsonArray(JSONObject json, String name) {
		// Any failure, including a null json, a missing key or a non-array value, is swallowed
		// without logging and gives null.
		JSONArray array = null;
		try {
			array = json.getJSONArray(name);
		} catch (Exception e) {
		}
		return array;
	}

	public static int optInt(JSONObject json, String name) {
		// Failures give 0, so a stored 0 and a missing or non-numeric key look alike to the
		// caller.
		int value = 0;
		try {
			value = json.getInt(name);
		} catch (Exception e) {
		}
		return value;
	}

	public static String optString(JSONObject json, String name) {
		return optStringWithDefault(json, name, null);
	}

	public static String optStringWithDefault(JSONObject json, String name, String defaultValue) {
		String value = defaultValue;
		// A null object or a missing key returns defaultValue without logging; only a failing
		// getString is logged.
		if (json != null && json.has(name)) {
			try {
				value = json.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static JSONObject optJsonObject(JSONArray array, int location) {
		JSONObject json = null;
		try {
			json = array.getJSONObject(location);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * 这个方法解析json没有格式的json字符串，并返回JSONObject
	 * 
	 * @param json
	 * @return
	 */
	public static JSONObject parseJsonObject(String json) {
		JSONObject view = null;
		try {
			view = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 判断是否是json对象 debug运行时会报异常
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isJsonObject(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				new JSONObject(json);
				return true;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 判断是否是json数组 debug运行时会报异常
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isJsonArray(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				new JSONArray(json);
				return true;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isJson(String json) {
		// Object parsing is tried first, so an array string logs one failed object parse before it
		// is accepted as an array.
		return isJsonObject(json) || isJsonArray(json);
	}

	public static final String buildErrorJson(int errorCode, String errorMessage) {
		JSONObject json = new JSONObject();
		try {
			json.put("error_code", errorCode);
			json.put("error_message", errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
