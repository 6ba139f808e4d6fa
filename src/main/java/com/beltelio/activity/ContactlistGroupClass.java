/*
 * Holds one top-level row of the contact list: a name, an image URL and its child entries.
 * ContactlistFragment fills the children with exactly one ContactlistChildClass per contact.
 */
package com.beltelio.activity;

import java.util.ArrayList;

public class ContactlistGroupClass {
	
	private String Name;
	private String Imageurl;
	private ArrayList<ContactlistChildClass> Items;
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public ArrayList<ContactlistChildClass> getItems() {
		return Items;
	}
	public void setItems(ArrayList<ContactlistChildClass> items) {
		Items = items;
	}
	public String getImageurl() {
		return Imageurl;
	}
	public void setImageurl(String imageurl) {
		Imageurl = imageurl;
	}

}
