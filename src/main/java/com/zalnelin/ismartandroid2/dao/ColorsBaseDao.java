/*
 * Reads rows of the colors table into ColorModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.ColorModel;

public class ColorsBaseDao extends AbstractDao<ColorModel> {

	/**
	 * There is no explicit super() here, but Java inserts the implicit no-argument superclass call
	 * anyway.
	 */
	public ColorsBaseDao() {
		tableName = "colors";
	}

	@Override
	public ColorModel parseItem(Cursor cursor) {
		ColorModel colorModel = new ColorModel();
		colorModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		colorModel.setBlue(cursor.getInt(cursor.getColumnIndex("blue")));
		colorModel.setGreen(cursor.getInt(cursor.getColumnIndex("green")));
		colorModel.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		// perc is the only colour field read as a string; red, green, blue, white and orders are
		// integers.
		colorModel.setPerc(cursor.getString(cursor.getColumnIndex("perc")));
		colorModel.setRed(cursor.getInt(cursor.getColumnIndex("red")));
		colorModel.setWhite(cursor.getInt(cursor.getColumnIndex("white")));
		return colorModel;
	}

}
