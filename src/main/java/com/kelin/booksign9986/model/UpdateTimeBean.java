/*
 * Wraps the server's data update time, a single string read from JSON.
 */
package com.kelin.booksign9986.model;

/**
 * 服务器数据更新时间，格式 yyyy-MM-dd HH:mm:ss
 */
public class UpdateTimeBean {
	private String time;

	public String getTime() {
		return time;
	}
}
