/*
 * Holds a city's pinyin. getPy returns the py constructor argument.
 */
package com.soldadex.bean;

/**
 * 城市，取自 city.db
 */
public class City {
	private String py;

	public City(String name, String py) {
		this.py = py;
	}

	/**
	 * 拼音
	 */
	public String getPy() {
		return py;
	}
}
