/*
 * Holds one floor of a thread together with two client-only display fields. The transient fields
 * are not filled by Gson and do not survive Java serialization.
 */
package com.evnotra.freezing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One floor of a thread (post_list data.data[]). message holds its parts in order; floor 1 is the
 * thread's first floor. It travels inside PoPost through an Intent, so it is Serializable.
 */
public class PoPostData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The post id, passed to edit and report.
	 */
	public int pid;
	public int fid;
	public int floor;
	public String subject;
	public String author;
	public int authorid;
	/**
	 * Epoch seconds.
	 */
	public int timestamp;
	public int useful;
	/**
	 * 1 when the current user has liked this floor.
	 */
	public int myuseful;
	public List<PostMessage> message;
	/**
	 * Set on the client for a recommended reply that stands for all of them; not in the reply.
	 */
	public transient int recommondReplyCount;
	/**
	 * Label shown above the row, set on the client; not in the reply.
	 */
	private transient String classTitle;

	public boolean isFirstFloor() {
		// Recommended copies and the best answer have floor 0, so they are never the first floor.
		return floor == 1;
	}

	public boolean isMyUseful() {
		return myuseful == 1;
	}

	public String getClassTitle() {
		return classTitle;
	}

	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}

	/**
	 * One part of a floor's message. type is text, smilies, img (content is the image url), url
	 * or quote.
	 */
	public static class PostMessage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String type;
		public String content;
		/**
		 * Parsed from the reply; the detail rows here do not read it.
		 */
		public int enabled;
	}
}
