/*
 * Stand-in for the Operator Panel custom table library: CustomTableColumnResizeAdapter.
 */
package com.evleren.operatorpanel.customtable.adapters;

/** Listens to a column resized by the user. Its methods do nothing until overridden. */
public abstract class CustomTableColumnResizeAdapter {

	/**
	 * The user resized the column.
	 * 
	 * @param width
	 *            New width
	 */
	public void columnResized(int width) {
	}
}
