/*
 * Holds one classified-post field: its value is sent under the identifier parameter name.
 */
package com.evnotra.freezing.entity;

/**
 * One field of a classified-post form: its title, the parameter name identifier it is sent under,
 * and the value entered.
 */
public class PostSort {
	public String identifier;
	public String title;
	public String value;
}
