/*
 * Manages scene action rows through one DAO held by a lazily created shared instance. Each row
 * ties a scene name to a device MAC and a data value. Rows can be deleted or updated by id, by
 * device MAC, by scene name or by their data value, and listed per scene or all together.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.SceneActionModel;

import java.util.ArrayList;
import java.util.List;

public class SceneActionManager {
	private AbstractDao<SceneActionModel> dao ;
	private static volatile SceneActionManager instance;
	
	private SceneActionManager(){
		dao = DAOFactory.getDao(DAOFactory.DaoType.SceneAction);
	}
	
	public static SceneActionManager getInstance(){
		if(instance == null){
			synchronized (SceneActionManager.class) {
				if(instance == null){
					instance = new SceneActionManager();
				}
			}
		}
		return instance;
	}
	
	public boolean addSceneAction(SceneActionModel model){
		return dao.insertItem(model);
	}
	
	/**
	 * deleSceneActionErrorDataById builds the same id condition and so removes the same row.
	 */
	public boolean deleteSceneActionById(int id){
		List<String> con = new ArrayList<String>();
		con.add("id = "+id);
		return dao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * Removes every action of this device in all scenes.
	 */
	public boolean deleteSceneActionByDeviceMac(String mac){
		List<String> con = new ArrayList<String>();
		con.add("devMac = '"+String.valueOf(mac).replace("'", "''")+"'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	public  List<SceneActionModel> listScenesActionMapsBySenceName(String sceneName){
		List<String> con = new ArrayList<String>();
		con.add("scene = '"+String.valueOf(sceneName).replace("'", "''")+"'");
		// Matches actions on the scene column, which holds the scene's name.
		return dao.getItemByFeiled(con, "and", null);
	}
	public List<SceneActionModel> listScenesActionMaps(){
		return dao.getItemByFeiled(null, null, null);
	}
	public boolean deleteSceneActionTypeBySceneNamme(String secneName){
		List<String> con = new ArrayList<String>();
		con.add("scene = '"+String.valueOf(secneName).replace("'", "''")+"'");
		// Removes all actions of one scene, matched by name.
		return dao.deleteItemByFeiled(con, "and");
	}
	/*
	 * 删除错误数据
	 */
	public boolean deleSceneActionErrorDataById(int id){
		List<String> con = new ArrayList<String>();
		con.add("id = "+id);
		return dao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * This overload takes an int and selects the row by id. The String overload below selects rows
	 * by the data column.
	 */
	public boolean updateData(SceneActionModel model,int id){
		List<String> con = new ArrayList<String>();
		con.add("id = "+id);
		return dao.updateItemByFeiled(model, con, "and");
	}
	
	/**
	 * Passes no conditions to the DAO, so no row filter is applied.
	 */
	public boolean deleteAllAction(){
		return dao.deleteItemByFeiled(null, null);
	}
	
	public boolean deleteSceneActionByData(String data){
		List<String> con = new ArrayList<String>();
		con.add("data = '"+String.valueOf(data).replace("'", "''")+"'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * Every row with this data value gets the update, not only one.
	 */
	public boolean updateData(SceneActionModel model,String data){
		List<String> con = new ArrayList<String>();
		con.add("data = '"+String.valueOf(data).replace("'", "''")+"'");
		return dao.updateItemByFeiled(model, con, "and");
	}
	
}
