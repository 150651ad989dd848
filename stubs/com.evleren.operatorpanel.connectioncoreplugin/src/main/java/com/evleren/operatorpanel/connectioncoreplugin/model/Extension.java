/*
 * Stand-in for the Operator Panel connection core: an extension of the PBX.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

/** An extension of the PBX. */
public class Extension {
	private final String extension;
	private final String name;

	/**
	 * @param extension
	 *            Extension number
	 * @param name
	 *            Name of its owner
	 */
	public Extension(String extension, String name) {
		this.extension = extension;
		this.name = name;
	}

	/** @return Name of its owner */
	public String getName() {
		return name;
	}

	/** @return Extension number */
	public String getExtension() {
		return extension;
	}
}
