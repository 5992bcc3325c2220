/*
 * Immutable colour value holding red, green, blue and white channel values plus a float
 * percentage. The constructor sets them all once and getters read them back; title has no setter
 * and is only readable.
 */
package com.zalnelin.ismartandroid2;

public class ColorObj {
	private String title;
	private int red, green, blue;
	private int white;
	private float perc;

	public ColorObj(int red, int green, int blue, int white, float perc) {
		super();
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.white = white;
		this.perc  = perc;
	}
	public float getPercValue(){return this.perc;}
	public int getWhiteValue(){return this.white;}
	public int getRedValue(){
		return this.red;
	}
	
	public int getGreenValue(){
		return this.green;
	}
	
	public int getBlueValue(){
		return this.blue;
	}
	
	public String getTitle(){
		return this.title;
	}
}
