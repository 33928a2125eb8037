/*
 * Serializable value naming the board and post type of a thread list or a new post.
 */
package com.evnotra.freezing.entity;

import java.io.Serializable;

/**
 * The board (fid, name) and post type (typeid, 0 for all types) a thread list shows or a new
 * post goes to. It travels in an Intent, so it is Serializable.
 */
public class CommunityPoTheme implements Serializable {
	/**
	 * A fixed version, so a serialized copy sent through an Intent reads back into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The board of the mutual-help IVF service entries.
	 */
	private static final int HYSG_FID = 1929;
	public int fid;
	public String name;
	public int typeid;

	public CommunityPoTheme(int fid, String name) {
		this.fid = fid;
		this.name = name;
	}

	public int getFid() {
		return fid;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * True for the mutual-help IVF board, whose list shows the service entries.
	 */
	public boolean isHysgTpye() {
		// Only the fid is compared; name and typeid play no part.
		return fid == HYSG_FID;
	}
}
