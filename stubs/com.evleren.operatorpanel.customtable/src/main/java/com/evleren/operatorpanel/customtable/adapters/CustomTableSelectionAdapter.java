/*
 * Stand-in for the Operator Panel custom table library: CustomTableSelectionAdapter.
 */
package com.evleren.operatorpanel.customtable.adapters;

/** Listens to clicks, double clicks and selection changes. Its methods do nothing until overridden. */
public abstract class CustomTableSelectionAdapter {

	/**
	 * A row, or a button in it, was clicked.
	 * 
	 * @param obj
	 *            Row object
	 * @param mouseButton
	 *            Mouse button (1 left, 3 right)
	 */
	public void clicked(Object obj, int mouseButton) {
	}

	/**
	 * A row was double clicked.
	 * 
	 * @param obj
	 *            Row object
	 * @param mouseButton
	 *            Mouse button (1 left, 3 right)
	 */
	public void doubleClicked(Object obj, int mouseButton) {
	}

	/**
	 * The selected rows changed.
	 * 
	 * @param selected
	 *            Selected row objects
	 */
	public void selectionChanged(Object[] selected) {
	}
}
