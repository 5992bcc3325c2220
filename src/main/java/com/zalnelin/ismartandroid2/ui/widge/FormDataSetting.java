/*
 * Holds chart layout settings and data as public fields with setters, with default values set for
 * a 24-hour chart; the setters only assign fields and do no checks or recalculation.
 */
package com.zalnelin.ismartandroid2.ui.widge;

public class FormDataSetting {
	public int marginLeft  = 60;
	public int marginRight = 40;
	public int YHeight = 480 ;
	public int YitemNum =   6;
	/**
	 * 24 X intervals give 25 points, matching the 25 default content values, with the 13 X labels
	 * placed every two hours.
	 */
	public int XitemNum = 24;
	public int YitemValue =250;
	public int XChartHeight = 50;
	
	public int radius = 4 ; 
	public boolean drawCircle = false ;
	/**
	 * ARGB color whose top byte 0xBF is the alpha.
	 */
	public int fillColor = 0xBF65D73E ;
	
	
	public String[] YChart = new String[]{"0", "250", "500", "750", "1000"}; 
	public String[] XChart = new String[]{"0", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24"};
	public int[] content = new int[]{250,300,400,500,600,200,350,400,250,300,400,500,600,200,350,400,250,300,400,500,600,200,350,400,500};
	public String Yunit = "°C" ;
	public String Xunit = "小时";
	
	
	public void setHeight(int height){
		YHeight = height ;
	}
	
	public void setFillColor(int color){
		fillColor = color ;
	}
	
	public void setMarginLeft(int marginLeft){
		this.marginLeft = marginLeft ;
	}
	
	public void setMarginRight(int marginRight){
		this.marginRight = marginRight ;
	}
	
	public void setYitemNum(int YitemNum){
		this.YitemNum = YitemNum ;
	}
	
	public void setXitemNum(int XitemNum){
		this.XitemNum = XitemNum ;
	}
	
	public void setYitemValue(int YitemValue){
		this.YitemValue = YitemValue ;
	}
	
	public void setXchartHeight(int XChartHeight){
		this.XChartHeight = XChartHeight ;
	}
	
	public void setRadius(int radius){
		this.radius = radius ;
	}
	
	public void setDrawCircle(boolean drawCircle){
		this.drawCircle = drawCircle ;
	}
	
	public void setXunitString(String Xunit){
		this.Xunit = Xunit ;
	}
	
	public void setYunit(String Yunit){
		this.Yunit = Yunit ;
	}
	
	/**
	 * Arrays are stored by reference, so later changes to the caller's array show up here.
	 */
	public void setContent(int[] content){
		this.content = content ;
	}
	
	public void setYChart(String[] Ychart){
		this.YChart = Ychart ;
	}
	
	public void setXChart(String[] Xchart){
		this.XChart = Xchart ;
	}
	

}
