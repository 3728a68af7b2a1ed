/*
 * Wraps a list of AdverBean objects behind a plain getter and setter.
 */
package com.kelin.booksign9986.model;

import java.util.List;

public class AdverBeanList {
	private List<AdverBean> ads;

	public List<AdverBean> getAds() {
		return ads;
	}

	public void setAds(List<AdverBean> ads) {
		this.ads = ads;
	}
	
}
