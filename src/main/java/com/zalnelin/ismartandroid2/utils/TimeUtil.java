/*
 * Formats a date with the given SimpleDateFormat pattern in the device's default locale.
 */
package com.zalnelin.ismartandroid2.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String formatDate(Date date,String format){
		DateFormat df=new SimpleDateFormat(format,Locale.getDefault());
		return df.format(date);
	}
}
