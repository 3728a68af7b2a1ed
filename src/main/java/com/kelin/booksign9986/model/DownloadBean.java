/*
 * One download record with the same four values as a row of the download table (id, file name,
 * save path and size), with plain getters and setters.
 */
package com.kelin.booksign9986.model;

/**
 * 下载记录
 */
public class DownloadBean {
	private int id;
	private String name;
	private String savePath;
	private long size;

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

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
