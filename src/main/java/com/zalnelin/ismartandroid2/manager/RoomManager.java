/*
 * Reads and writes room rows through one DAO taken from DAOFactory and held by a lazily created
 * shared instance. Rooms are found by numeric id, by name or by the box they are bound to (boxID).
 * Box binding is set for one room by id, or set or cleared with a model that holds only boxID and
 * no conditions.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.RoomModel;

import java.util.ArrayList;
import java.util.List;

public class RoomManager {

	private AbstractDao<RoomModel> dao ;
	private static volatile RoomManager instance;
	
	private RoomManager(){
		dao = DAOFactory.getDao(DAOFactory.DaoType.Room);
	}
	
	public static RoomManager getInstance(){
		if(instance ==  null){
			synchronized (RoomManager.class) {
				if(instance == null){
					instance = new RoomManager();
				}
			}
		}
		return instance;
	}
	
	public boolean addRoom(RoomModel model){
		return dao.insertItem(model);
	}
	
	public boolean deleteRoomById(int id){
		List<String> listValue = new ArrayList<String>();
		// The int id is written into the condition unquoted; for example, id 7 gives "id = 7".
		listValue.add("id = "+id);
		return dao.deleteItemByFeiled(listValue, "and");
	}
	
	public boolean updateRoomById(RoomModel model,int id){
		List<String> listValue = new ArrayList<String>();
		listValue.add("id = "+id);
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	/**
	 * Passes no conditions, together with a model that has only boxID set.
	 * updateAllRoomBoxBinddingNull makes the same call with an empty string.
	 */
	public boolean updateAllRoomBoxBindding(String boxId){
		RoomModel model = new RoomModel();
		model.setBoxID(boxId);
		return dao.updateItemByFeiled(model, null, null);
	}
	
	public boolean updateAllRoomBoxBinddingNull(){
		RoomModel model = new RoomModel();
		// The binding is cleared by writing an empty string rather than null.
		model.setBoxID("");
		return dao.updateItemByFeiled(model, null, null);
	}
	
	/**
	 * Same model as the bulk update, but limited to the room with this id.
	 */
	public boolean updateAppointedRoomBoxBindding(String boxId,int id){
		RoomModel model = new RoomModel();
		model.setBoxID(boxId);
		List<String> listValue  = new ArrayList<String>();
		listValue.add("id = "+id);
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	
	public List<RoomModel> getAllRoom(){
		// Rooms come back ordered by the orders column.
		return dao.getItemByFeiled(null, null, "orders");
	}
	
	public List<RoomModel> getAllRoomByGMAC(String gMac){
		List<String> listValue = new ArrayList<String>();
		// Matches rooms whose boxID equals the given gateway MAC, quoted with single quotes
		// doubled.
		listValue.add("boxID = '"+String.valueOf(gMac).replace("'", "''")+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	public List<RoomModel> getAllRoomByName(String name){
		List<String> listValue = new ArrayList<String>();
		// The room name is held in the room column.
		listValue.add("room = '"+String.valueOf(name).replace("'", "''")+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	public List<RoomModel> getAllRoomById(int id){
		List<String> listValue = new ArrayList<String>();
		listValue.add("id = "+id);
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	
}
