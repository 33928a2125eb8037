/*
 * Gson target for an event sign-up form and whether the user has applied.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * The sign-up form of an event thread. is_apply is 1 when the user has already signed up.
 */
public class PoActivity {
	public int tid;
	public int is_apply;
	public List<ActivityField> fieldids;
}
