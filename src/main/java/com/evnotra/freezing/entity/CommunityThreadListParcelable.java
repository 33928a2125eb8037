/*
 * Gson target for one thread row. Its compareTo orders rows by stickiness alone.
 */
package com.evnotra.freezing.entity;

/**
 * One thread of a board's thread list (thread_list data.data[]). special: 1 vote, 3 reward,
 * 4 event; status bit 0x4 marks a floor-grab thread; attachment 2 means it has pictures.
 * Sorting puts sticky threads (displayorder > 0) first, higher displayorder before lower, and
 * keeps the server's order otherwise.
 */
public class CommunityThreadListParcelable implements Comparable<CommunityThreadListParcelable> {
	private int tid;
	public int fid;
	private String subject;
	private String author;
	public int timestamp;
	private int views;
	private int replies;
	private int displayorder;
	private int digest;
	private int attachment;
	private int special;
	private int status;

	public int getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public int getViews() {
		return views;
	}

	public int getReplies() {
		return replies;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public int getDigest() {
		return digest;
	}

	public int getAttachment() {
		return attachment;
	}

	public int getSpecial() {
		return special;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int compareTo(CommunityThreadListParcelable another) {
		// Zero or negative displayorder counts as 0, so all non-sticky threads tie, and a stable
		// sort leaves them in server order.
		int mine = displayorder > 0 ? displayorder : 0;
		int other = another.displayorder > 0 ? another.displayorder : 0;
		// Descending order. Example: displayorder 3 against 1 gives 1 - 3 = -2, so 3 comes first;
		// -1 against 0 gives 0, a tie.
		return other - mine;
	}
}
