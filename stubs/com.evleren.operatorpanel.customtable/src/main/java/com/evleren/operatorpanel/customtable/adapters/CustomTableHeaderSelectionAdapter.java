/*
 * Stand-in for the Operator Panel custom table library: CustomTableHeaderSelectionAdapter.
 */
package com.evleren.operatorpanel.customtable.adapters;

/** Listens to clicks on a column header. Its methods do nothing until overridden. */
public abstract class CustomTableHeaderSelectionAdapter {

	/**
	 * The column header was clicked.
	 */
	public void headerSelected() {
	}
}
