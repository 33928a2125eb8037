/*
 * Holds one page of a thread. It is Serializable so the whole page, its floors included, can
 * travel in an Intent extra, as the image browser does.
 */
package com.evnotra.freezing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a thread (post_list data): the thread's subject and board, the floors of the page in
 * data, and in full mode the recommended replies and the best answer of a reward thread. special
 * 1 is a vote thread. displayorder -2 marks a thread that waits for review.
 */
public class PoPost implements Serializable {
	private static final long serialVersionUID = 1L;
	public int fid;
	public String subject;
	public int authorid;
	public int special;
	public int displayorder;
	public int page;
	public int limit;
	public int count;
	/**
	 * Floors of this page only; page, limit and count give the paging position and total.
	 */
	public List<PoPostData> data;
	/**
	 * May be null outside full mode.
	 */
	public List<PoPostData> recommend;
	public PostBest best;

	public boolean isInCheckStatus() {
		// Only -2 means under review; other negative values do not.
		return displayorder == -2;
	}

	/**
	 * The chosen best answer of a reward thread.
	 */
	public static class PostBest implements Serializable {
		/**
		 * A fixed version, so copies serialized in Intents read back into this class.
		 */
		private static final long serialVersionUID = 1L;
		public int fid;
		public int pid;
		public String subject;
		public String author;
		public int authorid;
		public int timestamp;
		public int useful;
		public List<PoPostData.PostMessage> message;
	}
}
