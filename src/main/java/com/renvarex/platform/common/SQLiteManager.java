/*
 * Keeps a table of users who logged in, in the SQLite database swi_platform.db, with each row
 * holding a user name, a password and the millisecond time of the latest save. Each public method
 * builds a fresh DatabaseHelper and opens the database. It does its work, then in finally closes
 * the database and any cursor and drops the helper, so no connection is held between calls.
 * updateOrInsert refreshes or adds one user's row, deleteUser removes rows by name, and
 * getUserList returns users newest first by that time.
 */
package com.renvarex.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarex.platform.bean.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite数据库助手类
 * 
 */
public class SQLiteManager {

	private Context mContext = null;

	private DatabaseHelper mDBHelper = null;

	public SQLiteManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取数据库助手对象
	 * 
	 */
	private synchronized void getDBHelper() {
		// A new helper is built on each call and dropped again by destroyDBHelper in each public
		// method's finally block.
		mDBHelper = new DatabaseHelper(mContext);
	}

	/**
	 * 销毁数据库助手
	 * 
	 */
	private synchronized void destroyDBHelper() {
		mDBHelper = null;
	}

	/**
	 * 更新或添加
	 * 
	 * @param user
	 * @return 0 成功, -1 失败
	 */
	public synchronized int updateOrInsert(User user) {

		SQLiteDatabase database = null;
		Cursor cursor = null;
		int result = 0;

		String userName = user.getUserName();
		String whereStr = "username=?";
		// String.valueOf turns a null user name into the text "null", so the query then matches
		// that literal text rather than SQL NULL.
		String[] whereArgs = new String[] { String.valueOf(userName) };

		try {
			getDBHelper();
			database = mDBHelper.getWritableDatabase();

			cursor = database.query("swi_user", null, whereStr, whereArgs, null,
					null, null);

			ContentValues values = new ContentValues();

			// 获取登录时的毫秒数，作为记录登录顺序的标识
			Date loginMarkTime = new Date();
			// The save time goes into loginmarktime on both paths, and getUserList sorts on it
			// descending; saves at 1000 then 2000 list the 2000 user first.
			Long markTime = loginMarkTime.getTime();

			// A matching row means an update, otherwise an insert; rows are matched only by user
			// name.
			if (cursor != null && cursor.getCount() > 0) {
				// 创建内容值
				// 只在新用户密码不为空的情况下才允许更新密码，目前只供保存用户登录时更新该用户的密码使用
				// 所以考虑密码为空的情况下不能更新原密码
				if (user.getUserPwd() != null) {
					values.put("password", user.getUserPwd());
				}
				values.put("loginmarktime", markTime);

				// 更新行
				int rowCount = database.update("swi_user", values, whereStr,
						whereArgs);
				// update returns the number of changed rows; anything but exactly one, such as two
				// rows sharing the name, reports -1.
				if (rowCount != 1) {
					result = -1;
				}
			} else {
				// 创建内容值
				values.put("username", user.getUserName());
				values.put("password", user.getUserPwd());
				values.put("loginmarktime", markTime);

				// 插入行
				long rowId = database.insert("swi_user", null, values);
				// insert returns -1 when the row could not be added.
				if (rowId == -1)
					result = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			destroyDBHelper();
		}

		return result;
	}

	/**
	 * 删除用户
	 * 
	 * @param userName
	 * @return
	 */
	public synchronized int deleteUser(String userName) {

		SQLiteDatabase db = null;

		int result = 0;

		try {
			getDBHelper();
			db = mDBHelper.getWritableDatabase();

			// Returns the number of deleted rows, 0 when no row has that name; any failure is
			// rethrown as SQLiteException.
			result = db.delete("swi_user", "username = ?",
					new String[] { String.valueOf(userName) });

		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (db != null)
				db.close();
			
			// 销毁数据库助手
			destroyDBHelper();
		}

		return result;
	}

	/**
	 * 查询用户列表数据
	 * 
	 * @return
	 */
	public List<User> getUserList() {

		List<User> userlist = new ArrayList<User>();

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			getDBHelper();
			db = mDBHelper.getReadableDatabase();

			// Only username and password are read; loginmarktime is used only for ordering.
			c = db.query("swi_user", new String[] { "username", "password" },
					null, null, null, null, "loginmarktime DESC");
			// An empty table leaves the list empty but non-null.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					User user = new User();
					user.setUserName(c.getString(c.getColumnIndex("username")));
					user.setUserPwd(c.getString(c.getColumnIndex("password")));
					userlist.add(user);

					c.moveToNext();
				}
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (db != null)
				db.close();
			if (c != null)
				c.close();

			// 销毁数据库助手
			destroyDBHelper();
		}

		return userlist;
	}

	/**
	 * 数据库助手
	 * 
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		/** 创建用户数据表sql **/
		final String CREATE_TABLE_USER_SQL = "create table swi_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT NULL,"
				+ "password TEXT NULL,"
				+ "loginmarktime DOUBLE)";

		public DatabaseHelper(Context context) {
			// Version 1: onCreate builds swi_user the first time the file is created, and
			// onUpgrade does nothing.
			super(context, "swi_platform.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(CREATE_TABLE_USER_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
