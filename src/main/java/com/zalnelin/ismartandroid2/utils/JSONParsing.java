/*
 * Parses a scanned code's JSON text into a string-to-string map with Gson, and returns an empty
 * map instead of throwing when parsing fails.
 */
package com.zalnelin.ismartandroid2.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class JSONParsing {
	//解析二维码字符串
	public static Map<String, String> GetBarCodeContent(String barcode) {

		Map<String, String> result = null;
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			result = (Map<String, String>) gson.fromJson(barcode,
					new TypeToken<Map<String, String>>() {
					}.getType());

		} catch (Exception err) {
			err.printStackTrace();
			// Malformed input yields an empty map, but null input makes fromJson return null.
			result = new HashMap<String, String>();
		}
		return result;
	}
	

}
