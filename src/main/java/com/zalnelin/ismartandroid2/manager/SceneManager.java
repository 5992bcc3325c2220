/*
 * Handles scenes, the actions they can use and the actions assigned to each scene, through three
 * DAOs from DAOFactory held by one lazily created shared instance. Scene rows carry a name, an
 * image and an order. ActionModel rows describe available actions and are picked by order or by
 * device type. SceneActionModel rows link a scene name to a device MAC, an action id and its data.
 * Scene actions refer to their scene by name, so deleting a scene here does not remove its
 * actions. Remove them with deleteActionInScene, called with the same name.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.dao.DAOFactory.DaoType;
import com.zalnelin.ismartandroid2.model.ActionModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.model.SceneModel;

import java.util.ArrayList;
import java.util.List;

public class SceneManager {
	private static volatile SceneManager mInstance;
	
	private AbstractDao<SceneModel> mSceneDao;
	private AbstractDao<SceneActionModel> mSceneActionDao;
	private AbstractDao<ActionModel> mActionDao;
	
	private SceneManager(){
		mSceneDao = DAOFactory.getDao(DaoType.Scene);
		mSceneActionDao = DAOFactory.getDao(DaoType.SceneAction);
		mActionDao = DAOFactory.getDao(DaoType.Action);
	}
	
	public static SceneManager getInstance(){
		if(mInstance == null){
			synchronized(SceneManager.class){
				if(mInstance == null){
					mInstance = new SceneManager();
				}
			}
		}
		return mInstance;
	}
	
	public boolean addScence(SceneModel model){
		return mSceneDao.insertItem(model);
	}
	
	
	/**
	 * Deletes by a bare id, while deleteScene below takes the id from a model.
	 */
	public boolean deleteScence(int id){
		List<String> con = new ArrayList<String>();
		con.add("id="+id);
		return mSceneDao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * The model carries only the orders value as the change. The row is chosen by id.
	 */
	public boolean updateScenceOrderById(int order,int id){
		List<String> con = new ArrayList<String>();
		con.add("id="+id);
		SceneModel model = new SceneModel();
		model.setOrders(order);
		return mSceneDao.updateItemByFeiled(model, con, "and");
	}
	
	public List<SceneModel> listScenesMapsOrderByOrders(){
		// Sorted ascending, so a scene with orders 1 comes before one with orders 2.
		return mSceneDao.getItemByFeiled(null, null, "orders asc");
	}
	
	/**
	 * Matches action definitions on their orders value, written into the condition unquoted.
	 */
	public List<ActionModel> getActionByOrder(int order){
		List<String> con = new ArrayList<String>();
		con.add("orders="+order);
		return mActionDao.getItemByFeiled(con, null, null);
	}
	
	public List<ActionModel> getActionByDeviceType(String type){
		List<String> con = new ArrayList<String>();
		// The device type is compared as quoted text, with single quotes doubled.
		con.add("deviceType='"+String.valueOf(type).replace("'", "''")+"'");
		return mActionDao.getItemByFeiled(con, null, null);
	}
	
	public boolean addSceneAction(String mac,int actionId,String data,String scene){
		SceneActionModel sam = new SceneActionModel();
		sam.setActionId(actionId);
		sam.setData(data);
		sam.setDevMac(mac);
		// A new scene action always gets orders 0.
		sam.setOrders(0);
		sam.setScene(scene);
		return mSceneActionDao.insertItem(sam);
	}
	
	/**
	 * Only the model's id is used to find the row.
	 */
	public boolean deleteSceneAction(SceneActionModel sam){
		List<String> con = new ArrayList<String>();
		con.add("id="+sam.getId());
		return mSceneActionDao.deleteItemByFeiled(con, null);
	}
	
	public List<SceneActionModel> getActionInScene(String scene){
		List<String> con = new ArrayList<String>();
		con.add("scene='"+String.valueOf(scene).replace("'", "''")+"'");
		return mSceneActionDao.getItemByFeiled(con, null, null);
	}
	
	public List<SceneActionModel> getAllSceneAction(){
		return mSceneActionDao.getItemByFeiled(null, null, null);
	}
	
	/**
	 * Removes every action linked to the scene with this name.
	 */
	public boolean deleteActionInScene(String scene){
		List<String> con = new ArrayList<String>();
		con.add("scene='"+String.valueOf(scene).replace("'", "''")+"'");
		return mSceneActionDao.deleteItemByFeiled(con, null);
	}
	
	/**
	 * Removes this device's actions from every scene.
	 */
	public boolean deleteSceneActionByMac(String mac){
		List<String> con = new ArrayList<String>();
		con.add("devMac='"+String.valueOf(mac).replace("'", "''")+"'");
		return mSceneActionDao.deleteItemByFeiled(con, null);
	}
	
	public boolean deleteAllSceneAction(){
		return mSceneActionDao.deleteItemByFeiled(null, null);
	}
	
	public boolean addScene(String name,String img,int order){
		SceneModel sm = new SceneModel();
		sm.setImg(img);
		sm.setName(name);
		sm.setOrders(order);
		return mSceneDao.insertItem(sm);
	}
	
	public boolean deleteScene(SceneModel sm){
		List<String> con = new ArrayList<String>();
		con.add("id="+sm.getId());
		return mSceneDao.deleteItemByFeiled(con, null);
	}
	
	/**
	 * The model's id selects the row, and the whole model is handed to the DAO as the new values.
	 */
	public boolean updateScene(SceneModel sm){
		List<String> con = new ArrayList<String>();
		con.add("id="+sm.getId());
		return mSceneDao.updateItemByFeiled(sm, con, null);
	}
	
	public List<SceneModel> getAllScene(){
		return mSceneDao.getItemByFeiled(null, null, null);
	}
	
	public SceneModel getSceneByName(String name){
		List<String> con = new ArrayList<String>();
		con.add("name='"+String.valueOf(name).replace("'", "''")+"'");
		// Scenes are matched by name.
		List<SceneModel> list = mSceneDao.getItemByFeiled(con, null, null);
		// Returns the first match, or null when no scene has that name.
		return list.size()>0?list.get(0):null;
	}
}
