/*
 * Reads rows of the devices table into DeviceModel objects, copying device type, version, address,
 * room, visibility, system id, rctype, name, order and id from the cursor's current row.
 */
package com.zalnelin.ismartandroid2.dao;

import android.database.Cursor;

import com.zalnelin.ismartandroid2.model.DeviceModel;

public class DeviceBaseDao extends AbstractDao<DeviceModel> {

	public DeviceBaseDao() {
		super();
		tableName = "devices";
	}

	@Override
	public DeviceModel parseItem(Cursor cursor) {
		DeviceModel d = new DeviceModel();
		String devicetype = cursor.getString(cursor.getColumnIndex("devicetype"));
		d.setDevicetype(devicetype);

		int orders = cursor.getInt(cursor.getColumnIndex("orders"));
		d.setOrders(orders);

		// deviceversion is fetched as text and parsed with Integer.valueOf, so it must hold a
		// decimal integer. "3" becomes 3, while null or text such as "v3" throws
		// NumberFormatException and no model is returned.
		String deviceversion = cursor.getString(cursor.getColumnIndex("deviceversion"));
		d.setDeviceversion(Integer.valueOf(deviceversion));

		String rcdeviceaddr = cursor.getString(cursor.getColumnIndex("rcdeviceaddr"));
		d.setRcdeviceaddr(rcdeviceaddr);

		String room = cursor.getString(cursor.getColumnIndex("room"));
		d.setRoom(room);

		int visible = cursor.getInt(cursor.getColumnIndex("visible"));
		d.setVisible(visible);

		int id = cursor.getInt(cursor.getColumnIndex("id"));
		d.setId(id);

		String systemid = cursor.getString(cursor.getColumnIndex("systemid"));
		d.setSystemid(systemid);

		String rctype = cursor.getString(cursor.getColumnIndex("rctype"));
		d.setRctype(rctype);

		String name = cursor.getString(cursor.getColumnIndex("name"));
		d.setName(name);
		return d;
	}

}
