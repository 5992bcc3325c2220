package com.zalnelin.ismartandroid2.utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContentHandler;

import java.util.LinkedList;

/**
 * Rebuilds the parsed JSON text as json-simple objects and arrays; getResult() gives the root.
 * One instance serves several parses, each starting afresh.
 */
public class KeyFinder implements ContentHandler {
	private LinkedList<Object> stack = new LinkedList<Object>();
	private Object result;

	public Object getResult() {
		return result;
	}

	public void startJSON() {
		stack.clear();
		result = null;
	}

	public void endJSON() {
	}

	public boolean startObject() {
		stack.push(new JSONObject());
		return true;
	}

	public boolean endObject() {
		return value(stack.pop());
	}

	public boolean startObjectEntry(String key) {
		stack.push(key);
		return true;
	}

	public boolean endObjectEntry() {
		return true;
	}

	public boolean startArray() {
		stack.push(new JSONArray());
		return true;
	}

	public boolean endArray() {
		return value(stack.pop());
	}

	public boolean primitive(Object value) {
		return value(value);
	}

	// Puts a finished value into its parent: under the pending key, into the array, or as the root.
	@SuppressWarnings("unchecked")
	private boolean value(Object value) {
		if (stack.isEmpty()) {
			result = value;
		} else if (stack.peek() instanceof String) {
			String key = (String) stack.pop();
			((JSONObject) stack.peek()).put(key, value);
		} else {
			((JSONArray) stack.peek()).add(value);
		}
		return true;
	}
}
