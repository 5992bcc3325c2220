/*
 * Picks server addresses and debug behaviour from the constant mBuild. Because mBuild is Release,
 * only the default branches run: the release hosts, an empty version suffix and no toasts. Both
 * server getters pass their choice through getServer, so one system property can override every
 * address.
 */
package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.widget.Toast;

public class PublishHelper {
	
	public static enum PublishVersion {
		Develop,
		Test,
		Release
	}
	
	/**
	 * Being final, this fixes the build type for the whole app; isRelease() always returns true.
	 */
	private final static PublishVersion mBuild = PublishVersion.Release; 
	
	public static String getDataServerUrl(){
		String res = "";
		switch(mBuild){
		case Develop:
		case Test:
			res = "http://203.0.113.10:86/";
			break;
		default:
			res = "http://api.example:86/";
		}
		return getServer(res);
	}
	
	public static String getControlServerURL(){
		String url = "";
		switch(mBuild){
		case Develop:
		case Test:
			url = "http://203.0.113.10:4001/";
			break;
		default:
			url = "http://api.example:4001/";
		}
		return getServer(url);
	}
	
	/**
	 * The system property ismart.cloud.url, when set, takes the place of every cloud server,
	 * e.g. http://127.0.0.1:8086/ for the cloud stand-in on this machine.
	 */
	public static String getServer(String url){
		// Returns the given url unchanged when the property is not set.
		return System.getProperty("ismart.cloud.url", url);
	}
	
	public static boolean isRelease(){
		return mBuild == PublishVersion.Release;
	}
	
	
	/**
	 * 返回空字符串 正式版本   dev:开发版 test:测试版
	 */
	public static String getVersionSuffix(){
		String res = "";
		switch(mBuild){
		case Develop:
			res = "dev";
			break;
		case Test:
			res = "test";
			break;
		default:
			break;
		}
		return res;
	}
	
	/***
	 * 生产版本 不toast
	 */
	public static void  GToast(Context context ,int resId,int length){
		// In a release build this shows nothing.
		if(!isRelease()){
			Toast.makeText(context, resId, length).show();
		}
	}
	/***
	 * 生产版本 不toast
	 */
	public static void  GToast(Context context ,String text,int length){
		if(!isRelease()){
			Toast.makeText(context, text, length).show();
		}
	}
	
}
