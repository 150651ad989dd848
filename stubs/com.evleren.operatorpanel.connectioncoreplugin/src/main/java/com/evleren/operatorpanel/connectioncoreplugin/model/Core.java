/*
 * Stand-in for the Operator Panel connection core: the profiles of the PBX
 * data and the views that plug-ins register for them.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import com.evleren.operatorpanel.connectioncoreplugin.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** The connection core. */
public class Core {

	private final List<Profile> profiles;
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	private Core(Pbx pbx) {
		profiles = pbx.getProfiles();
	}

	/**
	 * Reads the PBX data file named by the system property pbx.data, or the
	 * sample in this bundle.
	 */
	static Core load() {
		String path = System.getProperty("pbx.data"); //$NON-NLS-1$
		try (BufferedReader reader = path != null ? Files.newBufferedReader(Paths
				.get(path)) : new BufferedReader(new InputStreamReader(
				Core.class.getResourceAsStream("/data/sample.pbx"), //$NON-NLS-1$
				StandardCharsets.UTF_8))) {
			return new Core(new Pbx(reader));
		} catch (IOException | ParseException e) {
			throw new IllegalStateException("Cannot read the PBX data " + path, e); //$NON-NLS-1$
		}
	}

	/**
	 * Opens a plug-in's profile view for each profile, the profile's name as
	 * its secondary id.
	 * 
	 * @param viewId
	 *            View id
	 * @param name
	 *            Name of the view
	 * @param image
	 *            Image of the view
	 */
	public void registerPluginProfileView(final String viewId, String name,
			Image image) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				for (Profile profile : profiles) {
					try {
						page.showView(viewId, profile.getName(),
								IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						Activator.getDefault().getLog().log(e.getStatus());
					}
				}
			}
		});
	}

	/**
	 * @param name
	 *            Profile name
	 * @return The profile, or null when there is none of that name
	 */
	public Profile getProfile(String name) {
		for (Profile profile : profiles) {
			if (profile.getName().equals(name)) {
				return profile;
			}
		}
		return null;
	}

	/** @param listener Told of changes to the core */
	public void addCoreModificationListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	/** @param listener No longer told of changes to the core */
	public void removeCoreModificationListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}
}
