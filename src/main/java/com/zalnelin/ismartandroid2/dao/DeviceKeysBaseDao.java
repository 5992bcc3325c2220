/*
 * Reads rows of the deviceKeys table into DeviceKeysModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.DeviceKeysModel;

public class DeviceKeysBaseDao extends AbstractDao<DeviceKeysModel> {

	public DeviceKeysBaseDao() {
		super();
		tableName = "deviceKeys";
	}

	@Override
	public DeviceKeysModel parseItem(Cursor cursor) {
		// Apart from the integer id, every field, including controlcmd and irmoteBoxType, is
		// copied as a raw string without parsing. The cursor must already be on a row.
		DeviceKeysModel deviceKeysModel = new DeviceKeysModel();
		deviceKeysModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		deviceKeysModel.setName(cursor.getString(cursor.getColumnIndex("name")));
		deviceKeysModel.setControlcmd(cursor.getString(cursor
				.getColumnIndex("controlcmd")));
		deviceKeysModel.setDeviceName(cursor.getString(cursor
				.getColumnIndex("deviceName")));
		deviceKeysModel.setIrmoteBoxType(cursor.getString(cursor
				.getColumnIndex("irmoteBoxType")));
		return deviceKeysModel;
	}

}
