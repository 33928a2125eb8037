/*
 * Event object posted on the EventBus and handed to the page as a status and a platform code.
 */
package com.evnotra.freezing.entity;

/**
 * Event handed to the web page through setShareStatus(status, plantform): status 1 shared,
 * 3 signed in with WeChat, 4 failed, 5 cancelled. plantform is the code of the share platform,
 * 0 when no share platform is involved (the WeChat sign-in).
 */
public class ShareCallback {
	private int status;
	private int plantform;

	/**
	 * plantform stays 0, the code for results with no share platform, such as the WeChat sign-in.
	 */
	public ShareCallback(int status) {
		this.status = status;
	}

	/**
	 * Used by the share dialog with codes 1 to 4 from the default platform order.
	 */
	public ShareCallback(int status, int plantform) {
		this.status = status;
		this.plantform = plantform;
	}

	public int getStatus() {
		return status;
	}

	public int getPlantform() {
		return plantform;
	}
}
