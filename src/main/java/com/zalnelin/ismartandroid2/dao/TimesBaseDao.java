/*
 * Maps rows of the times table into TimesModel objects: the constructor sets the inherited table
 * name, and parseItem copies id, devMac, orders and the open and close times of the cursor's
 * current row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.TimesModel;

/**
 * 定时器数据访问对象
 *
 */
public class TimesBaseDao extends AbstractDao<TimesModel>{

	public TimesBaseDao() {
		tableName = "times";
	}

	@Override
	public TimesModel parseItem(Cursor cur) {
		TimesModel model = new TimesModel();
		model.setId(cur.getInt(cur.getColumnIndex("id")));
		model.setDevMac(cur.getString(cur.getColumnIndex("devMac")));
		model.setOrders(cur.getInt(cur.getColumnIndex("orders")));
		// Open and close times are passed through as strings without parsing.
		model.setTimeClose(cur.getString(cur.getColumnIndex("timeClose")));
		model.setTimeOpen(cur.getString(cur.getColumnIndex("timeOpen")));
		return model;
	}
	
}
