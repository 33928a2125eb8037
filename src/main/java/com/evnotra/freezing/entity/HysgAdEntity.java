/*
 * Gson target for one service entry of the IVF board list.
 */
package com.evnotra.freezing.entity;

/**
 * One mutual-help IVF service entry: name, short text, picture and the link it opens.
 */
public class HysgAdEntity {
	public String enter_name;
	public String enter_content;
	public String enter_pic;
	public String enter_link;
}
