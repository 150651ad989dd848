/*
 * Stand-in for the Operator Panel connection core: a directory of extensions.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named directory of extensions. */
public class ExtensionDirectory {

	/** An extension listed in a directory */
	public static class ExtensionDirectoryExtension extends Extension {
		ExtensionDirectoryExtension(String extension, String name) {
			super(extension, name);
		}
	}

	private final String name;
	private final boolean visible;
	private final Map<String, ExtensionDirectoryExtension> extensions = new LinkedHashMap<String, ExtensionDirectoryExtension>();

	ExtensionDirectory(String name, boolean visible) {
		this.name = name;
		this.visible = visible;
	}

	/** @return Name of the directory */
	public String getName() {
		return name;
	}

	/** @return Whether the directory is shown */
	public boolean isVisible() {
		return visible;
	}

	/** @return Its extensions by number */
	public Map<String, ExtensionDirectoryExtension> getExtensions() {
		return extensions;
	}

	void addExtension(Extension extension) {
		extensions.put(extension.getExtension(), new ExtensionDirectoryExtension(
				extension.getExtension(), extension.getName()));
	}
}
