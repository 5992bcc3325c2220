/*
 * Stores and queries infrared remote keys through two DAOs taken once from DAOFactory. Device keys
 * are tied to a device name and carry a control command. Custom keys are tied to a remote's
 * address and carry a tag, a type and an x/y position. Each lookup, delete or update turns its
 * arguments into column=value condition strings for the DAO, with "and" as the joiner when more
 * than one must hold. One lazily created shared instance owns both DAOs, so callers go through
 * getInstance.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.dao.DAOFactory.DaoType;
import com.zalnelin.ismartandroid2.model.CustomModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;

import java.util.ArrayList;
import java.util.List;

public class IRManager {
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built instance that
	 * another thread published.
	 */
	private static volatile IRManager mInstance;
	
	private AbstractDao<DeviceKeysModel> mKeyDao;
	private AbstractDao<CustomModel> mCustomDao;
	
	private IRManager(){
		mKeyDao = DAOFactory.getDao(DaoType.DeviceKeys);
		mCustomDao = DAOFactory.getDao(DaoType.Custom);
	}
	
	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check stops two threads that both passed the first check from each building a
	 * manager.
	 */
	public static IRManager getInstance(){
		if(mInstance == null){
			synchronized(IRManager.class){
				if(mInstance == null)
					mInstance = new IRManager();
			}
		}
		return mInstance;
	}
	
	// 新增设备按钮
	public boolean addDeviceKey(String name,String deviceName,String key){
		DeviceKeysModel dkm = new DeviceKeysModel();
		dkm.setControlcmd(key);
		dkm.setDeviceName(deviceName);
		dkm.setName(name);
		return mKeyDao.insertItem(dkm);
	}
	
	// 删除设备按钮
	public boolean deleteDeviceKey(String deviceName,String keyName){
		List<String> con = new ArrayList<String>();
		// Single quotes are doubled so the value stays inside the quoted SQL literal; for example,
		// a device named Bob's TV is matched as deviceName='Bob''s TV'. String.valueOf turns a
		// null argument into the text null.
		con.add("deviceName='"+String.valueOf(deviceName).replace("'", "''")+"'");
		con.add("name='"+String.valueOf(keyName).replace("'", "''")+"'");
		return mKeyDao.deleteItemByFeiled(con, "and");
	}
	
	// 获得设备的所有按钮
	public List<DeviceKeysModel> getDeviceAllKey(String deviceName){
		List<String> con = new ArrayList<String>();
		con.add("deviceName='"+String.valueOf(deviceName).replace("'", "''")+"'");
		return mKeyDao.getItemByFeiled(con, null, null);
	}
	
	// 删除设备所有按钮
	public boolean deleteDeviceAllKey(String deviceName){
		List<String> con = new ArrayList<String>();
		con.add("deviceName='"+String.valueOf(deviceName).replace("'", "''")+"'");
		return mKeyDao.deleteItemByFeiled(con, null);
	}

	// 获取所有设备键值
	public List<DeviceKeysModel> getAllDeviceKeys(){
		return mKeyDao.getItemByFeiled(null, null, null);
	}
	
	public DeviceKeysModel getDeviceKey(String deviceName,String keyName){
		List<String> con = new ArrayList<String>();
		con.add("deviceName='"+String.valueOf(deviceName).replace("'", "''")+"'");
		con.add("name='"+String.valueOf(keyName).replace("'", "''")+"'");
		// Both the device name and the key name must match, joined with "and".
		List<DeviceKeysModel> list = mKeyDao.getItemByFeiled(con, "and", null);
		// Returns the first matching row, or null when no row matches.
		return list.size()>0?list.get(0):null;
	}
	
	/**
	 * The new name comes first and the old name second. One raw SQL statement renames every
	 * deviceKeys row that carries the old name, so a renamed device keeps all its keys.
	 */
	public boolean updateDeviceName(String deviceName, String oldName){
		String sql = "update deviceKeys set deviceName = '"+String.valueOf(deviceName).replace("'", "''")+"' where deviceName = '"+String.valueOf(oldName).replace("'", "''")+"'";
		return mKeyDao.excute(sql);
	}
	
	
	public boolean addCustomKey(String name,String mac,int tag,int type,int x,int y){
		CustomModel cm = new CustomModel();
		cm.setName(name);
		cm.setRcdeviceaddr(mac);
		cm.setTag(tag);
		cm.setType(type);
		cm.setX(x);
		cm.setY(y);
		return mCustomDao.insertItem(cm);
	}
	
	/**
	 * Both the name and the address must match, so a key with the same name on another remote is
	 * kept.
	 */
	public boolean deleteCustomKey(String name,String mac){
		List<String> con = new ArrayList<String>();
		con.add("name='"+String.valueOf(name).replace("'", "''")+"'");
		con.add("rcdeviceaddr='"+String.valueOf(mac).replace("'", "''")+"'");
		return mCustomDao.deleteItemByFeiled(con , "and");
	}
	
	/**
	 * Removes every custom key of one remote, matched by its address alone.
	 */
	public boolean deleteDeviceCustomKey(String mac){
		List<String> con = new ArrayList<String>();
		con.add("rcdeviceaddr='"+String.valueOf(mac).replace("'", "''")+"'");
		return mCustomDao.deleteItemByFeiled(con , "and");
	}
	
	/**
	 * The row is found by the model's own name and address. Those two values act as the key, so
	 * this method cannot change them.
	 */
	public boolean updateCustomKey(CustomModel model){
		List<String> con = new ArrayList<String>();
		con.add("name='"+String.valueOf(model.getName()).replace("'", "''")+"'");
		con.add("rcdeviceaddr='"+String.valueOf(model.getRcdeviceaddr()).replace("'", "''")+"'");
		return mCustomDao.updateItemByFeiled(model, con, "and");
	}
	
	public List<CustomModel> getCustomDeviceKey(String mac){
		List<String> con = new ArrayList<String>();
		con.add("rcdeviceaddr='"+String.valueOf(mac).replace("'", "''")+"'");
		return mCustomDao.getItemByFeiled(con, null, null);
	}
	
	public List<CustomModel> getAllCustomKey(){
		return mCustomDao.getItemByFeiled(null, null, null);
	}
}
