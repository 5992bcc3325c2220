/*
 * Reads and writes the environment records kept per room through one shared DAO, mostly selecting
 * rows by room name or by id. Room names are escaped and placed in a quoted condition, and every
 * multi-condition call joins with "and". The single instance is created lazily on the first
 * getInstance call.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.EnviromentModel;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentManager {
	
	private static volatile EnvironmentManager instance = null;
	
	private AbstractDao<EnviromentModel> dao = null;
	
	private EnvironmentManager(){
		dao = DAOFactory.getDao(DAOFactory.DaoType.Enviroment);
	}
	
	/**
	 * Double-checked locking: the volatile field lets threads skip the lock once the instance
	 * exists, and the second check stops two threads from each creating one.
	 */
	public static EnvironmentManager getInstance(){
		if(instance==null){
			synchronized(EnvironmentManager.class){
				if(instance==null)
					instance = new EnvironmentManager();
			}
		}
		return instance;
	}
	
	public boolean addEnvironment(EnviromentModel model){
		return dao.insertItem(model);
	}
	
	/**
	 * Removes every environment row for the room, not just the first one.
	 */
	public boolean deleteEnvironmentByRoom(String room){
		List<String> con = new ArrayList<String>();
		con.add("room = '"+literal(room)+"'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	public boolean updateEnvironmentByRoom(EnviromentModel mode, String room){
		List<String> con = new ArrayList<>();
		con.add("room = '"+literal(room)+"'");
		return dao.updateItemByFeiled(mode, con, "and");
	}
	
	public boolean updateEnvironmentRoomById(EnviromentModel model, int id){
		List<String> con = new ArrayList<>();
		con.add("id = " + id);
		return dao.updateItemByFeiled(model, con, "and");
	}
	
	public List<EnviromentModel> listEnvironmentMaps(){
		return dao.getItemByFeiled(null, null, null);
	}
	
	public List<EnviromentModel> listEnvironmentMapsByRoom(String room){
		List<String> con = new ArrayList<>();
		con.add("room = '"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", null);
	}
	
	/**
	 * Writes the model over every row for the room.
	 */
	public boolean updateRcdeviceaddrEnvironment(EnviromentModel model, String room) {
		List<String> con = new ArrayList<>();
		con.add("room = '"+literal(room)+"'");
		return dao.updateItemByFeiled(model, con, "and");
	}
	
	/**
	 * Doubles single quotes so a room name such as Kid's room stays inside its quoted value.
	 */
	private static String literal(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
