/*
 * Resolves resource ids by name and type in the context's own package through
 * Resources.getIdentifier. An unknown name gives 0, and getString then throws
 * Resources.NotFoundException.
 */
package com.melbelia.browser.util;

import android.content.Context;

/**
 * Looks resources (layout, id, string) up by name.
 */
public class MResource {
	private Context context;

	public MResource(Context context) {
		this.context = context;
	}

	public int getLayout(String name) {
		return getIdByName(name, "layout");
	}

	public int getId(String name) {
		return getIdByName(name, "id");
	}

	public String getString(String name) {
		return context.getString(getIdByName(name, "string"));
	}

	private int getIdByName(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
