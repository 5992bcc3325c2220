/*
 * Singleton wrapper over the Custom DAO, where a row is identified by its name together with its
 * rcdeviceaddr. Lookups and deletes match on either that pair or the address alone, with
 * quote-escaped values joined by "and".
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.CustomModel;

import java.util.ArrayList;
import java.util.List;

public class CustomManager {

	private static volatile CustomManager mInstance;
	private AbstractDao<CustomModel> dao;
	
	public static CustomManager getInstance(){
		synchronized (CustomManager.class) {
			if (null == mInstance) {
				mInstance = new CustomManager();
			}
			return mInstance;
		}
	}
	
	public CustomManager(){
		dao =  DAOFactory.getDao(DAOFactory.DaoType.Custom);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean addCustom(CustomModel cm) {
		return dao.insertItem(cm);
	}

	public boolean deleteCustomeByNameAddress(String name, String address) {
		List<String> con = new ArrayList<String>();
		con.add("name = '" + escapeSql(name) + "'");
		con.add("rcdeviceaddr = '" + escapeSql(address) + "'");
		return dao.deleteItemByFeiled(con, "and");
	}

	/**
	 * Deletes every entry at the address, whatever its name.
	 */
	public boolean deleteCustomByAddress(String address) {
		List<String> con = new ArrayList<String>();
		con.add("rcdeviceaddr = '" + escapeSql(address) + "'");
		return dao.deleteItemByFeiled(con, "and");
	}

	/**
	 * Parameters come as address then name, the reverse of the delete and lookup methods; both
	 * must match for a row to be updated.
	 */
	public boolean updateCustomByAddress(CustomModel cm, String address, String name ) {
		List<String> con = new ArrayList<String>();
		con.add("name = '" + escapeSql(name) + "'");
		con.add("rcdeviceaddr = '" + escapeSql(address) + "'");
		return dao.updateItemByFeiled(cm, con, "and");
	}

	public List<CustomModel> getCustomByAddress(String address) {
		List<String> con = new ArrayList<String>();
		con.add("rcdeviceaddr = '" + escapeSql(address) + "'");
		return dao.getItemByFeiled(con, "and", null);
	}
	
	public CustomModel getCustomByNameAddress(String name,String address) {
		List<String> con = new ArrayList<String>();
		con.add("name = '" + escapeSql(name) + "'");
		con.add("rcdeviceaddr = '" + escapeSql(address) + "'");
		List<CustomModel> list = dao.getItemByFeiled(con, "and", null);
		// If several rows share the pair, only the first in DAO order is returned; none gives
		// null.
		return (null !=  list && list.size() >= 1)? list.get(0) : null;
	}
	

	public List<CustomModel> getAllCustom() {
		return dao.getItemByFeiled(null, null, null);
	}
}
