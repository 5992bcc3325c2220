/*
 * Reads rows of the action table into ActionModel objects; the constructor points the inherited
 * tableName at that table.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.ActionModel;

public class ActionBaseDao extends AbstractDao<ActionModel> {

	public ActionBaseDao() {
		super();
		tableName = "action";
	}

	@Override
	public ActionModel parseItem(Cursor cursor) {
		// Reads only the cursor's current row and never moves the cursor, so the caller must
		// position it on a row first.
		ActionModel actionModel = new ActionModel();
		actionModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		actionModel.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
		actionModel
				.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
		actionModel.setName(cursor.getString(cursor.getColumnIndex("name")));
		actionModel.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return actionModel;
	}
}
