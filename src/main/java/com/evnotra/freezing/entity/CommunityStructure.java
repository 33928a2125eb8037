/*
 * Gson target for one board-list row. Whether a row is a group or a board follows from gid.
 */
package com.evnotra.freezing.entity;

/**
 * One row of the board list (groupClassUrl). gid 0 is a big group, otherwise the fid of the group
 * the board belongs to.
 */
public class CommunityStructure {
	public int fid;
	public int gid;
	public String fname;
	/**
	 * Set on the client from local preferences, not read from the reply.
	 */
	public boolean isMyFavGroup;

	/**
	 * Header row of the "我的收藏" group. gid 0 keeps it a group row that cannot be chosen.
	 */
	public static CommunityStructure getMyBigGroup() {
		// fid 0 matches no real board, and gid 0 makes the row render as a group.
		CommunityStructure group = new CommunityStructure();
		group.fid = 0;
		group.gid = 0;
		group.fname = "我的收藏";
		return group;
	}
}
