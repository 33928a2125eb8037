/*
 * Holds the captcha token of an action.
 */
package com.evnotra.freezing.entity;

/**
 * Reply of the token call: a non-empty token means the action needs the captcha first.
 */
public class PoToken {
	/**
	 * Null or empty means the action proceeds without a captcha.
	 */
	public String token;
}
