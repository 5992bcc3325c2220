/*
 * Manages the stored gateway boxes, keyed by the boxId column that holds the gateway MAC. Lookups
 * take the first matching row or return null, and updates overwrite the rows that match the MAC.
 * Location is kept in the address, altitude, latitude and longitude fields: updateBoxLocation sets
 * them and deleteBoxLocation blanks them, which takes the box out of getLocatedGateway. The single
 * instance is created lazily on the first getInstance call.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.model.BoxModel;

import java.util.ArrayList;
import java.util.List;

public class GatewayManager {
	
	private static volatile GatewayManager mInstance = null;
	
	private AbstractDao<BoxModel> mGWDao;
	
	private GatewayManager(){
		mGWDao = DAOFactory.getDao(DAOFactory.DaoType.Boxes);
	}
	
	/**
	 * Double-checked locking on the class object; the volatile field lets the unlocked first check
	 * see a fully built instance.
	 */
	public static GatewayManager getInstance(){
		if(mInstance == null ){
			synchronized (GatewayManager.class) {
				if(mInstance == null)
					mInstance = new GatewayManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * Only the MAC, name and order are set, so a new gateway has no location until
	 * updateBoxLocation is called.
	 */
	public boolean addGateway(String mac, String name, int order){
		BoxModel gw = new BoxModel();
		gw.setBoxId(mac);
		gw.setName(name);
		gw.setOrders(order);
		return mGWDao.insertItem(gw);
	}
	
	public boolean deleteGateway(String mac){
		List<String> con = new ArrayList<>();
		con.add("boxId= '"+literal(mac)+"'");
		return mGWDao.deleteItemByFeiled(con, null);
	}
	
	/**
	 * Passing no conditions asks the DAO to delete every gateway row.
	 */
	public boolean deleteAllGateway(){
		return mGWDao.deleteItemByFeiled(null, null);
	}
	
	public boolean updateGatewayByBoxMac(BoxModel gw, String mac){
		List<String> con = new ArrayList<>();
		con.add("boxId='"+literal(mac)+"'");
		return mGWDao.updateItemByFeiled(gw, con, null);
	}
	
	public List<BoxModel> getAllGateway(){
		return mGWDao.getItemByFeiled(null, null, null);
	}
	
	/**
	 * Returns the first gateway with this boxId, or null when there is none.
	 */
	public BoxModel getGatewyByMac(String mac){
		BoxModel gw =null;
		List<String> con = new ArrayList<>();
		con.add("boxId='"+literal(mac)+"'");
		List<BoxModel> list = mGWDao.getItemByFeiled(con, null, null);
		if(list.size()>0){
			gw = list.get(0);
		}
		return gw;
	}
	
	public BoxModel getGatewayByName(String name){
		BoxModel gw = null;
		List<String> con = new ArrayList<>();
		con.add("name='"+literal(name)+"'");
		List<BoxModel> list = mGWDao.getItemByFeiled(con, null, null);
		if(list.size()>0){
			gw = list.get(0);
		}
		return gw;
	}
	
	/**
	 * A box counts as located only if longitude is neither null nor empty; both checks are needed
	 * because deleteBoxLocation stores empty strings rather than null.
	 */
	public List<BoxModel> getLocatedGateway(){
		List<String> con = new ArrayList<>();
		con.add("longitude is not null");
		con.add("longitude != ''");
		return mGWDao.getItemByFeiled(con, "and", null);
	}
	
	public boolean updateBoxLocation(BoxModel model, String mac) {
		List<String> con = new ArrayList<>();
		con.add("boxId='"+literal(mac)+"'");
		return mGWDao.updateItemByFeiled(model, con, "and");
	}

	/**
	 * Clears the location by writing empty strings into all five location fields of the matching
	 * box.
	 */
	public boolean deleteBoxLocation(String mac) {
		BoxModel model = new BoxModel();
		model.setAddressCN("");
		model.setAddressEN("");
		model.setAltitude("");
		model.setLatitude("");
		model.setLongitude("");
		List<String> con = new ArrayList<>();
		con.add("boxId='"+literal(mac)+"'");
		return mGWDao.updateItemByFeiled(model, con, "and");
	}
	
	private static String literal(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
