/*
 * Wraps the token so that Gson produces the object shape web pages expect.
 */
package com.evnotra.freezing.entity;

/**
 * The user's token as web pages read it: Gson writes it as {"access_token": "..."} into the page's
 * crazyjson variable.
 */
public class AccessToken {
	private String access_token;

	public AccessToken(String token) {
		this.access_token = token;
	}
}
