/*
 * Single-method listener whose onServiceConnected takes no arguments and returns nothing.
 */
package com.evsabex.ismartandroid2.controlService;

public interface IServiceConnectedCallback {
	public void onServiceConnected();
}
