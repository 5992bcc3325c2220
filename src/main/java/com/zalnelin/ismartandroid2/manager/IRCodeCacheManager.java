/*
 * Keeps a local cache of infrared remote brands and their key codes in two tables, one DAO for
 * each. Brands are looked up by device type, language and box type, and codes by brand display
 * name, device type and box type. Lists are inserted through the DAO's transaction insert, and
 * clearAllIRCache empties both tables. The single instance is created lazily on the first
 * getInstance call.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.IRCodesBrandCacheModel;
import com.zalnelin.ismartandroid2.model.IRCodesCacheModel;

import java.util.ArrayList;
import java.util.List;

public class IRCodeCacheManager {
	private static volatile IRCodeCacheManager mInstance = null;
	
	private AbstractDao<IRCodesBrandCacheModel> mBrandDao = null;
	private AbstractDao<IRCodesCacheModel> mCodesDao = null;
	
	private IRCodeCacheManager(){
		mBrandDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesBrandCache);
		mCodesDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesCache);
	}
	
	/**
	 * Double-checked locking; the volatile field keeps the unlocked first check from seeing a
	 * half-built instance.
	 */
	public static IRCodeCacheManager getInstance(){
		if(mInstance==null){
			synchronized (IRCodeCacheManager.class) {
				if(mInstance==null)
					mInstance = new IRCodeCacheManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * Returns every cached code row that matches all three values, so a brand with several models
	 * or keys returns several rows.
	 */
	public List<IRCodesCacheModel> getCodeByBrandAndType(String brandName, String deviceType, String iremoteBoxType){
		List<String> con = new ArrayList<String>();
		con.add("DisplayName='"+literal(brandName)+"'");
		con.add("DeviceType='"+literal(deviceType)+"'");
		con.add("iremoteType='"+literal(iremoteBoxType)+"'");
		return mCodesDao.getItemByFeiled(con, "and", null);
	}
	
	public List<IRCodesBrandCacheModel> getAllBrandByDevicesType(String deviceType, String language, String boxType){
		List<String> con = new ArrayList<String>();
		con.add("DeviceType='"+literal(deviceType)+"'");
		con.add("language='"+literal(language)+"'");
		con.add("iremoteType='"+literal(boxType)+"'");
		return mBrandDao.getItemByFeiled(con, "and", null);
	}
	
	/**
	 * Inserts the whole list in one DAO transaction call instead of one insert per row.
	 */
	public boolean addBrand(List<IRCodesBrandCacheModel> listModel){
		return mBrandDao.insertItemByTransaction(listModel);
	}
	
	/**
	 * Sets only the display name and device type, leaving language and box type unset.
	 */
	public boolean addBrand(String name, String deviceType){
		IRCodesBrandCacheModel cb = new IRCodesBrandCacheModel();
		cb.setDeviceType(deviceType);
		cb.setDisplayName(name);
		return mBrandDao.insertItem(cb);
	}
	
	public boolean addCode(List<IRCodesCacheModel> listModel){
		return mCodesDao.insertItemByTransaction(listModel);
	}
	
	public boolean addCode(int modelID, String displayName, int keyName, String codeData, int enable, int codeLen, String deviceType){
		IRCodesCacheModel cc = new IRCodesCacheModel();
		cc.setCodeData(codeData);
		cc.setCodeLen(codeLen);
		cc.setDeviceType(deviceType);
		cc.setDisplayName(displayName);
		cc.setEnable(enable);
		cc.setKeyName(keyName);
		cc.setModelID(modelID);
		return mCodesDao.insertItem(cc);
	}
	
	/**
	 * The code table is cleared only if clearing the brand table returned true, because && skips
	 * the second delete when the first is false.
	 */
	public boolean clearAllIRCache(){
		return (mBrandDao.deleteItemByFeiled(null, null)&&mCodesDao.deleteItemByFeiled(null, null));
	}
	
	/**
	 * Doubles single quotes so a brand such as Lord's keeps its quote inside the condition value.
	 */
	private static String literal(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
