/*
 * Gson target for one choice, kept Serializable for Bundles.
 */
package com.evnotra.freezing.entity;

import java.io.Serializable;

/**
 * One choice of a radio, select or checkbox field: key k and label v. Lists of it travel in a
 * Bundle, so it is Serializable.
 */
public class PoSortChoice implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The label the user sees; k is what gets stored in myvalue.
	 */
	public String k;
	public String v;
}
