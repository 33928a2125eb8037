/*
 * Parses the personal data reply and exposes which outside accounts are bound, through nested
 * Oauth and OauthItem objects.
 */
package com.evnotra.freezing.entity;

import com.evnotra.freezing.util.GsonUtils;

/**
 * The user's personal data (personal call, data object); oauth tells which outside accounts are
 * bound, e.g. {"oauth": {"wechat": {"authorized": 1}}}.
 */
public class BBSUserInfo {
	private Oauth oauth;

	/**
	 * Returns null when json is empty or not a user object.
	 */
	public static BBSUserInfo formJson(String json) {
		// Parsing goes through GsonUtils with the concrete class.
		return GsonUtils.parseGeneric(json, BBSUserInfo.class);
	}

	public Oauth getOauth() {
		return oauth;
	}

	public static class Oauth {
		/**
		 * Null when the reply has no wechat entry, so callers check it before reading authorized.
		 */
		private OauthItem wechat;

		public OauthItem getWechat() {
			return wechat;
		}
	}

	/**
	 * authorized is 1 when the account is bound, 0 when not.
	 */
	public static class OauthItem {
		public int authorized;
	}
}
