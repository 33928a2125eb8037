/*
 * Holds one ad event in the form stored as JSON in preferences.
 */
package com.evnotra.freezing.entity;

/**
 * One ad event kept in preferences as JSON: type 1 shown, 2 clicked; space is the ad id; date the
 * time in epoch seconds.
 */
public class AdStatistics {
	private int type;
	private int space;
	/**
	 * An int of epoch seconds, as the constructor receives it.
	 */
	private int date;

	public AdStatistics(int type, int space, int date) {
		this.type = type;
		this.space = space;
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public int getSpace() {
		return space;
	}

	public int getDate() {
		return date;
	}
}
