/*
 * Keeps the plugin's translatable strings in static fields, which Eclipse NLS fills from the
 * messages bundle when this class first loads.
 */
package com.evleren.operatorpanel.voicemailplugin;

import org.eclipse.osgi.util.NLS;

/**
 * String externalization.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.evleren.operatorpanel.voicemailplugin.messages"; //$NON-NLS-1$
	public static String VoiceMailLog_unexpected_exception;
	public static String Startup_voice_mail_name;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
