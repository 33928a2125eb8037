package com.evnotra.freezing.entity;

/**
 * Reply of the ad data call: every ad of every place in data.
 */
public class AdList extends BaseFiledList<Advertise> {
}
