/*
 * A bookmark as shown in the list, made of its id, display name and web address, with plain
 * getters and setters.
 */
package com.kelin.booksign9986.model;

/**
 * 书签
 */
public class BookmarkBean {
	private int id;
	private String name;
	private String URL;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
