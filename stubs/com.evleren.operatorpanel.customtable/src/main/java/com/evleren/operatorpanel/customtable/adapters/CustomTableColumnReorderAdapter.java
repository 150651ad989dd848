/*
 * Stand-in for the Operator Panel custom table library: CustomTableColumnReorderAdapter.
 */
package com.evleren.operatorpanel.customtable.adapters;

import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;

/** Listens to columns moved by the user. Its methods do nothing until overridden. */
public abstract class CustomTableColumnReorderAdapter {

	/**
	 * The user moved columns.
	 * 
	 * @param newColumnOrder
	 *            Every column of the table, hidden ones included, in the
	 *            order shown
	 */
	public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
	}
}
