/*
 * Stand-in for the Operator Panel connection core plug-in: its activator.
 */
package com.evleren.operatorpanel.connectioncoreplugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** The connection core plug-in. */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.evleren.operatorpanel.connectioncoreplugin"; //$NON-NLS-1$

	/** The shared instance */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** @return the shared instance */
	public static Activator getDefault() {
		return plugin;
	}
}
