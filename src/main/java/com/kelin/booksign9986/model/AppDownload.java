/*
 * Mutable record of one download task. It holds what is fetched and shown (name, address,
 * notification id), its progress counters, its target file and a cancel flag set from outside
 * through setCancelled.
 */
package com.kelin.booksign9986.model;

import java.io.File;

/**
 * 一个下载任务
 */
public class AppDownload {
	private String appName;
	private String url;
	private int notifyId;
	private boolean cancelled;
	private String apkPath;
	/**
	 * The total is a long, but downSize and readSize are int and hold at most Integer.MAX_VALUE
	 * bytes.
	 */
	private long fileSize;
	private int downSize;
	private int readSize;
	private File downFile;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public void setReadSize(int readSize) {
		this.readSize = readSize;
	}

	public void setDownFile(File downFile) {
		this.downFile = downFile;
	}
}
