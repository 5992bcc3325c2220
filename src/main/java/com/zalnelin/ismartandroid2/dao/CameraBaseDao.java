/*
 * Reads rows of the camera table into CameraModel objects, one model per call to parseItem.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.CameraModel;

public class CameraBaseDao extends AbstractDao<CameraModel> {

	public CameraBaseDao() {
		super();
		tableName = "camera";
	}

	@Override
	public CameraModel parseItem(Cursor cursor) {
		// Every column except id, including loginPwd and reserve, is copied as a string. The query
		// must include each column read here, since getColumnIndex returns -1 for an absent one.
		CameraModel cameraModel = new CameraModel();
		cameraModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cameraModel
				.setCameraID(cursor.getString(cursor.getColumnIndex("cameraID")));
		cameraModel
				.setLoginName(cursor.getString(cursor.getColumnIndex("loginName")));
		cameraModel
				.setLoginPwd(cursor.getString(cursor.getColumnIndex("loginPwd")));
		cameraModel
				.setReserve(cursor.getString(cursor.getColumnIndex("reserve")));
		return cameraModel;
	}

}
