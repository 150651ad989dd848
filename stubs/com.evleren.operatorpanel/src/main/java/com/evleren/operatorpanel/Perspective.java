/*
 * Stand-in for the Operator Panel application's perspective: an empty page
 * without an editor area, for the views of the profiles.
 */
package com.evleren.operatorpanel;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The Operator Panel perspective. */
public class Perspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
