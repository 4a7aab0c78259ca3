/*
 * Spinner option pairing an int id with a label. toString returns the label, which ArrayAdapter
 * shows as the item text.
 */
package com.soldadex.bean;

/**
 * 下拉框选项，显示名称
 */
public class SpinnerDect {
	private int id;
	private String name;

	public SpinnerDect(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
