/*
 * Reads and updates automation schema rows through one DAO held by a lazily created shared
 * instance. Rows are looked up by ModeName, by their TrunOn state or by the scene name they point
 * at. A row is unbound from a gateway or a scene by writing an empty string and setting TrunOn to
 * 0. affectedAutoInSenceName reports whether any row still refers to one of a set of scene names.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.SchemaModel;

import java.util.ArrayList;
import java.util.List;

public class SchemaManager {

	private AbstractDao<SchemaModel> dao;
	private static volatile SchemaManager instance;
	
	private SchemaManager(){
		dao = DAOFactory.getDao(DAOFactory.DaoType.Schema);
	}
	
	public static SchemaManager getInstance(){
		
		if(instance == null){
			synchronized (SchemaManager.class) {
				if(instance == null)
					instance = new SchemaManager();
			}
		}
		return instance;
	}
	
	public List<SchemaModel> getAllData(){
		return dao.getItemByFeiled(null, null, null);
	}
	
	public List<SchemaModel> getSchemaByModelName(String modelName){
		List<String> listValue = new ArrayList<String>();
		listValue.add("ModeName = '"+String.valueOf(modelName).replace("'", "''")+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	/**
	 * The name argument selects the rows, and the model holds the new values.
	 */
	public boolean updateSchemaByModelName(SchemaModel model,String modelName){
		List<String> listValue = new ArrayList<String>();
		listValue.add("ModeName = '"+String.valueOf(modelName).replace("'", "''")+"'");
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	
	/*
	 * 查询对应开启状态的情景模式
	 */
	public List<SchemaModel> listEnabledModeMaps(String enable) {
		List<String> listValue = new ArrayList<String>();
		// The state is compared as a quoted text value, so callers pass the flag as a String.
		listValue.add("TrunOn = '"+String.valueOf(enable).replace("'", "''")+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	public boolean updateAllData(SchemaModel model){
		// No conditions are passed; the model holds the values to write.
		return dao.updateItemByFeiled(model, null, null);
	}
	
	/**
	 * Each schema bound to this gateway has gwMac emptied and TrunOn set to 0 in one update.
	 */
	public boolean updateBindGateWayNullByGateWay(String getwayMac){
		SchemaModel model = new SchemaModel();
		model.setGwMac("");
		model.setTrunOn(0);
		List<String> listValue = new ArrayList<String>();
		listValue.add("gwMac = '"+String.valueOf(getwayMac).replace("'", "''")+"'");
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	
	/**
	 * Each schema that names this scene has SenceName emptied and TrunOn set to 0 in one update.
	 */
	public boolean setSenceNameNull(String senceName){
		SchemaModel model = new SchemaModel();
		model.setSenceName("");
		model.setTrunOn(0);
		List<String> listValue = new ArrayList<String>();
		listValue.add("SenceName = '"+String.valueOf(senceName).replace("'", "''")+"'");
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	
	public boolean affectedAutoInSenceName(List<String> list){
		// Returns true when at least one row has a SenceName among the given names.
		List<SchemaModel> listModel = dao.getItemInFeiled("SenceName", list, null);
		return listModel.size()>0;
	}
}
