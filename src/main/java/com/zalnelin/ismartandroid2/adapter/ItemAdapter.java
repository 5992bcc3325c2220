/*
 * Plain value holder for a list item rather than a view adapter. It keeps a title or title
 * resource id, background and highlight background ids, a device type, a host MAC and name, an
 * on/off state and a View reference. MyArrayAdapter lists these objects and leaves their binding
 * to an ArrayAdapterService.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.view.View;

public class ItemAdapter {
	/**
	 * Starts false and is changed only by setState.
	 */
	private boolean state = false;
	private String hostMac;
	private String hostName;
	private String title;
	private int bgID;
	private int titleId;
	/**
	 * Set only by the (String, int, int) constructor; it has no setter.
	 */
	private int bgHighLightID;
	private String deviceType;
	
	private View view;

	public ItemAdapter(){
	    
	}
	
	public ItemAdapter(String title){
        this.title = title;
    }
	
	public ItemAdapter(String title,int bgID,int bgHighLightID){
		this.title = title;
		this.bgID = bgID;
		this.bgHighLightID = bgHighLightID;
	}
	
	/**
	 * Differs from the three-argument constructor above by the type of its second argument, which
	 * is the device type here rather than a background id.
	 */
	public ItemAdapter(String title,String deviceType,int bgId){
	    this.title = title;
        this.deviceType = deviceType;
        this.bgID = bgId;
	}
	
	public void setDeviceType(String deviceType){
	    this.deviceType = deviceType;
	}
	
	public String getDeviceType(){
	    return deviceType;
	}
	
	public void setHostMac(String hostMac){
	    this.hostMac = hostMac;
	}
	
	public String getHostMac(){
	    return hostMac;
	}
	
	public void setHostName(String hostName){
	    this.hostName = hostName;
	}
	
	public String getHostName(){
	    return hostName;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setBgId(int bgId){
		this.bgID = bgId;
	}

	public int getBgId() {
		return bgID;
	}
	
	public int getBgHighLightId() {
		return bgHighLightID;
	}
	
	public int getTitleId(){
		return this.titleId;
	}
	public void setTitleId(int titleId){
		this.titleId = titleId;
	}
	
	public void setState(boolean state){
		this.state = state;
	}
	
	public boolean getState() {
		return state;
	}
	
	public void setView(View v){
		this.view = v;
	}
	
	public View getView(){
		return view;
	}
}
