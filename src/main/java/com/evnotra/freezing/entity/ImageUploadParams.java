/*
 * Holds the form fields of an image upload. The factory gives the forum preset.
 */
package com.evnotra.freezing.entity;

/**
 * Form fields sent with an image upload: class names the kind of upload; forcename, authkey and
 * callback are sent only when not empty.
 */
public class ImageUploadParams {
	/**
	 * Sent as "class". Never null, because the form part cannot take a null value.
	 */
	public String classType;
	public String forcename;
	public String authkey;
	public String callback;

	public ImageUploadParams(String classType, String forcename, String authkey, String callback) {
		// Null becomes "", while the other three fields keep null so they can be left out.
		this.classType = classType == null ? "" : classType;
		this.forcename = forcename;
		this.authkey = authkey;
		this.callback = callback;
	}

	/**
	 * Images of forum posts and replies.
	 */
	public static ImageUploadParams getBBSImageUploadParams() {
		// Only class is set, so forcename, authkey and callback are all left out of the upload.
		return new ImageUploadParams("bbs", null, null, null);
	}
}
