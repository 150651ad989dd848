package com.evleren.operatorpanel.voicemailplugin;

import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import org.eclipse.ui.IStartup;

/**
 * Workbench startup class. This class is used to register the voice mail
 * profile view.
 */
public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
		CoreProxy.getCore().registerPluginProfileView(
				"voicemailplugin.views.VoiceMailView", Messages.Startup_voice_mail_name, ImageBank.getImage("voiceMail")); //$NON-NLS-1$
	}
}
