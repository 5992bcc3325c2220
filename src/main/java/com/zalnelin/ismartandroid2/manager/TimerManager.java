/*
 * Provides one shared access point to the stored timer records, which are TimesModel objects
 * handled through a DAO fetched once from DAOFactory when the manager is created. The lookup,
 * update and delete methods that work by device MAC each build a one-item list of SQL condition
 * text and pass it with the joiner "and". The MAC is quoted only after its single quotes are
 * doubled. Update by id puts the integer into the condition directly.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.TimesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时器管理器
 *
 */
public class TimerManager {

	/**
	 * volatile makes the double-checked locking in getInstance hand other threads a fully built
	 * manager, not a half-constructed one.
	 */
	private static volatile TimerManager instance;
	
	private AbstractDao<TimesModel> dao;
	
	private TimerManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.Times);
	}
	
	public static TimerManager getInstance() {
		if (instance == null) {
			synchronized (TimerManager.class) {
				if (instance == null)
					instance = new TimerManager();
			}
		}
		return instance;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Example: O'Hare becomes O''Hare, so the quote stays inside the SQL literal. A null value
		// becomes the text null, so the condition reads devMac = 'null'.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 添加一个定时器
	 * @param timesModel
	 * @return
	 */
	public boolean addTimes(TimesModel timesModel) {
		return dao.insertItem(timesModel);
	}
	
	/**
	 * 根据设备MAC删除定时器列表
	 * @param deviceMac
	 * @return
	 */
	public boolean deleteTimesByDeviceMac(String deviceMac) {
		List<String> listValue = new ArrayList<>();
		listValue.add("devMac = '" + escapeSql(deviceMac) + "'");
		return dao.deleteItemByFeiled(listValue, "and");
	}
	
	public boolean updateTimesByDeviceMac(TimesModel timesModel, String deviceMac) {
		List<String> listValue = new ArrayList<>();
		listValue.add("devMac = '" + escapeSql(deviceMac) + "'");
		return dao.updateItemByFeiled(timesModel, listValue, "and");
	}
	
	public boolean updateTimesById(TimesModel timesModel, int id) {
		List<String> listValue = new ArrayList<>();
		// The id is an int, so it goes in unquoted and needs no escaping.
		listValue.add("id = " + id);
		return dao.updateItemByFeiled(timesModel, listValue, "and");
	}
	
	/**
	 * 根据设备MAC获取定时器列表
	 * @param deviceMac
	 * @return
	 */
	public List<TimesModel> getTimesByDeviceMac(String deviceMac) {
		List<String> listValue = new ArrayList<>();
		listValue.add("devMac = '" + escapeSql(deviceMac) + "'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	/**
	 * 获取所有定时器
	 * @return
	 */
	public List<TimesModel> getAllTimes() {
		// Passes null for the condition list, the joiner and the last argument, instead of a
		// one-item list as the other queries do.
		return dao.getItemByFeiled(null, null, null);
	}
	
}
