/*
 * Gson target for one essence thread shown in a board's essence list.
 */
package com.evnotra.freezing.entity;

/**
 * One essence (digest) thread of a board: the author's picture, title, author and counts.
 */
public class EssencePost {
	public int tid;
	public String pic;
	public String subject;
	public String author;
	public int views;
	public int replies;
}
