/*
 * Gson target for one ad. urls, links and tid are parallel lists read by the same index, and place
 * and fid select the ad in EfApplication.showAdvertise.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * One ad of a place (such as "groupList" or "setting"). urls are its images, links and tid the
 * targets by index: a tid above 0 opens that thread, otherwise the link opens. fid ties an ad to
 * one board (0 for none); title makes it a text ad in the board's list header.
 */
public class Advertise {
	public int id;
	public String place;
	public int fid;
	public String title;
	public List<String> urls;
	public List<String> links;
	public List<Integer> tid;
}
