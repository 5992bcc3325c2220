/*
 * Reads rows of the environment table into EnviromentModel objects, one per parseItem call on the
 * cursor's current row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.EnviromentModel;

public class EnvironmentBaseDao extends AbstractDao<EnviromentModel> {

	public EnvironmentBaseDao() {
		super();
		tableName = "environment";
	}

	@Override
	public EnviromentModel parseItem(Cursor cursor) {
		// The five visibility columns (gas, humidity, illumination, pm, temperature) and orders
		// are all read as ints; room is the only string field and is copied as stored.
		EnviromentModel environmentModel = new EnviromentModel();
		environmentModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		environmentModel.setGasVisible(cursor.getInt(cursor
				.getColumnIndex("gasVisible")));
		environmentModel.setHumidityVisible(cursor.getInt(cursor
				.getColumnIndex("humidityVisible")));
		environmentModel.setIlluminationVisible(cursor.getInt(cursor
				.getColumnIndex("illuminationVisible")));
		environmentModel.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		environmentModel.setPmVisible(cursor.getInt(cursor
				.getColumnIndex("pmVisible")));
		environmentModel.setRoom(cursor.getString(cursor.getColumnIndex("room")));
		environmentModel.setTemperatureVisible(cursor.getInt(cursor
				.getColumnIndex("temperatureVisible")));
		return environmentModel;
	}

}
