/*
 * Stand-in for the Operator Panel custom table library: a button in a
 * CustomTableButtonColumn.
 */
package com.evleren.operatorpanel.customtable.columns;

import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/** A button drawn in each row of a button column. */
public abstract class CustomTableButton {
	private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<CustomTableSelectionAdapter>();

	/**
	 * @param obj
	 *            Row object
	 * @return Whether the button shows in that row
	 */
	public abstract boolean isVisible(Object obj);

	/**
	 * @param obj
	 *            Row object
	 * @return The button's image in that row
	 */
	public abstract Image getImage(Object obj);

	/**
	 * @param obj
	 *            Row object
	 * @return The button's tool tip in that row
	 */
	public abstract String getToolTip(Object obj);

	/** @param adapter Told when the button is clicked */
	public void addSelectionAdapter(CustomTableSelectionAdapter adapter) {
		selectionAdapters.add(adapter);
	}

	/** @return Adapters told when the button is clicked */
	public List<CustomTableSelectionAdapter> getSelectionAdapters() {
		return selectionAdapters;
	}
}
