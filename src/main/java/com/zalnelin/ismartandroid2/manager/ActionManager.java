/*
 * Singleton access to stored action rows through the Action DAO, looked up by order number or by
 * device type. Each query is a list of condition strings that the DAO call joins with "and".
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.ActionModel;

import java.util.ArrayList;
import java.util.List;

public class ActionManager {
	private static volatile ActionManager mInstance;
	private AbstractDao<ActionModel> dao;
	
	/**
	 * The whole check runs under the class lock, so concurrent first calls create only one
	 * instance; the public constructor can still make others.
	 */
	public static ActionManager getInstance(){
		synchronized (ActionManager.class) {
			if (null == mInstance) {
				mInstance = new ActionManager();
			}
			return mInstance;
		}
	}
	
	public ActionManager(){
		dao =  DAOFactory.getDao(DAOFactory.DaoType.Action);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the first row with that order, or null when the DAO returns null or an empty list.
	 */
	public ActionModel listActionFromOrder(int order) {
		List<String> con = new ArrayList<String>();
		con.add("orders = " + order);
		List<ActionModel> list = dao.getItemByFeiled(con, "and", null);
		return (null !=  list && list.size() > 0)? list.get(0):null;
	}


	public List<ActionModel> listActionFromDeviceType(String deviceType) {
		List<String> con = new ArrayList<String>();
		con.add("deviceType = '" + escapeSql(deviceType) + "'");
		return dao.getItemByFeiled(con, "and", null);
	}
	

}
