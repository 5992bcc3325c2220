/*
 * Parses a JSON object string, such as scanned barcode content, into a map of string keys to
 * string values with Gson.
 */
package com.evsabex.ismartandroid2.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class JSONParsing {
	public static Map<String, String> GetBarCodeContent(String barcode) {
		Map<String, String> barCodeContentMap;
		try {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();

			// The TypeToken carries the generic Map<String, String> type that Gson needs to build
			// the map.
			barCodeContentMap = gson.fromJson(barcode,
					new TypeToken<Map<String, String>>() {
					}.getType());
		}
		catch (Exception eJSON) {
			eJSON.printStackTrace();
			barCodeContentMap = new HashMap<String, String>();
		}
		return barCodeContentMap;
	}
}
