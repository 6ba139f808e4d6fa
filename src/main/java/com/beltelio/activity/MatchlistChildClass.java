/*
 * A plain holder of one match-list user's details, filled field by field through setters and read
 * back through getters. No field depends on another, and each stays null until set.
 */
package com.beltelio.activity;

/**
 * Holds the detail row shown under one user in the match list. Every field is a string
 * copied as-is from the server's user record, and none are parsed here.
 */
public class MatchlistChildClass 
{
	/**
	 * Image and video URLs are held without any check or loading.
	 */
	private String ImageUrl;
	/**
	 * Identifies the user this detail row belongs to; it is not checked for null here.
	 */
	private String matchlistuserid;
	private String gender;
	/**
	 * Age is text, so comparing ages as strings would put "9" after "10". Parse it before
	 * comparing.
	 */
	private String age;
	/**
	 * Distance is also text; numeric use must parse it and allow for null.
	 */
	private String dis;
	private String country;
	private String motherlang;
	private String otherlangs;
	private String Username;
	private String contactme;
	/** "1" once this user has sent that one a contact request, otherwise "0". */
	private String iscontactreq;
	private String slanguage;
	private String VideoUrl;

	/**
	 * Block state as text, so readers compare strings rather than a boolean.
	 */
	private String isBlocked;


	public String getIsBlocked() {
		return isBlocked;
	}
	public void setIsBlocked(String isBlocked) {
		this.isBlocked = isBlocked;
	}
	public String getVideoUrl() {
		return VideoUrl;
	}
	/**
	 * Setters for the capitalised fields assign without "this.", which works because the parameter
	 * names differ in case.
	 */
	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}
	public String getSlanguage() {
		return slanguage;
	}
	public void setSlanguage(String slanguage) {
		this.slanguage = slanguage;
	}
	public String getContactme() {
		return contactme;
	}
	public void setContactme(String contactme) {
		this.contactme = contactme;
	}
	public String getIscontactreq() {
		return iscontactreq;
	}
	public void setIscontactreq(String iscontactreq) {
		this.iscontactreq = iscontactreq;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getOtherlangs() {
		return otherlangs;
	}
	public void setOtherlangs(String otherlangs) {
		this.otherlangs = otherlangs;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getMotherlang() {
		return motherlang;
	}
	public void setMotherlang(String motherlang) {
		this.motherlang = motherlang;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() 
	{
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getMatchlistuserid() {
		return matchlistuserid;
	}
	public void setMatchlistuserid(String matchlistuserid) {
		this.matchlistuserid = matchlistuserid;
	}
	
}
