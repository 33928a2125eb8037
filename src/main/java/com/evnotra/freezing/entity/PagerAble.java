/*
 * Generic page holder shared by paged list replies.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * One page of a list reply: count is the total number of rows on the server, list the rows of
 * this page.
 */
public class PagerAble<T> {
	/**
	 * Compared with the rows loaded so far to decide whether another page exists.
	 */
	public int count;
	public List<T> list;
}
