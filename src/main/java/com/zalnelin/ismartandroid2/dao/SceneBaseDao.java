/*
 * Maps rows of the scenes table into SceneModel objects: the constructor sets the inherited table
 * name, and parseItem copies the id, img, name and orders columns of the cursor's current row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.SceneModel;

/**
 * 情景面板数据访问对象
 *
 */
public class SceneBaseDao extends AbstractDao<SceneModel>{

	public SceneBaseDao() {
		tableName = "scenes";
	}

	@Override
	public SceneModel parseItem(Cursor cur) {
		SceneModel model = new SceneModel();
		model.setId(cur.getInt(cur.getColumnIndex("id")));
		model.setImg(cur.getString(cur.getColumnIndex("img")));
		model.setName(cur.getString(cur.getColumnIndex("name")));
		model.setOrders(cur.getInt(cur.getColumnIndex("orders")));
		return model;
	}
		
}
