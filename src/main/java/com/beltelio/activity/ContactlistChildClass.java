/*
 * Holds one contact's detail values as strings, set one at a time and read back through getters.
 * ContactlistFragment.prepareListData creates one of these per contact from its parallel CS lists
 * and attaches it to a group row. No value is checked or converted, so what the server sent is
 * stored as it came, including age and distance as text. Only Scontactme has a starting value,
 * "B", which stays until setScontactme replaces it. Every other field is null until it is set.
 */
package com.beltelio.activity;

public class ContactlistChildClass 
{
	private String ImageUrl;
	private String contactlistuserid;
	private String gender;
	private String age;
	private String dis;
	private String country;
	private String motherlang;
	private String otherlangs;
	private String Username;
	private String Scontactme="B";
	private String slanguage;
	private String VideoUrl;

	/**
	 * Comes from the response's isBlocked field and is kept as the raw string, not as a boolean.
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
	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}
	public String getSlanguage() {
		return slanguage;
	}
	public void setSlanguage(String slanguage) {
		this.slanguage = slanguage;
	}
	public String getScontactme() {
		return Scontactme;
	}
	public void setScontactme(String scontactme) {
		Scontactme = scontactme;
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
	public String getContactlistuserid() {
		return contactlistuserid;
	}
	public void setContactlistuserid(String contactlistuserid) {
		this.contactlistuserid = contactlistuserid;
	}
	
}
