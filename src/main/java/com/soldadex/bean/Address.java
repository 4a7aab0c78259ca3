/*
 * Read-only contact record of eight String fields exposed by getters. The class has no setters or
 * constructor, so nothing in it assigns the fields.
 */
package com.soldadex.bean;

/**
 * 联系方式
 */
public class Address {
	private String id;
	private String name;
	private String email;
	private String mobilePhone;
	private String telePhone;
	private String address;
	private String postcode;
	private String im_no;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public String getAddress() {
		return address;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getIm_no() {
		return im_no;
	}
}
