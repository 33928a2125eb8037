/*
 * Holds one board visit record and writes it as JSON for preferences.
 */
package com.evnotra.freezing.entity;

import com.google.gson.Gson;

/**
 * One visit of a board's thread list, kept in preferences as JSON: the day (epoch seconds), the
 * board, the post type shown (0 for all), the number of visits and the seconds spent.
 */
public class ForumViewsLog {
	public int date;
	public int fid;
	public int typeid;
	public int count;
	public long costtime;

	public ForumViewsLog(int date, int fid, int typeid, int count, long costtime) {
		this.date = date;
		this.fid = fid;
		this.typeid = typeid;
		this.count = count;
		this.costtime = costtime;
	}

	public String toJsonStr() {
		// Example: new ForumViewsLog(100, 5, 0, 1, 30) gives
		// {"date":100,"fid":5,"typeid":0,"count":1,"costtime":30}.
		return new Gson().toJson(this);
	}
}
