/*
 * Reads rows of the lightgroup table into LightGroupModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.LightGroupModel;

public class LightGroupBaseDao extends AbstractDao<LightGroupModel> {

	public LightGroupBaseDao() {
		super();
		
		tableName = "lightgroup";
	}

	@Override
	public LightGroupModel parseItem(Cursor cursor) {
		// mainAddr and memberAddr are copied as stored strings with no splitting or parsing. The
		// cursor must already point at the row to read.
		LightGroupModel lightGroupModel = new LightGroupModel();
		lightGroupModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		lightGroupModel.setMainAddr(cursor.getString(cursor.getColumnIndex("mainAddr")));
		lightGroupModel.setMemberAddr(cursor.getString(cursor.getColumnIndex("memberAddr")));
		return lightGroupModel;
	}

}
