/*
 * Stand-in for the Operator Panel custom table library: a column of text.
 */
package com.evleren.operatorpanel.customtable.columns;

import org.eclipse.swt.SWT;

/** A column that shows a text for each row. */
public abstract class CustomTableTextColumn extends CustomTableColumn {
	private final int margin;
	private final boolean textToolTip;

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
	 *            Whether the text is centred rather than left aligned
	 * @param margin
	 *            Space in pixels before the text
	 * @param textToolTip
	 *            Whether the cell's text shows as its tool tip
	 */
	public CustomTableTextColumn(String name, int width, boolean moveable,
			boolean resizable, boolean centered, int margin,
			boolean textToolTip) {
		super(name, width, moveable, resizable, centered);
		this.margin = margin;
		this.textToolTip = textToolTip;
	}

	/**
	 * @param obj
	 *            Row object
	 * @return The cell's text
	 */
	public abstract String getText(Object obj);

	/**
	 * @param obj
	 *            Row object
	 * @return SWT.BOLD to draw the text bold, else SWT.NONE
	 */
	public int getTextWeight(Object obj) {
		return SWT.NONE;
	}

	/** @return Space in pixels before the text */
	public int getMargin() {
		return margin;
	}

	/** @return Whether the cell's text shows as its tool tip */
	public boolean isTextToolTip() {
		return textToolTip;
	}
}
