/*
 * Wraps a string map so it can travel as one Serializable object; the map is held by reference,
 * not copied.
 */
package com.zalnelin.ismartandroid2.devices;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map，用于Bundle传递
 */
public class SerializableMap implements Serializable {

	private Map<String, String> map;

	public SerializableMap(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
