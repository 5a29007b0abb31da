/*
 * Holds one community, built field by field in MainActivity.showVillages from the JSON keys id,
 * name, address, distance, business_hours and img_logo. All values are Strings, so distance keeps
 * the server's text as is.
 */
package com.sellenex.buymylove.bean;

public class Village {
	private String id;
	private String name;
	private String address;
	private String distance;
	private String business_hours;
	private String img_logo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBusiness_hours() {
		return business_hours;
	}

	public void setBusiness_hours(String business_hours) {
		this.business_hours = business_hours;
	}

	public String getImg_logo() {
		return img_logo;
	}

	public void setImg_logo(String img_logo) {
		this.img_logo = img_logo;
	}
}
