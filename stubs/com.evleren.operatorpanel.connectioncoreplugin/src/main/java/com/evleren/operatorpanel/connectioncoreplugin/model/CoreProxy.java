/*
 * Stand-in for the Operator Panel connection core plug-in: access to the one
 * core.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

/** Gives the one connection core. */
public class CoreProxy {
	private static Core core = null;

	/** @return The core, loaded from the PBX data on first use */
	public static synchronized Core getCore() {
		if (core == null) {
			core = Core.load();
		}
		return core;
	}
}
