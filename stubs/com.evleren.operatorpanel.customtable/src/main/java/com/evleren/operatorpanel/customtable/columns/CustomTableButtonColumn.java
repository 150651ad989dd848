/*
 * Stand-in for the Operator Panel custom table library: a column of buttons.
 */
package com.evleren.operatorpanel.customtable.columns;

import org.eclipse.swt.graphics.Image;

/** A column that shows buttons side by side in each row. */
public class CustomTableButtonColumn extends CustomTableColumn {
	private final CustomTableButton[] buttons;
	private final int spacing;
	private Image hoverOverlayImage = null;
	private Image pressedOverlayImage = null;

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
	 *            Whether the buttons are centred rather than left aligned
	 * @param buttons
	 *            The buttons of each row
	 * @param spacing
	 *            Space in pixels before each button
	 */
	public CustomTableButtonColumn(String name, int width, boolean moveable,
			boolean resizable, boolean centered, CustomTableButton[] buttons,
			int spacing) {
		super(name, width, moveable, resizable, centered);
		this.buttons = buttons;
		this.spacing = spacing;
	}

	/** @param image Drawn over the button under the pointer */
	public void setButtonHoverOverlayImage(Image image) {
		hoverOverlayImage = image;
	}

	/** @param image Drawn over the button while it is held */
	public void setButtonPressedOverlayImage(Image image) {
		pressedOverlayImage = image;
	}

	/** @return Drawn over the button under the pointer, or null */
	public Image getButtonHoverOverlayImage() {
		return hoverOverlayImage;
	}

	/** @return Drawn over the button while it is held, or null */
	public Image getButtonPressedOverlayImage() {
		return pressedOverlayImage;
	}

	/** @return The buttons of each row */
	public CustomTableButton[] getButtons() {
		return buttons;
	}

	/** @return Space in pixels before each button */
	public int getSpacing() {
		return spacing;
	}
}
