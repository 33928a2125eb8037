package com.evnotra.freezing.entity;

/**
 * The reply envelope {error_code, error_message, data}, parsed by Gson through a TypeToken that
 * names the type of data.
 */
public class BaseFiled<T> {
	public int error_code;
	public String error_message;
	public T data;
}
