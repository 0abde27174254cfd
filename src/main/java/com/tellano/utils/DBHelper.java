/*
 * Stores login accounts in one SQLite table. Most text columns are passed through
 * PTEncryptUtil.encode on write and decode on read, so every lookup by username, userid or
 * usertype compares against the encoded form. The shared db field is opened on demand by
 * establishDb and closed again by cleanup, and most public methods do both within one call. When
 * the constructor runs and the isEncrypt flag of SharedPreferencesUserInfoCache is false, every
 * existing row is read and rewritten in encoded form. The oldest and newest accounts are found by
 * scanning login_time values and then looking up the row holding that time.
 */
package com.tellano.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.welrano.utils.PTDebug;
import com.welrano.utils.PTEncryptUtil;
import com.welrano.utils.PTMD5Util;
import com.tellano.engine.manager.impl.SharedPreferencesUserInfoCache;

public class DBHelper {
	public static final String DB_NAME = "pt_example.db";
	public static final int DB_VERSION = 1;
	public static final String[] USER_COLS = { DBUser.USERNAME, DBUser.PASSWORD, DBUser.ISSAVED };
	public static final String USER_TABLE_NAME = "sevenga_user_table_100";

	/**
	 * Single connection shared by all methods; null means closed, and establishDb reopens it on
	 * the next call.
	 */
	private SQLiteDatabase db;
	private DBOpenHelper dbOpenHelper;

	/**
	 * Column names for the account table; the primary key _ID comes from BaseColumns.
	 */
	public static final class DBUser implements BaseColumns {
		public static final String DISPLAYNAME = "displayname";
		public static final String LOGINTOKEN = "logintoken";
		public static final String LOGINTIME = "login_time";
		public static final String USERID = "userid";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String USERTYPE = "usertype";
		public static final String ISSAVED = "issaved";
	}

	/**
	 * 初始化DBHelper，并判断数据库中的账号密码是否已经加密，没有加密的将进行加密处理
	 */
	public DBHelper(Context ctx) {
		// The database must be opened before checkIsEncrypted, which does nothing while db is
		// null. When the flag makes it skip, the connection opened here stays open until some
		// later method calls cleanup.
		dbOpenHelper = new DBOpenHelper(ctx);
		establishDb();
		checkIsEncrypted();
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			// Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Every column is text except _ID and issaved, including login_time, so a long stored
			// there is held and compared as its decimal text.
			_db.execSQL("create table " + USER_TABLE_NAME + " (" + BaseColumns._ID + " integer primary key," + DBUser.USERNAME + " text, " + DBUser.PASSWORD + " text, " + DBUser.USERID + " text, " + DBUser.DISPLAYNAME + " text, " + DBUser.LOGINTOKEN
					+ " text, " + DBUser.USERTYPE + " text, " + DBUser.LOGINTIME + " text, " + DBUser.ISSAVED + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: the table and all stored accounts are dropped, then
			// recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
			onCreate(db);
		}
	}

	private void checkIsEncrypted() {
		// Walks each row once with moveToFirst and moveToNext and writes the encoded values back
		// into the same row.
		if (!SharedPreferencesUserInfoCache.isEncrypt && null != db) {
			// 对数据库中的用户名与密码进行加密处理
			Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
			int rowCount = cursor.getCount();
			if (rowCount > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < rowCount; i++) {
					ContentValues values = new ContentValues();
					values.put(DBHelper.DBUser.USERNAME, PTEncryptUtil.encode(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.USERNAME))));
					// The password is MD5-hashed before encoding here, while insertOrUpdate and
					// update encode the value they are given as is. An empty or null password is
					// stored as an empty string.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.PASSWORD)))) {
						values.put(DBHelper.DBUser.PASSWORD,
								PTEncryptUtil.encode(PTMD5Util.md5(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.PASSWORD)))));
					} else {
						values.put(DBHelper.DBUser.PASSWORD, "");
					}

					values.put(DBHelper.DBUser.USERID, PTEncryptUtil.encode(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.USERID))));
					values.put(DBHelper.DBUser.DISPLAYNAME, PTEncryptUtil.encode(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.DISPLAYNAME))));
					values.put(DBHelper.DBUser.LOGINTOKEN, PTEncryptUtil.encode(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.LOGINTOKEN))));
					values.put(DBHelper.DBUser.USERTYPE, PTEncryptUtil.encode(cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.USERTYPE))));
					// login_time and issaved are copied back exactly as read, without encoding.
					values.put(DBHelper.DBUser.LOGINTIME, cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.LOGINTIME)));
					values.put(DBHelper.DBUser.ISSAVED, cursor.getString(cursor.getColumnIndex(DBHelper.DBUser.ISSAVED)));
					// Each row is matched by its own _ID, so every write changes only the row that
					// was read.
					db.update(USER_TABLE_NAME, values, DBUser._ID + " = '" + cursor.getString(cursor.getColumnIndex(DBUser._ID)) + "'", null);
					cursor.moveToNext();
				}
			}
			cursor.close();
			// Closes the connection after the rewrite, so the next public call opens a new one.
			cleanup();
		}
	}

	private void establishDb() {
		// Reuses an already open connection instead of opening a second one.
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			// Clearing the field is what lets establishDb open the database again later.
			db = null;
		}
	}

	/**
	 * 根据username删除数据库中账户信息
	 */
	public long deleteName(String username) {
		establishDb();
		// Matches rows by the encoded username and returns how many were deleted. Unlike the query
		// methods, it does not close the connection afterward.
		return db.delete(USER_TABLE_NAME, DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'", null);
	}

	/**
	 * 根据usertype删除数据库中账户信息
	 */
	public long deleteType(String usertype) {
		PTDebug.log_warning("deleteType ====》》  删除");
		establishDb();
		// Deletes every account whose encoded usertype matches and returns the count. The
		// connection is left open.
		return db.delete(USER_TABLE_NAME, DBUser.USERTYPE + " = '" + PTEncryptUtil.encode(usertype) + "'", null);
	}

	/**
	 * 保存或者更新用户信息，已存在的userid则更新
	 */
	public long insertOrUpdate(String username, String password, String userid, String displayname, String logintoken, String usertype, long login_time, int issaved) {
		long rowID = -1;
		PTDebug.log_error("保存或更新用户名密码");
		establishDb();
		boolean userExists = false;
		// queryAllUserId decodes each stored userid and leaves the connection open, and this
		// method keeps using that connection. userid must not be null, or equals throws.
		String[] userids = queryAllUserId();
		for (int i = 0; i < userids.length; i++) {
			if (userid.equals(userids[i])) { // 更新
				userExists = true;
				break;
			}
		}
		if (userExists) {
			// An existing userid goes through the seven-argument update, which does not write
			// issaved. The issaved argument is stored only when a new row is inserted.
			rowID = update(username, password, userid, displayname, logintoken, usertype, login_time);
		} else {
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put(DBUser.USERNAME, PTEncryptUtil.encode(username));
				values.put(DBUser.PASSWORD, PTEncryptUtil.encode(password));
				values.put(DBUser.USERID, PTEncryptUtil.encode(userid));
				values.put(DBUser.DISPLAYNAME, PTEncryptUtil.encode(displayname));
				values.put(DBUser.LOGINTOKEN, PTEncryptUtil.encode(logintoken));
				values.put(DBUser.USERTYPE, PTEncryptUtil.encode(usertype));
				values.put(DBUser.LOGINTIME, login_time);
				values.put(DBUser.ISSAVED, issaved);
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
				rowID = db.insert(USER_TABLE_NAME, null, values);
			}
		}
		// Closes the connection whether the row was inserted or updated.
		cleanup();
		return rowID;
	}

	/**
	 * 查找最早登录的账号
	 */
	public String oldLogin() {
		establishDb();

		Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
		int rowCount = cursor.getCount();

		// The search starts at the current time, so only rows with an earlier login_time can lower
		// it. For stored times 1000, 500 and 2000 it settles on 500. A table that is empty, or
		// holds only future times, leaves the current time in place.
		long currentTime = System.currentTimeMillis();
		long time = currentTime;
		if (rowCount > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				long tempTime = cursor.getLong(cursor.getColumnIndex(DBUser.LOGINTIME));

				if (tempTime < time) {
					time = tempTime;
				}

				cursor.moveToNext();
			}
		}

		// Looks up the row holding the chosen time; if several rows share it, the first one
		// returned wins. When no row has that time, username stays empty.
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.LOGINTIME + " = '" + time + "'";
		Cursor searchCursor = db.rawQuery(sqlQuery, null);
		String username = "";
		if (searchCursor.getCount() > 0) {
			searchCursor.moveToFirst();
			username = searchCursor.getString(searchCursor.getColumnIndex(DBUser.USERNAME));
		}
		cursor.close();
		searchCursor.close();
		cleanup();
		// The stored name is encoded, so it is decoded before returning.
		return PTEncryptUtil.decode(username);
	}

	/**
	 * 获得所有userid
	 */
	public String[] queryAllUserId() {
		String[] userids = null;
		establishDb();
		if (db != null) {
			Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
			int rowCount = cursor.getCount();
			// The array is sized to the row count, so an empty table yields a zero-length array.
			// This method does not call cleanup.
			userids = new String[rowCount];
			if (rowCount > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < rowCount; i++) {
					userids[i] = PTEncryptUtil.decode(cursor.getString(cursor.getColumnIndex(DBUser.USERID)));
					cursor.moveToNext();
				}
			}
			cursor.close();

		} else {
			// When no database could be opened, an empty array is returned instead of null.
			userids = new String[0];
		}
		return userids;
	}

	/**
	 * 获得所有username
	 */
	public String[] queryAllUserName() {
		String[] usernames = null;
		establishDb();
		if (db != null) {
			Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
			int rowCount = cursor.getCount();
			usernames = new String[rowCount];
			if (rowCount > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < rowCount; i++) {
					usernames[i] = PTEncryptUtil.decode(cursor.getString(cursor.getColumnIndex(DBUser.USERNAME)));

					cursor.moveToNext();
				}
			}
			cursor.close();
			// Unlike queryAllUserId, this method closes the connection before returning.
			cleanup();
		} else {
			cleanup();
			usernames = new String[0];
		}
		return usernames;
	}

	/**
	 * 根据username获得displayname
	 */
	public String queryDisplayNameByName(String username) {
		establishDb();
		// Matches the encoded username and reads the first matching row. With no match the empty
		// string is decoded and returned. The lookups for login token, userid, password and
		// usertype below work the same way.
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(DBUser.DISPLAYNAME));
		}
		cursor.close();
		cleanup();
		return PTEncryptUtil.decode(result);
	}

	/**
	 * 查找最近登录的账号
	 */
	public String queryLastestLoginAccount() {
		establishDb();
		Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
		int rowCount = cursor.getCount();
		// The search starts at 0, so any positive login_time replaces it. For stored times 1000,
		// 500 and 2000 it ends at 2000.
		long time = 0;
		if (rowCount > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				long tempTime = cursor.getLong(cursor.getColumnIndex(DBUser.LOGINTIME));
				if (tempTime > time) {
					time = tempTime;
				}
				cursor.moveToNext();
			}
		}
		// Reads the first row whose login_time equals the maximum. For an empty table the time
		// stays 0, and no row is found unless one stores 0.
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.LOGINTIME + " = '" + time + "'";
		Cursor searchCursor = db.rawQuery(sqlQuery, null);
		String username = "";
		if (searchCursor.getCount() > 0) {
			searchCursor.moveToFirst();
			username = searchCursor.getString(searchCursor.getColumnIndex(DBUser.USERNAME));
		}
		cursor.close();
		searchCursor.close();
		cleanup();
		return PTEncryptUtil.decode(username);
	}

	/**
	 * 根据username获得logintoken
	 */
	public String queryLoginTokenByName(String username) {
		establishDb();
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(DBUser.LOGINTOKEN));
		}
		cursor.close();
		cleanup();
		return PTEncryptUtil.decode(result);
	}

	/**
	 * 通过用户名查询用户Id
	 */
	public String queryLoginUseridByName(String username) {
		establishDb();
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(DBUser.USERID));
		}
		cursor.close();
		cleanup();
		return PTEncryptUtil.decode(result);
	}

	/**
	 * 根据username获得对应的password
	 */
	public String queryPasswordByName(String username) {
		establishDb();
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Returns the decoded stored value. For rows rewritten by checkIsEncrypted this is the
			// MD5 form of the password, not the password itself.
			result = cursor.getString(cursor.getColumnIndex(DBUser.PASSWORD));
		}
		cursor.close();
		cleanup();
		return PTEncryptUtil.decode(result);
	}

	/**
	 * 根据username获得对应的usertype
	 */
	public String queryUserTypeByName(String username) {
		establishDb();
		String sqlQuery = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = '" + PTEncryptUtil.encode(username) + "'";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(DBUser.USERTYPE));
		}
		cursor.close();
		cleanup();
		return PTEncryptUtil.decode(result);
	}

	/**
	 * 通过userid更新登录时间、logintoken和usertype
	 */
	public long update(String userid, String logintoken, String usertype, long logintime) {
		// Rows are selected by encoded userid, and the return value is the number of rows changed,
		// not a row id. Username, password, displayname and issaved are left unchanged.
		long rowID = -1;
		establishDb();
		ContentValues values = new ContentValues();
		values.put(DBUser.USERID, PTEncryptUtil.encode(userid));
		values.put(DBUser.LOGINTIME, logintime);
		values.put(DBUser.USERID, PTEncryptUtil.encode(userid));
		values.put(DBUser.LOGINTOKEN, PTEncryptUtil.encode(logintoken));
		values.put(DBUser.USERTYPE, PTEncryptUtil.encode(usertype));
		rowID = db.update(USER_TABLE_NAME, values, DBUser.USERID + " = '" + PTEncryptUtil.encode(userid) + "'", null);
		cleanup();
		return rowID;
	}

	/**
	 * Overwrites every field except issaved for rows matching the encoded userid and returns the
	 * count changed. insertOrUpdate calls this after it has found the userid.
	 */
	public long update(String username, String password, String userid, String displayname, String logintoken, String usertype, long logintime) {
		long rowID = -1;
		establishDb();
		ContentValues values = new ContentValues();
		values.put(DBUser.USERNAME, PTEncryptUtil.encode(username));
		values.put(DBUser.PASSWORD, PTEncryptUtil.encode(password));
		values.put(DBUser.USERID, PTEncryptUtil.encode(userid));
		values.put(DBUser.LOGINTIME, logintime);
		values.put(DBUser.DISPLAYNAME, PTEncryptUtil.encode(displayname));
		values.put(DBUser.LOGINTOKEN, PTEncryptUtil.encode(logintoken));
		values.put(DBUser.USERTYPE, PTEncryptUtil.encode(usertype));
		rowID = db.update(USER_TABLE_NAME, values, DBUser.USERID + " = '" + PTEncryptUtil.encode(userid) + "'", null);
		cleanup();
		return rowID;
	}
}
