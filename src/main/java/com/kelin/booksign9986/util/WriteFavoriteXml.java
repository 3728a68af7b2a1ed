/*
 * Keeps an in-memory list of bookmarks and turns it into a favorites XML document stored as a
 * private app file. insertElement appends to the list and returns the whole list serialized. Write
 * saves a given XML text and remembers the context and file name, which onReadXml needs to parse
 * the item elements back into the list. getXmlData and getDialogData read that list, the second as
 * an array of names.
 */
package com.kelin.booksign9986.util;

import android.content.Context;
import android.util.Xml;

import com.kelin.booksign9986.model.BookmarkBean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹：以XML文件保存在应用私有目录中
 */
public class WriteFavoriteXml {

	private static final String TAG = WriteFavoriteXml.class.getSimpleName();

	private static final String TAG_ITEM = "item";

	private Context mContext;
	private String mFileName;
	private List<BookmarkBean> mItems = new ArrayList<BookmarkBean>();

	/**
	 * @return 多加一项后的收藏夹XML
	 */
	public String insertElement(String name, String url) {
		BookmarkBean bean = new BookmarkBean();
		bean.setName(name);
		bean.setURL(url);
		// The item stays in the list even if serializing fails, and the returned text then holds
		// only what was written before the error.
		mItems.add(bean);

		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "favorites");
			for (BookmarkBean item : mItems) {
				serializer.startTag(null, TAG_ITEM);
				serializer.attribute(null, "name", item.getName());
				serializer.attribute(null, "url", item.getURL());
				serializer.endTag(null, TAG_ITEM);
			}
			serializer.endTag(null, "favorites");
			serializer.endDocument();
		} catch (Exception e) {
			LogUtil.e(TAG, "insertElement(), error.", e);
		}
		return writer.toString();
	}

	/**
	 * 把XML保存到应用私有目录下的 fileName 文件
	 */
	public void Write(Context context, String fileName, String xml) {
		mContext = context;
		mFileName = fileName;
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(xml.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "Write(), error.", e);
		}
	}

	/**
	 * 读回上次保存的收藏夹文件
	 */
	public void onReadXml() {
		List<BookmarkBean> items = new ArrayList<BookmarkBean>();
		try {
			// Write must have run first because it sets mContext and mFileName. Without them this
			// call fails inside the try and ends with an empty list.
			FileInputStream fis = mContext.openFileInput(mFileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fis, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
					BookmarkBean bean = new BookmarkBean();
					bean.setName(parser.getAttributeValue(null, "name"));
					bean.setURL(parser.getAttributeValue(null, "url"));
					items.add(bean);
				}
			}
			fis.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "onReadXml(), error.", e);
		}
		// The list is replaced even after an error, so a missing file leaves an empty list rather
		// than the old items. Items parsed before a parse error are kept.
		mItems = items;
	}

	public List<BookmarkBean> getXmlData() {
		return mItems;
	}

	public String[] getDialogData() {
		String[] names = new String[mItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mItems.get(i).getName();
		}
		return names;
	}
}
