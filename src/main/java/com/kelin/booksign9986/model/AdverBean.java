/*
 * A push message with title, content, link and update time. It has no setters, so its values come
 * in by field name from the push JSON, and toString lists all four separated by tabs.
 */
package com.kelin.booksign9986.model;

/**
 * 推送消息，字段名即推送 JSON 的键
 */
public class AdverBean {
	private String title;
	private String content;
	private String link;
	private String updateTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public String toString() {
		return "title: " + title + " \tcontent: " + content + " \tlink: " + link + " \tupdateTime: " + updateTime;
	}
}
