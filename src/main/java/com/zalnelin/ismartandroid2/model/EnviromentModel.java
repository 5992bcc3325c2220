/*
 * Holds per-room display settings for the environment sensors. It keeps one visibility value each
 * for PM2.5, gas, humidity, illumination and temperature, plus the room name and the sensors' sort
 * position. Every int field starts at -1, so a new instance differs from one explicitly set to 0.
 * The setters accept any int and do not limit the visibility values to particular numbers.
 */
package com.zalnelin.ismartandroid2.model;

public class EnviromentModel extends BaseModel{
	
	/**自增长ID*/
	private int id = -1;
	/**PM2.5可见性*/
	private int pmVisible = -1;
	/**气体浓度可见性*/
	private int gasVisible = -1;
	/**湿度可见性*/
	private int humidityVisible = -1;
	/**光照强度可见性*/
	private int illuminationVisible = -1;
	/**温度可见性*/
	private int temperatureVisible = -1;
	
	/**房间名*/
	private String room;
	
	/**传感器的排列位置*/
	private int orders = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPmVisible() {
		return pmVisible;
	}

	public void setPmVisible(int pmVisible) {
		this.pmVisible = pmVisible;
	}

	public int getGasVisible() {
		return gasVisible;
	}

	public void setGasVisible(int gasVisible) {
		this.gasVisible = gasVisible;
	}

	public int getHumidityVisible() {
		return humidityVisible;
	}

	public void setHumidityVisible(int humidityVisible) {
		this.humidityVisible = humidityVisible;
	}

	public int getIlluminationVisible() {
		return illuminationVisible;
	}

	public void setIlluminationVisible(int illuminationVisible) {
		this.illuminationVisible = illuminationVisible;
	}

	public int getTemperatureVisible() {
		return temperatureVisible;
	}

	public void setTemperatureVisible(int temperatureVisible) {
		this.temperatureVisible = temperatureVisible;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}
}
