/*
 * Stand-in for the Operator Panel custom table library: a column of a
 * CustomTable.
 */
package com.evleren.operatorpanel.customtable.columns;

import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

/** A column of a custom table. */
public abstract class CustomTableColumn {
	private final String name;
	private final int width;
	private final boolean moveable;
	private final boolean resizable;
	private final boolean centered;
	private final List<CustomTableHeaderSelectionAdapter> headerSelectionAdapters = new ArrayList<CustomTableHeaderSelectionAdapter>();
	private final List<CustomTableColumnResizeAdapter> resizeAdapters = new ArrayList<CustomTableColumnResizeAdapter>();
	private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<CustomTableSelectionAdapter>();
	private CustomTableDragAdapter dragAdapter = null;

	/**
	 * @param name
	 *            Header text
	 * @param width
	 *            Width in pixels
	 * @param moveable
	 *            Whether the user may move the column
	 * @param resizable
	 *            Whether the user may resize the column
	 * @param centered
	 *            Whether the cells are centred rather than left aligned
	 */
	protected CustomTableColumn(String name, int width, boolean moveable,
			boolean resizable, boolean centered) {
		this.name = name;
		this.width = width;
		this.moveable = moveable;
		this.resizable = resizable;
		this.centered = centered;
	}

	/** @return Header text */
	public String getName() {
		return name;
	}

	/** @return Width the column starts with */
	public int getWidth() {
		return width;
	}

	/** @return Whether the user may move the column */
	public boolean isMoveable() {
		return moveable;
	}

	/** @return Whether the user may resize the column */
	public boolean isResizable() {
		return resizable;
	}

	/** @return Whether the cells are centred */
	public boolean isCentered() {
		return centered;
	}

	/**
	 * Orders two rows for sorting on this column.
	 * 
	 * @param obj1
	 *            First row object
	 * @param obj2
	 *            Second row object
	 * @param reverse
	 *            Whether the sort is reversed
	 * @return Negative, zero or positive; zero unless overridden
	 */
	public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
		return 0;
	}

	/** @param adapter Told when the header is clicked */
	public void addHeaderSelectionAdapter(CustomTableHeaderSelectionAdapter adapter) {
		headerSelectionAdapters.add(adapter);
	}

	/** @param adapter Told when the user resizes the column */
	public void addResizeAdapter(CustomTableColumnResizeAdapter adapter) {
		resizeAdapters.add(adapter);
	}

	/** @param adapter Told when a cell of the column is clicked */
	public void addSelectionAdapter(CustomTableSelectionAdapter adapter) {
		selectionAdapters.add(adapter);
	}

	/** @param adapter Drags rows out of this column */
	public void setDragAdapter(CustomTableDragAdapter adapter) {
		dragAdapter = adapter;
	}

	/** @return The drag adapter, or null */
	public CustomTableDragAdapter getDragAdapter() {
		return dragAdapter;
	}

	/** @return Adapters told when the header is clicked */
	public List<CustomTableHeaderSelectionAdapter> getHeaderSelectionAdapters() {
		return headerSelectionAdapters;
	}

	/** @return Adapters told when the user resizes the column */
	public List<CustomTableColumnResizeAdapter> getResizeAdapters() {
		return resizeAdapters;
	}

	/** @return Adapters told when a cell of the column is clicked */
	public List<CustomTableSelectionAdapter> getSelectionAdapters() {
		return selectionAdapters;
	}
}
