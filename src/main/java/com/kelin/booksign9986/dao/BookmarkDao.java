/*
 * SQLite access to the favorites table, through a SQLiteHelper. It lists every row, inserts a row
 * or updates a row's time matched by name, prunes rows older than a day, and deletes by _id. SQL
 * errors during writes are logged and swallowed.
 */
package com.kelin.booksign9986.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.kelin.booksign9986.db.SQLiteHelper;
import com.kelin.booksign9986.model.BookmarkBean;
import com.kelin.booksign9986.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao {
	
	private static final String TAG = BookmarkDao.class.getSimpleName();
	
	private static BookmarkDao INSTANCE;
	
	public static synchronized BookmarkDao getInstance(Context cxt){
		
		if(INSTANCE == null){
			INSTANCE = new BookmarkDao(cxt);
		}
		
		return INSTANCE;
	}
	
	private SQLiteHelper mHelper;
	private Context mContext;

	/**
	 * The constructor is public, so callers can bypass getInstance, and each instance creates its
	 * own SQLiteHelper.
	 */
	public BookmarkDao(Context cxt) {
		mHelper = new SQLiteHelper(cxt);
		mContext = cxt;
	}

	/**
	 * Returns every favorites row in query order. An empty table gives an empty list. Columns are
	 * looked up by name, so the id, name and URL fields follow the table's column names.
	 */
	public List<BookmarkBean> getHistoryList() {
		
		List<BookmarkBean> returnList = new ArrayList<BookmarkBean>();
		returnList.clear();
		
		Cursor cursor = mHelper.getWritableDatabase().rawQuery(
				"SELECT * FROM favorites", null);

		int idColumn = cursor.getColumnIndex("_id");
		int urlColumn = cursor.getColumnIndex("url");
		int nameColumn = cursor.getColumnIndex("name");
		if (cursor.moveToFirst()) {
			do {
				BookmarkBean bean = new BookmarkBean();
				bean.setId(cursor.getInt(idColumn));
				bean.setName(cursor.getString(nameColumn));
				bean.setURL(cursor.getString(urlColumn));
				returnList.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return returnList;
	}

	/**
	 * 更新纪录或者插入纪录
	 * 
	 * @param url
	 * @param time
	 * @return 1=插入新纪录,0=更新纪录
	 */
	public int updateOrAdd(String title, String url, long time) {
		int returnVal = 0;
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String sql;
		Object[] args;
		
		// Rows are matched on name, not URL. A null title becomes the string "null" through
		// String.valueOf.
		Cursor select = db.rawQuery("SELECT * FROM favorites where name=?",
				new String[] { String.valueOf(title) });
		// An existing name only has its time refreshed. The stored URL is left unchanged.
		if (select.moveToFirst()) {
			sql = "update favorites set time=? where name=?";
			args = new Object[] { time, String.valueOf(title) };
			Log.i("update: ", title);
			returnVal = 0;
		} else {
			
			sql = "insert into favorites (url, time, name) values(?,?,?);";
			args = new Object[] { String.valueOf(url), String.valueOf(time),
					String.valueOf(title) };
			returnVal = 1;
		}

		// The return value reflects only the branch taken. If execSQL throws, the caller still
		// gets 0 or 1.
		try {
			db.execSQL(sql, args);

		} catch (SQLException e) {
			LogUtil.e(TAG, "插入/更新记录出错");
		}

		finally {

			if (select.isClosed() == false)
				select.close();

		}

		return returnVal;
	}
	
	/**
	 * 删除过时24小时的历史纪录
	 * @param cxt
	 */
	public void deleteOutOfDate(Context cxt){
		// The cutoff is the current epoch seconds minus 86400. For example, a now of 1700000000
		// gives 1699913600, and rows whose time is below that are deleted.
		int nowTime = (int) Math.floor(System.currentTimeMillis() / 1000) - 60*60*24;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		String sql = "delete from favorites where " + nowTime + ">time";
		
		try {
			db.execSQL(sql);
			
		} catch (SQLException e) {
			LogUtil.e(TAG, "删除过时记录出错");
		}
	}
	
	/**
	 * 删除选中的记录
	 * 
	 * @param toDelete
	 * @return 影响行数
	 */
	public int delete(BookmarkBean toDelete) {
		// Returns the number of rows removed, and 0 if no row had that id or the delete threw.
		int affected = 0;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		String toDeleteId = String.valueOf(toDelete.getId());
		try {
			affected = db.delete("favorites", "_id=?", new String[] { toDeleteId });
		} catch (SQLException e) {
			LogUtil.e(TAG, "删除记录出错", e);
		}

		return affected;
	}
}
