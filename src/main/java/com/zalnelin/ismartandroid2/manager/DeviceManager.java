/*
 * Stores and queries the app's devices and the links between safety devices and gateways, turning
 * each request into SQL-style condition strings that the shared device and relation DAOs run.
 * Methods build a list of conditions, join them with "and" or "or", and add an order column where
 * the result feeds ordered lists. Text values go through literal before they are placed between
 * quotes, and device addresses are saved in upper case so that getDeviceByMac can find them.
 * Deleting a device also removes rows that other managers keep for it.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.SafetyDeviceGetwayRelationModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
	
	/**
	 * Created when the class loads, so every caller gets the same instance and the same two DAOs
	 * without any locking.
	 */
	private static DeviceManager mInstance = new DeviceManager();
	
	private AbstractDao<DeviceModel> dao = null;
	private AbstractDao<SafetyDeviceGetwayRelationModel> safetyRelation = null;
	
	private DeviceManager(){
		dao = DAOFactory.getDao(DAOFactory.DaoType.Device);
		safetyRelation = DAOFactory.getDao(DAOFactory.DaoType.SafetyRelation);
	}
	
	public static DeviceManager getInstance(){
		return mInstance;
	}
	
	/**
	 * Builds a hidden device (visible 0) with an empty system id and places it after the last
	 * device already in its room.
	 */
	public boolean addDevice(String address, int version, String type, String name, String room){
		DeviceModel dev = new DeviceModel();
		dev.setDevicetype(type);
		dev.setDeviceversion(version);
		dev.setName(name);
		dev.setRcdeviceaddr(address.toUpperCase());
		// Door, security, window and PIR sensor types get rctype "SECURITY", which
		// getSafetyDeviceByRoomName and getDeviceByRctype filter on later.
		dev.setRctype(getRctypeByDeviceType(type));
		dev.setRoom(room);
		dev.setSystemid("");
		dev.setVisible(0);
		// If the room's highest order is 3, the new device gets 4; in an empty room it gets 1.
		dev.setOrders(getMaxOrderAtRoom(room)+1);
		return dao.insertItem(dev);
	}
	
	public boolean addDevice(DeviceModel model){
		return dao.insertItem(model);
	}
	
	public boolean updateDevice(DeviceModel deviceModel) {
		List<String> con = new ArrayList<String>();
		con.add("id="+deviceModel.getId());
		return dao.updateItemByFeiled(deviceModel, con, null);
	}
	
	/**
	 * Deletes by id and then removes the rows tied to this device in the IR, light group and scene
	 * managers. It returns true whatever the DAO delete reports.
	 */
	public boolean deleteDevice(DeviceModel deviceModel){
		List<String> con = new ArrayList<String>();
		con.add("id="+deviceModel.getId());
		dao.deleteItemByFeiled(con, null);
		// Custom IR keys are found by device address, but the full key set is found by device
		// name.
		IRManager.getInstance().deleteDeviceCustomKey(deviceModel.getRcdeviceaddr());
		IRManager.getInstance().deleteDeviceAllKey(deviceModel.getName());
		LightGroupManager.getInstance().deleteByMember(deviceModel.getRcdeviceaddr());
		SceneManager.getInstance().deleteSceneActionByMac(deviceModel.getRcdeviceaddr());
		return true;
	}
	
	public DeviceModel getDeviceByMac(String mac){
		List<String> con = new ArrayList<String>();
		// The address is upper-cased because addDevice and addRobotDevice store it that way; mac
		// must not be null.
		con.add("rcdeviceaddr='"+literal(mac.toUpperCase())+"'");
		List<DeviceModel> list = dao.getItemByFeiled(con, null, null);
		return list.size()>0?list.get(0):null;
	}
	
	public DeviceModel  getDeviceByName(String name){
		List<String> con = new ArrayList<String>();
		con.add("name='"+literal(name)+"'");
		List<DeviceModel> list = dao.getItemByFeiled(con, null, null);
		return list.size()>0?list.get(0):null;
	}
	
	/**
	 * Lists a room's devices in their saved order, leaving out the three IR box types and the
	 * environment sensor.
	 */
	public List<DeviceModel> getControlDeviceAtRoom(String room){
		List<String> con = new ArrayList<String>();
		con.add("devicetype!='IRRFMOTE'");
		con.add("devicetype!='IRMOTE_V2'");
		con.add("devicetype!='IRMOTE'");
		con.add("devicetype!='ENVSENSER'");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders asc");
	}
	
	public List<DeviceModel> getIRBoxAtRoom(String room){
		List<String> con = new ArrayList<String>();
		// The three IR box types are grouped in brackets, so the room condition joined with "and"
		// applies to all of them.
		con.add("(devicetype = 'IRRFMOTE' or devicetype = 'IRMOTE' or devicetype = 'IRMOTE_V2')");
		// A null room adds no room filter, so the call returns IR boxes from every room.
		if(room!=null){
			con.add("room = '"+literal(room)+"'");
		}
		return dao.getItemByFeiled(con, "and", null);
	}
	
	public List<DeviceModel> getDeviceByType(String type){
		List<String> con = new ArrayList<>();
		con.add("devicetype = '"+literal(type)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> getDeviceByTypeAtRoom(String type, String room){
		List<String> con = new ArrayList<String>();
		con.add("devicetype='"+literal(type)+"'");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con,"and","orders");
	}
	
	public List<DeviceModel> getDeviceAtRoom(String room){
		List<String> con = new ArrayList<String>();
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con,"and","orders");
	}
	
	public List<DeviceModel> getAllDevice(){
		return dao.getItemByFeiled(null,null,null);
	}
	
	/**
	 * Matches any device whose address contains mac anywhere; unlike getDeviceByMac it does not
	 * change the case.
	 */
	public List<DeviceModel> fuzzyQueryDeviceByMac(String mac){
		List<String> con = new ArrayList<String>();
		con.add("rcdeviceaddr like '%"+literal(mac)+"%'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> getAllIRDeviceByRoom(String room){
		List<String>  con = new ArrayList<String>();
		con.add("(devicetype ='IRMOTE' or devicetype='IRRFMOTE' or devicetype='IRMOTE_V2')");
		con.add("room = '"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> listPortionDeviceMaps(){
		List<String> con = new ArrayList<String>();
		con.add("devicetype!='CUSTOM'");
		con.add("devicetype!='IRMOTE'");
		con.add("devicetype!='ENVSENSER'");
		return dao.getItemByFeiled(con, "and", "orders asc");
	}
	
	/**
	 * Devices a scene can act on: light groups, IR boxes, custom devices and environment sensors
	 * are left out.
	 */
	public List<DeviceModel> getDeviceForScene(String room){
		List<String> con = new ArrayList<String>();
		con.add("devicetype!='YWLIGHT_GROUP'");
		con.add("devicetype!='RGBLIGHT_GROUP'");
		con.add("devicetype!='IRMOTE'");
		con.add("devicetype!='IRMOTE_V2'");
		con.add("devicetype!='IRRFMOTE'");
		con.add("devicetype!='CUSTOM'");
		con.add("devicetype!='ENVSENSER'");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> getDeviceForTouchSwitch(String room){
		List<String> con = new ArrayList<String>();
		con.add("(devicetype='YWLIGHT' or devicetype='RGBLIGHT' or devicetype='YWLIGHTCONTROL' or devicetype='WallSwitch1' "
				+ "or devicetype='WallSwitch2' or devicetype='WallSwitch3' or devicetype='WallSwitch4' or devicetype='LAMPHOLDER' "
				+ "or devicetype='POWERCONTROL1' or devicetype='POWERCONTROL_V2' or devicetype='OUTLET')");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> getAllSwitch(){
		List<String> con = new ArrayList<String>();
		con.add("devicetype='WallSwitch1'");
		con.add("devicetype='WallSwitch2'");
		con.add("devicetype='WallSwitch3'");
		con.add("devicetype='WallSwitch4'");
		// The conditions are joined with "or", so the result holds a wall switch with one to four
		// gangs from any room.
		return dao.getItemByFeiled(con, "or", "orders asc");
	}
	
	public List<DeviceModel> getYWLightAtRoom(String room){
		List<String> con = new ArrayList<String>();
		con.add("(devicetype='YWLIGHT' or devicetype='YWLIGHTCONTROL')");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	public List<DeviceModel> getAllLightAtRoom(String room){
		List<String> con = new ArrayList<String>();
		con.add("(devicetype='YWLIGHT' or devicetype='RGBLIGHT')");
		con.add("room='"+literal(room)+"'");
		return dao.getItemByFeiled(con, "and", "orders");
	}
	
	/**
	 * Reads the room's highest orders value as a string from the DAO; a null result, as in an
	 * empty room, counts as 0.
	 */
	private int getMaxOrderAtRoom(String room){
		int order = 0;
		List<String> con = new ArrayList<String>();
		con.add("room = '"+literal(room)+"'");
		String max = dao.getMax("orders", con, "and");
		if (max != null) {
			order = Integer.parseInt(max);
		}
		return order;
	}
	
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil and stays inside the quoted value in
	 * the condition; null stays null.
	 */
	private static String literal(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	private String getRctypeByDeviceType(String deviceType){
		String rcType = "";
		if("DOOR".equals(deviceType) || "SECURITY".equals(deviceType) || "WINDOW".equals(deviceType)
				|| "PIR_SENSOR".equals(deviceType)){
			rcType = "SECURITY";
		}
		return rcType;
	}
	
	/**
	 * Finds only devices whose rctype was set to "SECURITY", either by addDevice or by
	 * updateDeviceRctype.
	 */
	public  List<DeviceModel>  getSafetyDeviceByRoomName(String roomName){
		List<String>  listValue = new ArrayList<String>();
		listValue.add("room = '"+literal(roomName) + "'");
		listValue.add("rctype = 'SECURITY'");
		return dao.getItemByFeiled(listValue, "and", null);
	}

	public List<DeviceModel> getDeviceByRctype(String type){
		List<String>  listValue = new ArrayList<String>();
		listValue.add("rctype = '"+literal(type)+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	/**
	 * Saves one relation row linking the device address to the gateway address given as
	 * bindDeviceMac.
	 */
	public boolean bindRelation(String deviceMac, String bindDeviceMac){
		SafetyDeviceGetwayRelationModel model = new SafetyDeviceGetwayRelationModel();
		model.setDeviceAddr(deviceMac);
		model.setGatewayAddr(bindDeviceMac);
		GLog.v("DeviceManager", "bindDeviceMac:"+bindDeviceMac + " deviceMac:"+deviceMac);
		return safetyRelation.insertItem(model);
	}
	
	public List<SafetyDeviceGetwayRelationModel> getRelationMACList(){
		return safetyRelation.getItemByFeiled(null, null, null);
	}
	
	public boolean deleteRelationByMac(String devMac){
		List<String>  listValue = new ArrayList<String>();
		listValue.add("rcdeviceaddr = '"+literal(devMac)+"'");
		
		return safetyRelation.deleteItemByFeiled(listValue, "and");
	}
	
	
	/**
	 * Numbers the new robot from the last ROBOT row the DAO returns, with no sort order given: if
	 * that row has orders 2, the robot gets orders 3 and a name ending in 3. With no robots yet,
	 * it gets 1.
	 */
	public boolean addRobotDevice(String add, String version) {
		List<String>  listValueTemp = new ArrayList<String>();
		listValueTemp.add("devicetype = 'ROBOT'");
		List<DeviceModel> listDevices = dao.getItemByFeiled(listValueTemp, "and", null);
		int number = 1;
		if(listDevices!= null && listDevices.size() > 0){
			number = listDevices.get(listDevices.size()-1).getOrders();
			number ++;
			GLog.v("DeviceManager", "Min:"+listDevices.get(0).getOrders() +
					"Max:"+listDevices.get(listDevices.size()-1).getOrders());
		}
		
		// The base name is the localized string resource that ConvertUtils maps to "ROBOT"; the
		// number is added to it.
		String name = iSmartApplication.getApp().getResources().getString(ConvertUtils.getDeviceName("ROBOT"));
		name = name + number;
		
		DeviceModel dev = new DeviceModel();
		dev.setDevicetype("ROBOT");
		// version must hold a decimal integer, or Integer.valueOf throws NumberFormatException.
		dev.setDeviceversion(Integer.valueOf(version));
		dev.setName(name);
		dev.setRcdeviceaddr(add.toUpperCase());
		dev.setRctype("ROBOT");
		// The robot goes into whichever room the application currently reports under the "room"
		// key.
		String roomTagret = iSmartApplication.getApp().getCurrentRoom().get("room");
		dev.setRoom(roomTagret);
		dev.setSystemid("0");
		dev.setVisible(1);
		
		dev.setOrders(number);
		
		return dao.insertItem(dev);
	}
	
	/**
	 * @param id 已经添加的设备
	 * @return 是否删除成功
	 */
	public boolean deleteDeviceById(int id) {
		List<String>  listValueTemp = new ArrayList<String>();
		listValueTemp.add("id = "+id);
		boolean flag = false;
		// The row is read before deleting because its type and address are needed for cleanup
		// after the row is gone. An unknown id returns false without deleting anything.
		DeviceModel model = getDeviceById(id);
		if (model != null) {
			flag = dao.deleteItemByFeiled(listValueTemp, "and");
			// Cleanup runs only when the delete succeeded: custom devices lose their custom
			// entries and RGB light groups lose their member list.
			if(flag){
				if (model.getDevicetype() != null && model.getDevicetype().equals("CUSTOM")) {
					CustomManager.getInstance().deleteCustomByAddress(model.getRcdeviceaddr());
				}else if("RGBLIGHT_GROUP".equals(model.getDevicetype())) {
					LightGroupManager.getInstance().deleteByMain(model.getRcdeviceaddr());
				}
				
			} 
		}
		
		return flag;
	}

	public DeviceModel getDeviceById(int id) {
		List<String>  listValueTemp = new ArrayList<String>();
		listValueTemp.add("id = "+id);
		List<DeviceModel> list = dao.getItemByFeiled(listValueTemp, "and", null);
		return list!=null&&list.size()>0?list.get(0):null;
	}
	
	public boolean updateDeviceById(DeviceModel model, int id){
		List<String>  listValueTemp = new ArrayList<String>();
		listValueTemp.add("id = "+id);
		return dao.updateItemByFeiled(model, listValueTemp, "and");
	}

	/**
	 * Renames every device now named nameDes to name; the model given to the DAO carries only the
	 * new name.
	 */
	public boolean updateDeviceName(String name, String nameDes) {
		DeviceModel model = new DeviceModel();
		model.setName(name);
		List<String>  listValueTemp = new ArrayList<String>();
		listValueTemp.add("name = '"+literal(nameDes)+"'");
		return dao.updateItemByFeiled(model, listValueTemp, "and");
	}
	
	public List<DeviceModel> listRoomYellowLightMaps(String room){
		List<String> listValue = new ArrayList<>();
		listValue.add("(devicetype ='YWLIGHT'or devicetype='YWLIGHTCONTROL')");
		listValue.add("room = '"+literal(room)+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
	/**
	 * Changes the device type and address of the row with the given id, for example when a device
	 * is turned into a light group.
	 */
	public boolean updateLightGroupDeviceTypeAndRceiveAddrById(String deviceType,String rcdeviceaddr, int id){
		DeviceModel model = new DeviceModel();
		model.setDevicetype(deviceType);
		model.setRcdeviceaddr(rcdeviceaddr);
		List<String> listValue = new ArrayList<>();
		listValue.add("id = " + id);
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	/**
	 * Sets rctype on every row with the given address, which puts it in or takes it out of the
	 * SECURITY lists.
	 */
	public boolean updateDeviceRctype(String rctype,String rcdeviceaddr){
		DeviceModel model = new DeviceModel();
		model.setRctype(rctype);
		List<String> listValue = new ArrayList<>();
		listValue.add("rcdeviceaddr = '" + literal(rcdeviceaddr)+"'");
		return dao.updateItemByFeiled(model, listValue, "and");
	}
	/**
	 * Lists a room's lights, switches, outlets, power controls and environment sensors, with no
	 * order column.
	 */
	public List<DeviceModel> listDeviceNoIRMapsByRoom(String room){
		List<String> listValue = new ArrayList<>();
		listValue.add(" (devicetype ='ENVSENSER' or devicetype ='OUTLET' or devicetype ='RGBLIGHT' or devicetype='YWLIGHT' or devicetype='YWLIGHTCONTROL' or devicetype ='LAMPHOLDER' or devicetype ='LIGHTCONTROL' or devicetype ='WallSwitch1' or devicetype ='WallSwitch2' or devicetype ='WallSwitch3' or devicetype ='POWERCONTROL1'or devicetype ='WallSwitch4' or devicetype ='POWERCONTROL_V2') ");
		listValue.add("room = '"+literal(room)+"'");
		return dao.getItemByFeiled(listValue, "and", null);
	}
	
}
