/*
 * Reads rows of the custom table into CustomModel objects, copying the name, rcdeviceaddr, tag, x,
 * y and type columns along with id.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.CustomModel;

public class CustomBaseDao extends AbstractDao<CustomModel> {

	public CustomBaseDao() {
		super();
		tableName = "custom";
	}

	@Override
	public CustomModel parseItem(Cursor cursor) {
		// Only name and rcdeviceaddr are read as strings; tag, x, y and type come back as ints
		// through getInt.
		CustomModel customModel = new CustomModel();
		customModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		customModel.setName(cursor.getString(cursor.getColumnIndex("name")));
		customModel.setRcdeviceaddr(cursor.getString(cursor
				.getColumnIndex("rcdeviceaddr")));
		customModel.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
		customModel.setX(cursor.getInt(cursor.getColumnIndex("x")));
		customModel.setY(cursor.getInt(cursor.getColumnIndex("y")));
		customModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return customModel;
	}

}
