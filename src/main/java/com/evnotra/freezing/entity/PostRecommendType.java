/*
 * Gson target of the classify reply for a new post.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * Reply of the classify call: boards and post types recommended for a new post, best first.
 */
public class PostRecommendType {
	public List<Item> data;

	/**
	 * One recommendation: board fid and name f_name, post type type_id and name type_name.
	 */
	public static class Item {
		public int fid;
		public String f_name;
		public int type_id;
		public String type_name;
	}
}
