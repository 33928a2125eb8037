/*
 * Describes one sign-up field that the form screen renders by formtype and fills through myvalue.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * One field of an event sign-up form. formtype is one of text, textarea, time, city, radio,
 * select, checkbox; choices holds the options of radio, select and checkbox. myvalue is what the
 * user has entered (for checkbox the chosen keys joined by commas).
 */
public class ActivityField {
	public String fieldid;
	public String title;
	public String formtype;
	public String myvalue;
	/**
	 * Null for text, textarea, time and city fields.
	 */
	public List<PoSortChoice> choices;

	/**
	 * The message field appended to every form. It may stay empty, so myvalue starts as "".
	 */
	public static ActivityField getMessageField() {
		ActivityField field = new ActivityField();
		field.fieldid = "message";
		field.title = "留言";
		field.formtype = "textarea";
		// The other fields get myvalue from the reply; here it starts empty rather than null.
		field.myvalue = "";
		return field;
	}
}
