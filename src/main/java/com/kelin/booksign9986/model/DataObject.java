/*
 * Plain data holder that Gson fills from the app's JSON data, with field names serving as the JSON
 * keys. The services read it from the private data.txt file or from the server. They use its id to
 * build request URLs, its two time fields to schedule and compare updates, and its image URLs and
 * link list to download pictures.
 */
package com.kelin.booksign9986.model;

import java.util.List;

public class DataObject {
	private int id;
	/**
	 * Read by the update checker as a yyyy-MM-dd HH:mm:ss date marking when the stored data last
	 * changed.
	 */
	private String update_time_ms;
	/**
	 * Must hold an integer string; the update checker multiplies it by 60 * 1000 to get its check
	 * interval in milliseconds.
	 */
	private String update_time_url;
	private String title;
	private String url;
	private String logo;
	/**
	 * Each entry's icon URL is downloaded into the link image folder when new data is installed.
	 */
	private List<IconLink> contents;
	private List<String> welcome_images;
	private String desc_info;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUpdate_time_ms() {
		return update_time_ms;
	}
	public void setUpdate_time_ms(String update_time_ms) {
		this.update_time_ms = update_time_ms;
	}
	public String getUpdate_time_url() {
		return update_time_url;
	}
	public void setUpdate_time_url(String update_time_url) {
		this.update_time_url = update_time_url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public List<IconLink> getContents() {
		return contents;
	}
	public void setContents(List<IconLink> contents) {
		this.contents = contents;
	}
	public List<String> getWelcome_images() {
		return welcome_images;
	}
	public void setWelcome_images(List<String> welcome_images) {
		this.welcome_images = welcome_images;
	}
	public String getDesc_info() {
		return desc_info;
	}
	public void setDesc_info(String desc_info) {
		this.desc_info = desc_info;
	}
	
	@Override
	public String toString() {
		// Covers only the scalar identity fields; the lists, time fields and description are left
		// out.
		return "id: " + id + " \ttitle: " + title + " \turl: " + url + " \tlogo: " + logo;
	}
	
}
