/*
 * Holds what is needed to share a page to several channels. It has a generic title, description,
 * url, image and content, plus per-channel overrides for a WeChat session, a WeChat timeline and
 * QQ space, a list of channel names, and a few int flags. Each opt method returns the channel
 * value when it is non-empty and otherwise the matching generic field, so a caller can fill only
 * the generic fields and let every channel inherit them. DEFAULT_EMPTY_SHARECONTENT is a JSON
 * template of the same shape.
 */
package com.evnotra.freezing.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareContent implements Serializable {
	/**
	 * JSON template whose keys match the field names: type webShare, a shareList of four channel
	 * names, and empty strings for content, url, title, description and image.
	 */
	public static final String DEFAULT_EMPTY_SHARECONTENT = "{\"type\":\"webShare\",\"shareList\": [\"ShareTypeSinaWeibo\",\"ShareTypeQQSpace\",\"ShareTypeWeixinSession\",\"ShareTypeWeixinTimeline\"],\"content\":\"\",\"url\":\"\",\"title\":\"\",\"description\":\"\",\"image\":\"\"}";
	
	/**
	 * Declared explicitly so that adding fields stays compatible with instances serialized
	 * earlier; changing the number makes reading those fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * String fields start as empty strings rather than null, so getters and toString show "" until
	 * a setter or constructor stores another value.
	 */
	private String type = "";
	private String title = "";
	private String description = "";
	private String url = "";
	private String image = "";
	private String content = "";
	private String from = "";
	/**
	 * Channel overrides: where an opt method exists for one, a null or empty override makes that
	 * method return the generic field of the same kind.
	 */
	private String weixinSessionContent = "";
	private String weixinSessionTitle = "";
	private String weixinSessionUrl = "";
	private String weixinSessionImage = "";
	private String weixinTimelineContent = "";
	private String weixinTimelineTitle = "";
	private String weixinTimelineUrl = "";
	private String weixinTimelineImage = "";
	private String qqSpaceTitle = "";
	private String qqSpaceUrl = "";
	private String qqSpaceImage = "";
	private int debug = 0;

	private int weixinLogin = 0;
	/**
	 * This is not a constructor parameter, so after the full constructor it stays "0000" until
	 * setBzWebviewBtn is called.
	 */
	private String bzWebviewBtn = "0000";
	/**
	 * Package-private and assigned by reference in the constructor and setShareList, so this
	 * object and the caller share one ArrayList; passing null makes getShareList return null.
	 */
	ArrayList<String> shareList = new ArrayList<String>();
	
	/**
	 * Constant names use the same casing as type strings such as webShare in the default JSON, and
	 * Enum.valueOf is case-sensitive, so a type string converts only when spelled exactly so.
	 */
	public static enum WebType {
		askCode, getCode, webShare, shop,readThread,postThread,weixinLogin,goToXingFuShengHuo
	}
	public static enum WebStauts{
		ERROR,FINISH,START
	}
	
	/**
	 * Gson builds instances through this, so keys missing from the JSON keep the defaults above,
	 * but bzWebviewBtn is empty: a page's JSON without it enables the whole menu.
	 */
	public ShareContent() {
		bzWebviewBtn = "";
	}

	/**
	 * Copies each argument into its field as given, nulls included; a null string reads back as
	 * null from its getter, while the opt methods still fall back past it because
	 * TextUtils.isEmpty treats null as empty.
	 */
	public ShareContent(String type, String title, String description,
			String url, String image, String content, String from,
			String weixinSessionContent, String weixinSessionTitle,
			String weixinSessionUrl, String weixinSessionImage,
			String weixinTimelineContent, String weixinTimelineTitle,
			String weixinTimelineUrl, String weixinTimelineImage,
			String qqSpaceTitle, String qqSpaceUrl, String qqSpaceImage, 
			ArrayList<String> shareList,int debug, int weixinLogin) {
		this.type = type;
		this.title = title;
		this.description = description;
		this.url = url;
		this.image = image;
		this.content = content;
		this.from = from;
		this.weixinSessionContent = weixinSessionContent;
		this.weixinSessionTitle = weixinSessionTitle;
		this.weixinSessionUrl = weixinSessionUrl;
		this.weixinSessionImage = weixinSessionImage;
		this.weixinTimelineContent = weixinTimelineContent;
		this.weixinTimelineTitle = weixinTimelineTitle;
		this.weixinTimelineUrl = weixinTimelineUrl;
		this.weixinTimelineImage = weixinTimelineImage;
		this.qqSpaceTitle = qqSpaceTitle;
		this.qqSpaceUrl = qqSpaceUrl;
		this.qqSpaceImage = qqSpaceImage;
		this.shareList = shareList;
		this.debug = debug;
		this.weixinLogin = weixinLogin;
	}

	public int getDebug() {
		return debug;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getWeixinSessionContent() {
		return weixinSessionContent;
	}
	
	/**
	 * Example: weixinSessionContent "" with content "Hi" returns "Hi"; weixinSessionContent "Yo"
	 * returns "Yo" whatever content holds.
	 */
	public String optWeixinSessionContent() {
		return TextUtils.isEmpty(weixinSessionContent) ? content : weixinSessionContent;
	}

	public void setWeixinSessionContent(String weixinSessionContent) {
		this.weixinSessionContent = weixinSessionContent;
	}

	public String getWeixinSessionTitle() {
		return weixinSessionTitle;
	}

	/**
	 * Same fallback rule as the content method, here to the generic title.
	 */
	public String optWeixinSessionTitle() {
		return TextUtils.isEmpty(weixinSessionTitle) ? title : weixinSessionTitle;
	}

	public void setWeixinSessionTitle(String weixinSessionTitle) {
		this.weixinSessionTitle = weixinSessionTitle;
	}

	public String getWeixinSessionUrl() {
		return weixinSessionUrl;
	}
	
	public String optWeixinSessionUrl() {
		return TextUtils.isEmpty(weixinSessionUrl) ? url :weixinSessionUrl;
	}

	public void setWeixinSessionUrl(String weixinSessionUrl) {
		this.weixinSessionUrl = weixinSessionUrl;
	}

	public String getWeixinSessionImage() {
		return weixinSessionImage;
	}
	
	public String optWeixinSessionImage() {
		return TextUtils.isEmpty(weixinSessionImage) ? image : weixinSessionImage;
	}

	public void setWeixinSessionImage(String weixinSessionImage) {
		this.weixinSessionImage = weixinSessionImage;
	}

	public String getWeixinTimelineContent() {
		return weixinTimelineContent;
	}

	public void setWeixinTimelineContent(String weixinTimelineContent) {
		this.weixinTimelineContent = weixinTimelineContent;
	}

	public String getWeixinTimelineTitle() {
		return weixinTimelineTitle;
	}
	
	/**
	 * Timeline title, url and image fall back to title, url and image in the same way as the
	 * session getters.
	 */
	public String optWeixinTimelineTitle() {
		return TextUtils.isEmpty(weixinTimelineTitle) ? title : weixinTimelineTitle;
	}

	public void setWeixinTimelineTitle(String weixinTimelineTitle) {
		this.weixinTimelineTitle = weixinTimelineTitle;
	}

	public String getWeixinTimelineUrl() {
		return weixinTimelineUrl;
	}
	
	public String optWeixinTimelineUrl() {
		return TextUtils.isEmpty(weixinTimelineUrl) ? url : weixinTimelineUrl;
	}

	public void setWeixinTimelineUrl(String weixinTimelineUrl) {
		this.weixinTimelineUrl = weixinTimelineUrl;
	}

	public String getWeixinTimelineImage() {
		return weixinTimelineImage;
	}
	
	public String optWeixinTimelineImage() {
		return TextUtils.isEmpty(weixinTimelineImage) ? image : weixinTimelineImage;
	}

	public void setWeixinTimelineImage(String weixinTimelineImage) {
		this.weixinTimelineImage = weixinTimelineImage;
	}

	public String getQqSpaceTitle() {
		return qqSpaceTitle;
	}
	
	/**
	 * QQ space has title, url and image overrides only, each falling back to the generic field of
	 * that kind.
	 */
	public String optQqSpaceTitle() {
		return TextUtils.isEmpty(qqSpaceTitle) ? title : qqSpaceTitle;
	}

	public void setQqSpaceTitle(String qqSpaceTitle) {
		this.qqSpaceTitle = qqSpaceTitle;
	}

	public String getQqSpaceUrl() {
		return qqSpaceUrl;
	}
	
	public String optQqSpaceUrl() {
		return TextUtils.isEmpty(qqSpaceUrl) ? url : qqSpaceUrl;
	}

	public void setQqSpaceUrl(String qqSpaceUrl) {
		this.qqSpaceUrl = qqSpaceUrl;
	}

	public String getQqSpaceImage() {
		return qqSpaceImage;
	}
	
	public String optQqSpaceImage() {
		return TextUtils.isEmpty(qqSpaceImage) ? image : qqSpaceImage;
	}

	public void setQqSpaceImage(String qqSpaceImage) {
		this.qqSpaceImage = qqSpaceImage;
	}
	

	public ArrayList<String> getShareList() {
		return shareList;
	}

	public void setShareList(ArrayList<String> shareList) {
		this.shareList = shareList;
	}

	

	public int getWeixinLogin() {
		return weixinLogin;
	}

	public void setWeixinLogin(int weixinLogin) {
		this.weixinLogin = weixinLogin;
	}

	public String getBzWebviewBtn() {
		return bzWebviewBtn;
	}

	public void setBzWebviewBtn(String bzWebviewBtn) {
		this.bzWebviewBtn = bzWebviewBtn;
	}

	@Override
	public String toString() {
		// Prints every field, shareList last through ArrayList.toString, and includes debug,
		// weixinLogin and bzWebviewBtn.
		return "ShareContent [type=" + type + ", title=" + title
				+ ", description=" + description + ", url=" + url + ", image="
				+ image + ", content=" + content + ", from=" + from
				+ ", weixinSessionContent=" + weixinSessionContent
				+ ", weixinSessionTitle=" + weixinSessionTitle
				+ ", weixinSessionUrl=" + weixinSessionUrl
				+ ", weixinSessionImage=" + weixinSessionImage
				+ ", weixinTimelineContent=" + weixinTimelineContent
				+ ", weixinTimelineTitle=" + weixinTimelineTitle
				+ ", weixinTimelineUrl=" + weixinTimelineUrl
				+ ", weixinTimelineImage=" + weixinTimelineImage
				+ ", qqSpaceTitle=" + qqSpaceTitle + ", qqSpaceUrl="
				+ qqSpaceUrl + ", qqSpaceImage=" + qqSpaceImage + ", debug="
				+ debug + ", weixinLogin=" + weixinLogin + ", bzWebviewBtn="
				+ bzWebviewBtn + ", shareList=" + shareList + "]";
	}
	
	
}
