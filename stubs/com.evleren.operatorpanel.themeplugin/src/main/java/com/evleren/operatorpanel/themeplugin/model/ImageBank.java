/*
 * Stand-in for the Operator Panel theme plug-in's image bank. The theme's
 * artwork can't be had: every name gets a blank placeholder image.
 */
package com.evleren.operatorpanel.themeplugin.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Images of the theme, by name. */
public class ImageBank {

	/** Size of a placeholder image */
	private static final int SIZE = 16;

	/** Images made so far, by name */
	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Returns the image of the given name, made once and kept.
	 * 
	 * @param name
	 *            Image name
	 * @return Blank placeholder image; the overlays are see-through
	 */
	public static synchronized Image getImage(String name) {
		Image image = images.get(name);
		if (image == null) {
			ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(
					0xFF0000, 0xFF00, 0xFF));
			for (int x = 0; x < SIZE; x++) {
				for (int y = 0; y < SIZE; y++) {
					boolean border = x == 0 || y == 0 || x == SIZE - 1
							|| y == SIZE - 1;
					data.setPixel(x, y, data.palette.getPixel(border ? new RGB(
							128, 128, 128) : new RGB(230, 230, 230)));
				}
			}
			if (name.endsWith("Overlay")) { //$NON-NLS-1$
				data.alpha = 64;
			}
			image = new Image(Display.getDefault(), data);
			images.put(name, image);
		}
		return image;
	}
}
