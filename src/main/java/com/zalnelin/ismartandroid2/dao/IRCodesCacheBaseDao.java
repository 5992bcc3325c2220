/*
 * Reads rows of the IRCodesCache table into IRCodesCacheModel objects, copying ten stored columns
 * and then resetting two in-memory status fields.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.IRCodesCacheModel;

public class IRCodesCacheBaseDao extends AbstractDao<IRCodesCacheModel> {

	public IRCodesCacheBaseDao() {
		super();
		tableName = "IRCodesCache";
	}

	@Override
	public IRCodesCacheModel parseItem(Cursor cursor) {
		IRCodesCacheModel irCodesCacheModel = new IRCodesCacheModel();
		irCodesCacheModel.setCodeID(cursor.getInt(cursor.getColumnIndex("CodeID")));
		irCodesCacheModel.setCodeData(cursor.getString(cursor
				.getColumnIndex("CodeData")));
		// CodeLen comes from its own column and is not computed from CodeData.
		irCodesCacheModel.setCodeLen(cursor.getInt(cursor.getColumnIndex("CodeLen")));
		irCodesCacheModel.setDeviceType(cursor.getString(cursor
				.getColumnIndex("DeviceType")));
		irCodesCacheModel.setDisplayName(cursor.getString(cursor
				.getColumnIndex("DisplayName")));
		irCodesCacheModel.setEnable(cursor.getInt(cursor.getColumnIndex("Enable")));
		irCodesCacheModel.setKeyName(cursor.getInt(cursor.getColumnIndex("KeyName")));
		irCodesCacheModel.setModelID(cursor.getInt(cursor.getColumnIndex("ModelID")));
		irCodesCacheModel.setBrandId(cursor.getInt(cursor.getColumnIndex("brandId")));
		irCodesCacheModel.setIremoteType(cursor.getString(cursor
				.getColumnIndex("iremoteType")));
		// DownloadStatu and TestStatu have no column here. Setting both to 0 means every model
		// loaded from the database starts with those fields at 0, whatever value the model's own
		// initialiser would give.
		irCodesCacheModel.DownloadStatu = 0;
		irCodesCacheModel.TestStatu = 0;
		return irCodesCacheModel;
	}

}
