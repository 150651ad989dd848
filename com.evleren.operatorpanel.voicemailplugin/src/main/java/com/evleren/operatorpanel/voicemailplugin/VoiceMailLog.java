package com.evleren.operatorpanel.voicemailplugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/** Log utility class. */
public class VoiceMailLog {

	/** Eclipse log */
	private static ILog log;

	/**
	 * Log error and display dialog
	 * 
	 * @param message
	 *            Error message
	 * @param exception
	 *            Exception
	 */
	public static void logError(final String message, final Throwable exception) {
		// Open error dialog
		new Thread() {
			public void run() {
				openErrorDialog(
						Messages.VoiceMailLog_unexpected_exception,
						message + ":" + exception.getMessage()); //$NON-NLS-1$
			}
		}.start();
		// Log error
		log(IStatus.ERROR, 0, message, exception);
	}

	/**
	 * Log error and display dialog
	 * 
	 * @param message
	 *            Error message
	 */
	public static void logError(final String message) {
		// Open error dialog
		new Thread() {
			public void run() {
				openErrorDialog(
						Messages.VoiceMailLog_unexpected_exception,
						message);
			}
		}.start();
		// Log error
		log(IStatus.ERROR, 0, message, null);
	}

	/**
	 * Log error without displaying dialog
	 * 
	 * @param message
	 *            Error message
	 * @param exception
	 *            Exception
	 */
	public static void logErrorNoPopup(final String message,
			final Throwable exception) {
		// Log error
		log(IStatus.ERROR, 0, message, exception);
	}

	/**
	 * Log error without displaying dialog
	 * 
	 * @param message
	 *            Error message
	 */
	public static void logErrorNoPopup(final String message) {
		// Log error
		log(IStatus.ERROR, 0, message, null);
	}

	/**
	 * Log information
	 * 
	 * @param severity
	 *            Severity
	 * @param code
	 *            Code
	 * @param message
	 *            Error message
	 * @param exception
	 *            Exception
	 */
	private static void log(int severity, int code, String message,
			Throwable exception) {
		log(createStatus(severity, code, message, exception));
	}

	/**
	 * Log information
	 * 
	 * @param status
	 *            Message status
	 */
	private static void log(IStatus status) {
		if (log == null) {
			log = Activator.getDefault().getLog();
		}
		log.log(status);
	}

	/**
	 * Create status message
	 * 
	 * @param severity
	 *            Severity
	 * @param code
	 *            Code
	 * @param message
	 *            Error message
	 * @param exception
	 *            Exception
	 * 
	 * @return Status
	 */
	private static IStatus createStatus(int severity, int code, String message,
			Throwable exception) {
		return new Status(severity, "VoiceMailPlugin", code, //$NON-NLS-1$
				message, exception);
	}

	/**
	 * Display error dialog
	 * 
	 * @param title
	 *            Title
	 * @param message
	 *            Error message
	 */
	private static void openErrorDialog(final String title,
			final String message) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(Activator.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(), title, message);
			}
		});
	}
}
