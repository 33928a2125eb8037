/*
 * Generic holder whose data type is given by the subclass or the TypeToken.
 */
package com.evnotra.freezing.entity;

/**
 * The data of the reply envelope, parsed by Gson through a TypeToken that names its type.
 */
public class BaseFiled<T> {
	public T data;
}
