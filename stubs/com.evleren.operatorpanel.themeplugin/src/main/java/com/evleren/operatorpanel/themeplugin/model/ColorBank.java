/*
 * Stand-in for the Operator Panel theme plug-in's colour bank: the two list
 * colours the voice mail tables use.
 */
package com.evleren.operatorpanel.themeplugin.model;

import org.eclipse.swt.graphics.Color;

/** Colours of the theme. */
public class ColorBank {

	/** Background of selected list rows */
	public static final Color HIGHLIGHT_LIST = new Color(204, 224, 255);

	/** Background of every other list row */
	public static final Color ALT_LIST = new Color(240, 244, 250);
}
