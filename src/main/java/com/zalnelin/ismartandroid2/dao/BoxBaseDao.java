/*
 * Reads rows of the boxes table into BoxModel objects, copying the identifiers, both address
 * columns, the coordinates, the name and the orders value.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.BoxModel;

public class BoxBaseDao extends AbstractDao<BoxModel> {

	public BoxBaseDao() {
		super();
		tableName = "boxes";
	}

	@Override
	public BoxModel parseItem(Cursor cursor) {
		// Altitude, latitude and longitude stay strings exactly as stored; only id and orders are
		// read as integers. The cursor must already sit on a row.
		BoxModel box = new BoxModel();
		box.setId(cursor.getInt(cursor.getColumnIndex("id")));
		box.setAddressCN(cursor.getString(cursor.getColumnIndex("addressCN")));
		box.setAddressEN(cursor.getString(cursor.getColumnIndex("addressEN")));
		box.setAltitude(cursor.getString(cursor.getColumnIndex("altitude")));
		box.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
		box.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		box.setBoxId(cursor.getString(cursor.getColumnIndex("boxId")));
		box.setName(cursor.getString(cursor.getColumnIndex("name")));
		box.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return box;
	}

}
