/*
 * Singleton over two DAOs. One holds per-device key rows, matched by key name and deviceName. The
 * other holds Hxw rows, matched by an integer deviceId. String values are quote-escaped, and
 * conditions are joined with "and".
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;

import java.util.ArrayList;
import java.util.List;

public class DeviceKeyManager {

	private static volatile DeviceKeyManager mInstance;
	private AbstractDao<DeviceKeysModel> dao;
	private AbstractDao<DeviceKeysHxwModel> hxwDao;

	public static DeviceKeyManager getInstance() {
		synchronized (DeviceKeyManager.class) {
			if (null == mInstance) {
				mInstance = new DeviceKeyManager();
			}
			return mInstance;
		}
	}

	public DeviceKeyManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.DeviceKeys);
		hxwDao = DAOFactory.getDao(DAOFactory.DaoType.DeviceKeysHxw);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Inserts the whole list through one transactional DAO call; the boolean is the DAO's result.
	 */
	public boolean addDeivceKeyList(List<DeviceKeysModel> deviceKeyList) {
		return dao.insertItemByTransaction(deviceKeyList);

	}

	/**
	 * Removes a single key, matched on both its name and its device.
	 */
	public boolean deleteDeviceKey(String name, String deviceName) {
		List<String> con = new ArrayList<String>();
		con.add("name = '"+ escapeSql(name) + "'");
		con.add("deviceName = '" + escapeSql(deviceName) + "'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	public List<DeviceKeysModel> getAllDeviceKeysByName(String deviceName) {
		List<String> con = new ArrayList<String>();
		con.add("deviceName = '" + escapeSql(deviceName) + "'");
		return dao.getItemByFeiled(con, "and", null);
	}
	
	/**
	 * The argument is matched against deviceName, so this removes every key of that device, unlike
	 * the two-argument overload.
	 */
	public boolean deleteDeviceKey(String name) {
		List<String> con = new ArrayList<String>();
		con.add("deviceName = '" + escapeSql(name) + "'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	public List<DeviceKeysModel> getAllDeviceKeys() {
		return dao.getItemByFeiled(null, null, null);
	}
	
	public DeviceKeysModel getAllDeviceKeysByNameDeviceName(String name, String deviceName) {
		List<String> con = new ArrayList<String>();
		con.add("name = '" + escapeSql(name) + "'");
		con.add("deviceName = '" + escapeSql(deviceName) +"'");
		List<DeviceKeysModel> list  =  dao.getItemByFeiled(con, "and", null);
		return (null !=  list && list.size() > 0)? list.get(0) : null;
	}
	
	/**
	 * Updates every key row of the old device name using a model with only deviceName set; the DAO
	 * decides how unset fields are treated.
	 */
	public boolean modifyDeviceDisplayName(String newName, String nameBeforeModify) {
		DeviceKeysModel d = new DeviceKeysModel();
		d.setDeviceName(newName);
		List<String> con = new ArrayList<String>();
		con.add("deviceName = '" + escapeSql(nameBeforeModify) + "'");
		return dao.updateItemByFeiled(d, con, "and");
		
	}
	
	public boolean insertDeviceKeysHxw(DeviceKeysHxwModel d) {
		return hxwDao.insertItem(d);
	}
	
	public boolean deleteDeviceKeysHxwByDeviceId(int deviceId) {
		List<String> con = new ArrayList<String>();
		con.add("deviceId = " + deviceId);
		return hxwDao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * Returns the first Hxw row for the device, or null.
	 */
	public DeviceKeysHxwModel getDeviceHxwKeysByDeviceId(int deviceId) {
		List<String> con = new ArrayList<String>();
		con.add("deviceId = " +deviceId);
		List<DeviceKeysHxwModel> list = hxwDao.getItemByFeiled(con, "and", null);
		return (null !=  list && list.size() > 0)? list.get(0):null;
	}
	
	/**
	 * Returns every Hxw row, with no condition.
	 */
	public List<DeviceKeysHxwModel> getHxwIRData() {
		return hxwDao.getItemByFeiled(null, null, null);
	}

}
