/*
 * One home-screen icon link made of a title, an icon address and a target link, filled from the
 * data JSON by field name.
 */
package com.kelin.booksign9986.model;

/**
 * 首页图标链接，字段名即数据 JSON 的键
 */
public class IconLink {
	private String title;
	private String icon;
	private String link;

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}
}
