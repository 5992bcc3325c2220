/*
 * Reads rows of the sceneAction table into SceneActionModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.SceneActionModel;

public class SceneActionBaseDao extends AbstractDao<SceneActionModel> {

	public SceneActionBaseDao() {
		super();
		tableName = "sceneAction";
	}

	@Override
	public SceneActionModel parseItem(Cursor cursor) {
		SceneActionModel sceneActionModel = new SceneActionModel();
		// id, actionId and orders are integers, while data, devMac and scene are copied as
		// strings. The cursor must already be on the row.
		sceneActionModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		sceneActionModel
				.setActionId(cursor.getInt(cursor.getColumnIndex("actionId")));
		sceneActionModel.setData(cursor.getString(cursor.getColumnIndex("data")));
		sceneActionModel
				.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
		sceneActionModel.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		sceneActionModel.setScene(cursor.getString(cursor.getColumnIndex("scene")));
		return sceneActionModel;
	}

}
