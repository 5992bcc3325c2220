/*
 * Shared SQLite access for model DAOs. Subclasses set tableName and build one model from the
 * current cursor row in parseItem, while models supply their columns through getDBMap. Every
 * operation catches RuntimeException, logs it under the table name and reports the failure as
 * false, null or an empty list instead of throwing.
 */
package com.zalnelin.ismartandroid2.dao;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnelin.ismartandroid2.db.DbHelper;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.BaseModel;
import com.zalnelin.ismartandroid2.service.DaoInterface;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 数据访问基类。条件是调用者拼好的SQL片段，用 joiner 连接；条件为空时作用于整张表。
 * 所有DAO共用一个进程内的数据库连接，第一次使用时打开，不关闭。
 */
public abstract class AbstractDao<T extends BaseModel> implements DaoInterface<T> {

	private static DbHelper helper;
	private static Application helperApp;

	/**
	 * Each subclass has to set this before any call, because every statement here is built from it
	 * and it is also the log tag.
	 */
	protected String tableName;

	public AbstractDao() {
	}

	public abstract T parseItem(Cursor cursor);

	/** 打开进程内应用的数据库；应用对象换了（如每个Robolectric测试）就换一个helper */
	private static synchronized SQLiteDatabase getDatabase() {
		Application app = iSmartApplication.getApp();
		if (helper == null || helperApp != app) {
			helper = new DbHelper(app);
			helperApp = app;
		}
		// After the first call, getWritableDatabase returns the already open database, so calling
		// it for each operation only reuses that connection.
		return helper.getWritableDatabase();
	}

	private static String where(List<String> conds, String joiner) {
		if (conds == null || conds.isEmpty()) {
			return null;
		}
		// For example, ["room='a'", "visible=1"] with a null joiner gives room='a' and visible=1,
		// while "or" gives room='a' or visible=1.
		return TextUtils.join(" " + (joiner == null ? "and" : joiner) + " ", conds);
	}

	private static ContentValues toValues(Map<String, Object> map) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Only Integer keeps a numeric type. Long, Double, Boolean and every other type are
			// stored as toString text, and null is stored as SQL NULL.
			if (e.getValue() instanceof Integer) {
				cv.put(e.getKey(), (Integer) e.getValue());
			} else {
				cv.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		return cv;
	}

	private List<T> query(String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(parseItem(cursor));
			}
		} catch (RuntimeException e) {
			GLog.e(tableName, sql + " : " + e);
			// Rows read before the failure are discarded, so a caller cannot tell a failed query
			// from an empty result.
			list.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public boolean insertItem(T t) {
		try {
			// SQLiteDatabase.insert reports constraint failures by returning -1 rather than
			// throwing, so both paths end in false.
			return getDatabase().insert(tableName, null, toValues(t.getDBMap())) != -1;
		} catch (RuntimeException e) {
			GLog.e(tableName, "insert : " + e);
			return false;
		}
	}

	@Override
	public boolean insertItemByTransaction(List<T> list) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			db.beginTransaction();
			for (T t : list) {
				// insertOrThrow makes a failing row throw, which skips setTransactionSuccessful,
				// so endTransaction rolls back every row of the batch. An empty list commits
				// nothing and still returns true.
				db.insertOrThrow(tableName, null, toValues(t.getDBMap()));
			}
			db.setTransactionSuccessful();
			return true;
		} catch (RuntimeException e) {
			GLog.e(tableName, "insert : " + e);
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	@Override
	public boolean deleteItemByFeiled(List<String> conds, String joiner) {
		try {
			// The count of deleted rows is ignored, so the result is true even when no row
			// matched.
			getDatabase().delete(tableName, where(conds, joiner), null);
			return true;
		} catch (RuntimeException e) {
			GLog.e(tableName, "delete : " + e);
			return false;
		}
	}

	@Override
	public boolean updateItemByFeiled(T t, List<String> conds, String joiner) {
		try {
			// Every column from getDBMap is written to each matched row, and null values overwrite
			// with NULL.
			getDatabase().update(tableName, toValues(t.getDBMap()), where(conds, joiner), null);
			return true;
		} catch (RuntimeException e) {
			GLog.e(tableName, "update : " + e);
			return false;
		}
	}

	@Override
	public List<T> selectQuery(String sql) {
		return query(sql, null);
	}

	@Override
	public List<T> getItemByFeiled(List<String> conds, String joiner, String orderBy) {
		String where = where(conds, joiner);
		// For example, conds ["room='a'"] with orderBy "orders" on table rooms gives: select *
		// from rooms where room='a' order by orders.
		return query("select * from " + tableName + (where == null ? "" : " where " + where)
				+ (orderBy == null ? "" : " order by " + orderBy), null);
	}

	@Override
	public boolean excute(String sql) {
		try {
			getDatabase().execSQL(sql);
			return true;
		} catch (RuntimeException e) {
			GLog.e(tableName, sql + " : " + e);
			return false;
		}
	}

	@Override
	public List<T> getItemInFeiled(String column, List<String> values, String unused) {
		// No values can match nothing, so no query is run.
		if (values == null || values.isEmpty()) {
			return new ArrayList<T>();
		}
		// Three values give ?,?,? and are bound as arguments. The column name itself is pasted
		// into the SQL.
		String marks = TextUtils.join(",", Collections.nCopies(values.size(), "?"));
		// The third parameter is never read.
		return query("select * from " + tableName + " where " + column + " in (" + marks + ")",
				values.toArray(new String[0]));
	}

	@Override
	public String getMax(String column, List<String> conds, String joiner) {
		String where = where(conds, joiner);
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select max(" + column + ") from " + tableName
					+ (where == null ? "" : " where " + where), null);
			// max over zero rows still returns one row holding NULL, so the result is null then.
			// Otherwise the value comes back as text, for example 7 as "7".
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			GLog.e(tableName, "max : " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
