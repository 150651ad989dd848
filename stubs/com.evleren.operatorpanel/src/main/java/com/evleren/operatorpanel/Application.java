/*
 * Stand-in for the Operator Panel application, the host program that loads
 * the plug-ins: it runs the Eclipse workbench and nothing else. The views of
 * the profiles are opened by the connection core.
 */
package com.evleren.operatorpanel;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/** The Operator Panel application. */
public class Application implements IApplication {

	/** Id of the one perspective */
	private static final String PERSPECTIVE_ID = "com.evleren.operatorpanel.perspective"; //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display,
					new WorkbenchAdvisor() {
						@Override
						public String getInitialWindowPerspectiveId() {
							return PERSPECTIVE_ID;
						}
					});
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART
					: IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
