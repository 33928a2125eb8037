/*
 * Gson target for one thread type of a board.
 */
package com.evnotra.freezing.entity;

/**
 * One post type (thread type) of a board. typeid -1 marks an entry that is not offered.
 */
public class PoPostType {
	public int typeid;
	public String name;
}
