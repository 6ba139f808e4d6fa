package com.beltelio.activity;

/** Told of a tap in a list row, by the name and value of what was tapped. */
public interface ListClickCallback {

	/**
	 * Both arguments are plain strings. The implementer decides what a column name means.
	 */
	void onListItemClick(String columnName, String columnValue);
}
