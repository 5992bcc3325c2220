/*
 * Reads rows of the alarmHistory table into SafetyDeviceAlarmHistoryModel objects, one per call on
 * the cursor's current row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

public class SafetyDeviceAlarmHistoryBaseDao extends
		AbstractDao<SafetyDeviceAlarmHistoryModel> {

	public SafetyDeviceAlarmHistoryBaseDao() {
		super();
		tableName = "alarmHistory";
	}

	@Override
	public SafetyDeviceAlarmHistoryModel parseItem(Cursor cursor) {
		SafetyDeviceAlarmHistoryModel safetyDeviceAlarmHistoryModel = new SafetyDeviceAlarmHistoryModel();
		safetyDeviceAlarmHistoryModel.setId(cursor.getInt(cursor
				.getColumnIndex("id")));
		safetyDeviceAlarmHistoryModel.setDevMac(cursor.getString(cursor
				.getColumnIndex("devMac")));
		// time and read are both copied as strings and are not converted to a date or a boolean,
		// so callers see exactly what each column holds.
		safetyDeviceAlarmHistoryModel.setTime(cursor.getString(cursor
				.getColumnIndex("time")));
		safetyDeviceAlarmHistoryModel.setUserName(cursor.getString(cursor
				.getColumnIndex("userName")));
		safetyDeviceAlarmHistoryModel.setRead(cursor.getString(cursor
				.getColumnIndex("read")));

		// The device name, type and room come from this table's own columns on each history entry;
		// nothing here looks them up elsewhere.
		safetyDeviceAlarmHistoryModel.setDevName(cursor.getString(cursor
				.getColumnIndex("devName")));
		safetyDeviceAlarmHistoryModel.setDevType(cursor.getString(cursor
				.getColumnIndex("devType")));
		safetyDeviceAlarmHistoryModel.setRoom(cursor.getString(cursor
				.getColumnIndex("room")));
		return safetyDeviceAlarmHistoryModel;
	}

}
