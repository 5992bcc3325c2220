/*
 * Writes and reads rows of the rl_device_gateway table. insertItem turns the model's getDBMap into
 * a REPLACE INTO statement run by the inherited excute, and parseItem rebuilds id, deviceAddr and
 * gatewayAddr from a row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.SafetyDeviceGetwayRelationModel;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SafetyDeviceGetwayRelationBaseDao extends
		AbstractDao<SafetyDeviceGetwayRelationModel> {

	public SafetyDeviceGetwayRelationBaseDao() {
		super();
		tableName = "rl_device_gateway";
	}

	@Override
	public boolean insertItem(SafetyDeviceGetwayRelationModel obj) {
		// Names and values are paired by position, which relies on the map's keySet and values
		// iterating in the same order. For example, deviceAddr="A'1" and gatewayAddr="G7" give
		// replace into rl_device_gateway(deviceAddr,gatewayAddr)  values('A''1','G7').
		Map<String, Object> objMap = obj.getDBMap();
		Set<String> keys = objMap.keySet();
		Collection<Object> values = objMap.values();
		StringBuilder nameCause = new StringBuilder(tableName + "(");
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			nameCause.append(it.next());
			if (it.hasNext()) {
				nameCause.append(",");
			}
		}
		nameCause.append(") ");
		StringBuilder valCause = new StringBuilder(" values(");
		Iterator<Object> it1 = values.iterator();
		while (it1.hasNext()) {
			Object val = it1.next();
			if (val instanceof String) {
				// double single quotes so string values stay inside the SQL literal
				valCause.append("'" + val.toString().replace("'", "''") + "'");
			} else {
				// Non-string values go in unquoted through toString; a null value throws
				// NullPointerException here.
				valCause.append(val.toString());
			}

			if (it1.hasNext()) {
				valCause.append(",");
			}
		}
		valCause.append(")");
		// With REPLACE INTO, SQLite removes a row that clashes on a unique or primary key before
		// inserting, so a repeated key overwrites that row instead of failing.
		String excuteSql = "replace into " + nameCause.toString()
				+ valCause.toString();
		GLog.v("LZP", "excuteSql:" + excuteSql);
		return super.excute(excuteSql);
	}

	@Override
	public SafetyDeviceGetwayRelationModel parseItem(Cursor cursor) {
		SafetyDeviceGetwayRelationModel safetyDeviceGetwayRelationModel = new SafetyDeviceGetwayRelationModel();
		safetyDeviceGetwayRelationModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		safetyDeviceGetwayRelationModel.setDeviceAddr(cursor.getString(cursor.getColumnIndex("deviceAddr")));
		safetyDeviceGetwayRelationModel.setGatewayAddr(cursor.getString(cursor.getColumnIndex("gatewayAddr")));
		return safetyDeviceGetwayRelationModel;
	}

}
