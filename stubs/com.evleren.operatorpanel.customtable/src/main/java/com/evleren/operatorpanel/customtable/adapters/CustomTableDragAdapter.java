/*
 * Stand-in for the Operator Panel custom table library: CustomTableDragAdapter.
 */
package com.evleren.operatorpanel.customtable.adapters;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Drags rows out of a column. Its methods do nothing until overridden.
 */
public abstract class CustomTableDragAdapter {

	/**
	 * @param obj
	 *            Row object
	 * @return Whether the row may be dragged
	 */
	public boolean canDrag(Object obj) {
		return false;
	}

	/**
	 * @param obj
	 *            Row object
	 * @return The data that the drag carries
	 */
	public Object getDragObject(Object obj) {
		return null;
	}

	/**
	 * @param obj
	 *            Row object
	 * @return The image shown while dragging, or null
	 */
	public Image getDragImage(Object obj) {
		return null;
	}

	/**
	 * @param obj
	 *            Row object
	 * @param image
	 *            The drag image
	 * @return Where the pointer stands in the drag image
	 */
	public Point getDragImageOffset(Object obj, Image image) {
		return new Point(0, 0);
	}

	/**
	 * @param obj
	 *            Row object
	 * @return The transfer type of the data
	 */
	public ByteArrayTransfer getTransferType(Object obj) {
		return null;
	}
}
