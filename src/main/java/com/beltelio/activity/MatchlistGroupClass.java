package com.beltelio.activity;

import java.util.ArrayList;

/**
 * One user row in the match list. Its name and image come from the user, and its items hold that
 * user's detail row.
 */
public class MatchlistGroupClass {
	
	private String Name;
	private String Imageurl;
	/**
	 * Items is null until setItems is called. getItems returns the list itself, so changes to it
	 * change this row.
	 */
	private ArrayList<MatchlistChildClass> Items;
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public ArrayList<MatchlistChildClass> getItems() {
		return Items;
	}
	public void setItems(ArrayList<MatchlistChildClass> items) {
		Items = items;
	}
	public String getImageurl() {
		return Imageurl;
	}
	public void setImageurl(String imageurl) {
		Imageurl = imageurl;
	}

}
