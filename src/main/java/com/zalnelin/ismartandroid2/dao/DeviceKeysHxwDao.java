/*
 * Reads rows of the deviceKeysHxw table into DeviceKeysHxwModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;

public class DeviceKeysHxwDao extends AbstractDao<DeviceKeysHxwModel> {
	public DeviceKeysHxwDao() {
		super();
		tableName = "deviceKeysHxw";
	}
	@Override
	public DeviceKeysHxwModel parseItem(Cursor cursor) {
		// id, deviceId and codeGroup are read as integers and data as an unparsed string. The
		// caller positions the cursor, since this method reads only its current row.
		DeviceKeysHxwModel deviceKeysHxwModel=new DeviceKeysHxwModel();
		deviceKeysHxwModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		deviceKeysHxwModel.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		deviceKeysHxwModel.setCodeGroup(cursor.getInt(cursor.getColumnIndex("codeGroup")));
		deviceKeysHxwModel.setData(cursor.getString(cursor.getColumnIndex("data")));
		return deviceKeysHxwModel;
	}

}
