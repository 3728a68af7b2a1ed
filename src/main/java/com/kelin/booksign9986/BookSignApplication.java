/*
 * Keeps process-wide state for the app: the loaded data object, and two bitmap caches keyed by
 * file name. One cache holds welcome pictures and the other holds icon-link pictures, and screens
 * such as the guide read them back by the picture address's file name. Creating the application
 * also starts AdverService, so the push service runs from the first launch on.
 */
package com.kelin.booksign9986;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.service.AdverService;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局应用对象：保存当前数据对象以及按文件名缓存的欢迎页和图标图片
 */
public class BookSignApplication extends Application {

	private DataObject mDataObj;
	/**
	 * A put under a name that is already present replaces the earlier bitmap, and a get for an
	 * unknown name returns null.
	 */
	private Map<String, Bitmap> mWelcomeImages = new HashMap<String, Bitmap>();
	private Map<String, Bitmap> mIconLinkImages = new HashMap<String, Bitmap>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 启动推送服务
		startService(new Intent(this, AdverService.class));
	}

	public DataObject getDataObj() {
		return mDataObj;
	}

	public void setDataObj(DataObject dataObj) {
		mDataObj = dataObj;
	}

	/**
	 * @return 数据对象的id，尚未加载数据时为-1
	 */
	public int getAppId() {
		return mDataObj == null ? -1 : mDataObj.getId();
	}

	public void addWelcomeImage(String name, Bitmap bm) {
		mWelcomeImages.put(name, bm);
	}

	public Bitmap getWelcomeImage(String name) {
		return mWelcomeImages.get(name);
	}

	public void addIconLinkImage(String name, Bitmap bm) {
		mIconLinkImages.put(name, bm);
	}

	public Bitmap getIconLinkImage(String name) {
		return mIconLinkImages.get(name);
	}
}
