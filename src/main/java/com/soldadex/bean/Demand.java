/*
 * Read-only listing record: twelve String fields about the item, its price and its location, plus
 * a nested Address for contact details. Like Address, it has only getters, so nothing in this
 * class assigns its fields.
 */
package com.soldadex.bean;

/**
 * 供求信息
 */
public class Demand {
	/**
	 * Nothing here assigns it, so it may be null when callers read contact details.
	 */
	private Address address;
	private String prcName;
	private String prcDesc;
	private String price;
	private String priceMark;
	private String prcTotal;
	private String prcMinTotal;
	private String prcDate;
	private String prcMark;
	private String prcType;
	private String province;
	private String city;
	private String area;

	public Address getAddress() {
		return address;
	}

	public String getPrcName() {
		return prcName;
	}

	public String getPrcDesc() {
		return prcDesc;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceMark() {
		return priceMark;
	}

	public String getPrcTotal() {
		return prcTotal;
	}

	public String getPrcMinTotal() {
		return prcMinTotal;
	}

	public String getPrcDate() {
		return prcDate;
	}

	public String getPrcMark() {
		return prcMark;
	}

	public String getPrcType() {
		return prcType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}
}
