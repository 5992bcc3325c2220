/*
 * Maps rows of the schema table into SchemaModel objects: the constructor sets the inherited table
 * name, and parseItem reads one cursor row by column name.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.SchemaModel;

/**
 * 情景模式信息数据库操作
 *
 */
public class SchemaBaseDao extends AbstractDao<SchemaModel>{

	public SchemaBaseDao() {
		tableName = "schema";
	}

	@Override
	public SchemaModel parseItem(Cursor cur) {
		// Reads only the current row and never moves the cursor; positioning it is left to the
		// caller.
		SchemaModel model = new SchemaModel();
		model.setDistance(cur.getInt(cur.getColumnIndex("distance")));
		model.setGwMac(cur.getString(cur.getColumnIndex("gwMac")));
		model.setModeID(cur.getInt(cur.getColumnIndex("ModeID")));
		model.setModeName(cur.getString(cur.getColumnIndex("ModeName")));
		model.setSenceName(cur.getString(cur.getColumnIndex("SenceName")));
		model.setTrunOn(cur.getInt(cur.getColumnIndex("TrunOn")));
		return model;
	}
	
}
