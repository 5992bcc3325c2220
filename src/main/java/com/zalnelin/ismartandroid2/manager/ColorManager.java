/*
 * Singleton wrapper over the Color DAO that adds, updates, deletes and lists color rows,
 * identifying single rows by integer id.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

public class ColorManager {

	private static volatile ColorManager mInstance;
	private AbstractDao<ColorModel> dao;
	
	public static ColorManager getInstance(){
		synchronized (ColorManager.class) {
			if (null == mInstance) {
				mInstance = new ColorManager();
			}
			return mInstance;
		}
	}
	
	public ColorManager(){
		dao =  DAOFactory.getDao(DAOFactory.DaoType.Color);
	}
	
	public boolean addColor(ColorModel cm) {
		return dao.insertItem(cm);
	}

	public boolean deleteColorById(int id) {
		List<String> con = new ArrayList<String>();
		// The integer id is concatenated directly, so it needs no quoting.
		con.add("id = " + id);
		return dao.deleteItemByFeiled(con, "and");
	}

	public boolean updateColorById(ColorModel cm, int id) {
		List<String> con = new ArrayList<String>();
		con.add("id = " + id);
		return dao.updateItemByFeiled(cm, con, "and");
	}

	public List<ColorModel> getAllColor() {
		return dao.getItemByFeiled(null, null, null);
	}

	/**
	 * Null conditions and a null connector delete every color row.
	 */
	public boolean deleteAllColor() {
		return dao.deleteItemByFeiled(null, null);
	}
}
