/*
 * Hands out data access objects by kind. getDao switches on a DaoType constant, builds a new DAO
 * of the matching class, and returns it typed to whatever model type the caller expects. Nothing
 * is cached, so each call yields a separate instance.
 */
package com.zalnelin.ismartandroid2.dao;

import com.zalnelin.ismartandroid2.model.BaseModel;

public class DAOFactory {
	/**
	 * Each of the 19 constants has its own case in getDao; a constant added here without a
	 * matching case makes getDao fall to default and return null.
	 */
	public enum DaoType {
		Device, Room, DeviceKeys, Boxes, Camera, Custom, Enviroment, IRCodesBrandCache, IRCodesCache, LightGroup, Scene, SceneAction, Action, Schema, Times, SafetyAlarm, SafetyRelation, Color, DeviceKeysHxw
	}

	/**
	 * The casts are unchecked because T is taken from the call site. Asking for
	 * AbstractDao<RoomModel> with DaoType.Device compiles, and the mismatch only surfaces as a
	 * ClassCastException where an item is used. A null daoType throws NullPointerException at the
	 * switch.
	 */
	public static <T extends BaseModel> AbstractDao<T> getDao(DaoType daoType) {
		AbstractDao<T> module = null;
		switch (daoType) {
		case Device:
			module = (AbstractDao<T>) new DeviceBaseDao();
			break;
		case Room:
			module = (AbstractDao<T>) new RoomBaseDao();
			break;
		case DeviceKeys:
			module = (AbstractDao<T>) new DeviceKeysBaseDao();
			break;
		case Boxes:
			module = (AbstractDao<T>) new BoxBaseDao();
			break;
		case Camera:
			module = (AbstractDao<T>) new CameraBaseDao();
			break;
		case Custom:
			module = (AbstractDao<T>) new CustomBaseDao();
			break;
		case Enviroment:
			module = (AbstractDao<T>) new EnvironmentBaseDao();
			break;
		case IRCodesBrandCache:
			module = (AbstractDao<T>) new IRCodesBrandCacheBaseDao();
			break;
		case IRCodesCache:
			module = (AbstractDao<T>) new IRCodesCacheBaseDao();
			break;
		case LightGroup:
			module = (AbstractDao<T>) new LightGroupBaseDao();
			break;
		case Scene:
			module = (AbstractDao<T>) new SceneBaseDao();
			break;
		case SceneAction:
			module = (AbstractDao<T>) new SceneActionBaseDao();
			break;
		case Action:
			module = (AbstractDao<T>) new ActionBaseDao();
			break;
		case Schema:
			module = (AbstractDao<T>) new SchemaBaseDao();
			break;
		case Times:
			module = (AbstractDao<T>) new TimesBaseDao();
			break;
		case SafetyAlarm:
			module = (AbstractDao<T>) new SafetyDeviceAlarmHistoryBaseDao();
			break;
		case SafetyRelation:
			module = (AbstractDao<T>) new SafetyDeviceGetwayRelationBaseDao();
			break;
		case Color:
			module = (AbstractDao<T>) new ColorsBaseDao();
			break;
		case DeviceKeysHxw:
			module = (AbstractDao<T>) new DeviceKeysHxwDao();
			break;
		default:
			break;
		}
		return module;
	}
}
