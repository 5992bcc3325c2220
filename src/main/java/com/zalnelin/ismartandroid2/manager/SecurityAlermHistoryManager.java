/*
 * Stores and reads safety-device alarm history through one DAO held by a lazily created shared
 * instance. The read column holds "0" for unread and "1" for read. Records are inserted one at a
 * time and listed with the highest id first. setAlertRecordReaded marks records as read by passing
 * a model that has only the read value set and no conditions.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.dao.DAOFactory.DaoType;
import com.zalnelin.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class SecurityAlermHistoryManager {

	public static final String UN_READ = "0";
	public static final String READ = "1";
	
	private AbstractDao<SafetyDeviceAlarmHistoryModel> dao;
	private static volatile SecurityAlermHistoryManager instance;
	
	private SecurityAlermHistoryManager(){
		dao = DAOFactory.getDao(DaoType.SafetyAlarm);
	}
	
	public static SecurityAlermHistoryManager getInstance(){
		if(instance == null){
			synchronized (SecurityAlermHistoryManager.class) {
				if(instance == null){
					instance = new SecurityAlermHistoryManager();
				}
			}
		}
		return instance;
	}
	
	public List<SafetyDeviceAlarmHistoryModel> getAllRecord(){
		// Sorted by id descending, so the highest id comes first.
		return dao.getItemByFeiled(null, null, "id DESC");
	}
	
	public boolean insertAlermHistory(List<SafetyDeviceAlarmHistoryModel> list){
		boolean flag = !list.isEmpty();
		// The result is true only when every insert succeeds. An empty list returns false.
		for(SafetyDeviceAlarmHistoryModel safetyDeviceAlarmHistoryModel : list){
			// A failed insert does not stop the loop; the rest of the list is still inserted.
			if(!dao.insertItem(safetyDeviceAlarmHistoryModel)){
				flag = false;
			}
		}
		return flag;
	}
	
	public List<SafetyDeviceAlarmHistoryModel> getUnReadRecord(){
		List<String> listValue = new ArrayList<String>();
		// UN_READ is quoted, which gives the condition read = '0'.
		listValue.add("read = '"+UN_READ+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	public boolean setAlertRecordReaded(){
		SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
		model.setRead(READ);
		// No conditions are passed with the model that carries READ.
		return dao.updateItemByFeiled(model, null, null);
	}
}
