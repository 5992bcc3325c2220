/*
 * Reads rows of the rooms table into RoomModel objects.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.RoomModel;

public class RoomBaseDao extends AbstractDao<RoomModel> {

	public RoomBaseDao() {
		super();
		tableName = "rooms";
	}

	@Override
	public RoomModel parseItem(Cursor cursor) {
		RoomModel roomMolde = new RoomModel();
		// id is fetched as text and parsed, so it must hold a decimal integer. "7" becomes 7,
		// while null or non-numeric text throws NumberFormatException.
		String id = cursor.getString(cursor.getColumnIndex("id"));
		roomMolde.setId(Integer.valueOf(id));

		String boxId = cursor.getString(cursor.getColumnIndex("boxID"));
		roomMolde.setBoxID(boxId);

		String roomName = cursor.getString(cursor.getColumnIndex("room"));
		roomMolde.setRoomName(roomName);

		// orders is parsed the same way; imgIndex, by contrast, goes through getInt.
		String order = cursor.getString(cursor.getColumnIndex("orders"));
		roomMolde.setOrders(Integer.valueOf(order));
		
		int imgIndex = cursor.getInt(cursor.getColumnIndex("imgIndex"));
		roomMolde.setImgIndex(imgIndex);
		return roomMolde;
	}

}
