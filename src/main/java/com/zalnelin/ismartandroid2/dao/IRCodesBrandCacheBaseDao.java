/*
 * Reads rows of the IRCodesBrandCache table into IRCodesBrandCacheModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.IRCodesBrandCacheModel;

public class IRCodesBrandCacheBaseDao extends AbstractDao<IRCodesBrandCacheModel> {

	public IRCodesBrandCacheBaseDao() {
		super();
		tableName = "IRCodesBrandCache";
	}

	@Override
	public IRCodesBrandCacheModel parseItem(Cursor cursor) {
		// No id column is read. CodeID is the only integer field, and DeviceType, DisplayName,
		// language and iremoteType are copied as strings. The cursor must already be on a row.
		IRCodesBrandCacheModel irCodesBrandCacheModel = new IRCodesBrandCacheModel();
		irCodesBrandCacheModel.setCodeID(cursor.getInt(cursor
				.getColumnIndex("CodeID")));
		irCodesBrandCacheModel.setDeviceType(cursor.getString(cursor
				.getColumnIndex("DeviceType")));
		irCodesBrandCacheModel.setDisplayName(cursor.getString(cursor
				.getColumnIndex("DisplayName")));
		irCodesBrandCacheModel.setLanguage(cursor.getString(cursor
				.getColumnIndex("language")));
		irCodesBrandCacheModel.setIremoteType(cursor.getString(cursor
				.getColumnIndex("iremoteType")));
		return irCodesBrandCacheModel;
	}

}
