/*
 * Checks whether strings are JSON with the org.json parsers and, only if they are, deserializes
 * them through one shared Gson instance. toJsonString goes the other way. Invalid or empty input
 * gives null rather than an exception, except that parseObject lets Gson's own exceptions through.
 */
package com.evnotra.freezing.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {

	private static Gson gson = new Gson();

	public static boolean isJson(String value) {
		// The array parse is tried first. Text such as {} fails it and is then parsed again as an
		// object, so valid input can be parsed twice here before Gson reads it.
		return isJsonArray(value) || isJsonObject(value);
	}

	public static boolean isJsonObject(String value) {
		// Null and empty strings are rejected before any parsing. The parsed JSONObject is thrown
		// away; only whether JSONException is raised matters.
		boolean result = !TextUtils.isEmpty(value);
		if (result) {
			try {
				new JSONObject(value);
			} catch (JSONException e) {
				result = false;
			}
		}
		return result;
	}

	public static boolean isJsonArray(String value) {
		boolean result = !TextUtils.isEmpty(value);
		if (result) {
			try {
				new JSONArray(value);
			} catch (JSONException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 将Json字符串转换成Class指定的对象
	 */
	public static <T> T parseObject(String value, Class<T> clazz) {
		if (!isJson(value)) {
			return null;
		}
		return gson.fromJson(value, clazz);
	}

	/**
	 * 将带泛型的Json字符串转换成泛型指定的对象
	 */
	public static <T> T parseGeneric(String value, Type type) {
		if (!isJson(value)) {
			return null;
		}
		try {
			return gson.fromJson(value, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将对象转换成Json字符串
	 * 
	 * 注意：String原样返回，JSONObject/JSONArray调用toString，其他对象用Gson转换
	 */
	public static String toJsonString(Object value) {
		if (value == null) {
			return null;
		}
		// A String comes back unchanged and unquoted: passing abc gives abc, whereas Gson would
		// wrap it in quotes.
		return value instanceof String ? (String) value : (value instanceof JSONObject) || (value instanceof JSONArray) ? value.toString() : gson.toJson(value);
	}

	/**
	 * 从Reader中解析Json，捕获 JsonSyntaxException 和 JsonIOException 异常并打印栈，失败时返回null
	 */
	public static <T> T parseReader(Reader reader, Type type) {

		try {
			// No isJson check is possible on a Reader, so bad syntax or a read failure is logged
			// and the method returns null.
			return gson.fromJson(reader, type);
		} catch (JsonSyntaxException e) {
			// json语句不合法
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		return null;

	}
}
