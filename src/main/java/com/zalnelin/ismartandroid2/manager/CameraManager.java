/*
 * Singleton wrapper over the Camera DAO for inserting, updating, deleting and fetching camera
 * rows, each matched on cameraID. String IDs are quote-escaped before they are placed in the
 * condition.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.CameraModel;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
	private static volatile CameraManager mInstance;
	private AbstractDao<CameraModel> dao;
	
	public static CameraManager getInstance(){
		synchronized (CameraManager.class) {
			if (null == mInstance) {
				mInstance = new CameraManager();
			}
			return mInstance;
		}
	}
	
	public CameraManager(){
		dao =  DAOFactory.getDao(DAOFactory.DaoType.Camera);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean addCamera(CameraModel cm) {
		return dao.insertItem(cm);
	}

	public boolean deleteCameraByCameraID(String cameraID) {
		List<String> con = new ArrayList<String>();
		// Quotes are doubled first, so an ID such as a'b becomes the literal 'a''b' in the
		// condition.
		con.add("cameraID = '" + escapeSql(cameraID) + "'");
		return dao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * Passing null conditions and a null connector targets every row.
	 */
	public boolean deleteAllCamera() {
		return dao.deleteItemByFeiled(null, null);
	}

	public boolean updateCameraByCamaraID(CameraModel cm, String cameraID) {
		List<String> con = new ArrayList<String>();
		con.add("cameraID = '" + escapeSql(cameraID) + "'");
		return dao.updateItemByFeiled(cm, con, "and");
	}

	public List<CameraModel> getAllCamera() {
		return dao.getItemByFeiled(null, null, null);
	}
	public  CameraModel getCameraByCameraID(String cameraId){
		List<String> con = new ArrayList<String>();
		con.add("cameraID = '" + escapeSql(cameraId) + "'");
		List<CameraModel> list = dao.getItemByFeiled(con, "and", null);
		boolean b = (null != list && list.size() > 0);
		// Returns the first matching row, or null when nothing matches.
		return b ? list.get(0) :null;
	}

	/**
	 * Uses the same condition as updateCameraByCamaraID; which columns change is decided by the
	 * DAO from the model passed in.
	 */
	public boolean updateCameraName(CameraModel s, String cameraID) {
		List<String> con = new ArrayList<String>();
		con.add("cameraID = '" + escapeSql(cameraID) + "'");
		return dao.updateItemByFeiled(s, con, "and");
	}

}
