/*
 * SQLite access to the download table through a SQLiteHelper. It lists all records, records a new
 * download's name, size and save path, and deletes a record by _id. Write failures are logged
 * instead of thrown. create() reports them as false, and delete() reports them as zero affected
 * rows.
 */
package com.kelin.booksign9986.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kelin.booksign9986.db.SQLiteHelper;
import com.kelin.booksign9986.model.DownloadBean;
import com.kelin.booksign9986.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	
	private static final String TAG = DownloadDao.class.getSimpleName();
	
	private static DownloadDao INSTANCE;
	
	public static synchronized DownloadDao getInstance(Context cxt){
		
		if(INSTANCE == null){
			INSTANCE = new DownloadDao(cxt);
		}
		
		return INSTANCE;
	}
	
	private SQLiteHelper mHelper;
	private Context mContext;

	/**
	 * Public like getInstance, so each direct construction makes its own SQLiteHelper.
	 */
	public DownloadDao(Context cxt) {
		mHelper = new SQLiteHelper(cxt);
		mContext = cxt;
	}

	/**
	 * Returns every download row read through a readable database. An empty table gives an empty
	 * list. Size is read back as a long even though create() binds it as a string.
	 */
	public List<DownloadBean> getDownloadList() {
		
		List<DownloadBean> returnList = new ArrayList<DownloadBean>();
		returnList.clear();
		
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"SELECT * FROM download", null);

		int idColumn = cursor.getColumnIndex("_id");
		int savePathColumn = cursor.getColumnIndex("save_path");
		int nameColumn = cursor.getColumnIndex("name");
		int sizeColumn = cursor.getColumnIndex("size");
		if (cursor.moveToFirst()) {
			do {
				DownloadBean bean = new DownloadBean();
				bean.setId(cursor.getInt(idColumn));
				bean.setName(cursor.getString(nameColumn));
				bean.setSavePath(cursor.getString(savePathColumn));
				bean.setSize(cursor.getLong(sizeColumn));
				returnList.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return returnList;
	}

	/**
	 * 记录下载DownloadBean
	 * 
	 * @param name
	 * @param savePath
	 * @param size
	 * @return true=记录成功,false=记录失败
	 */
	public boolean create(String name, String savePath, long size) {
		boolean isSuccess = true;
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String sql;
		
		sql = "insert into download (name, size, save_path) values(?,?,?);";

		try {
			db.execSQL(sql, new Object[] { String.valueOf(name),
					String.valueOf(size), String.valueOf(savePath) });

		} catch (SQLException e) {
			isSuccess = false;
			LogUtil.e(TAG, "插入/更新记录出错");
		}

		return isSuccess;
	}
	
	/**
	 * 删除选中的DownloadBean纪录
	 * 
	 * @param toDelete
	 * @return 影响行数
	 */
	public int delete(DownloadBean toDelete) {
		int affected = 0;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		String toDeleteId = String.valueOf(toDelete.getId());
		try {
			affected = db.delete("download", "_id=?", new String[] { toDeleteId });
		} catch (SQLException e) {
			LogUtil.e(TAG, "删除记录出错", e);
		}

		return affected;
	}
}
