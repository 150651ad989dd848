/*
 * Stand-in for the Operator Panel connection core: text helpers.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

/** Text helpers. */
public class Utilities {

	/** @return The line separator of this system */
	public static String getSystemNewLine() {
		return System.lineSeparator();
	}

	/**
	 * @param number
	 *            Phone number
	 * @return A 10-digit number as (555) 123-4567, a 7-digit one as 123-4567,
	 *         any other text unchanged
	 */
	public static String maskPhoneNumber(String number) {
		if (number != null && number.matches("\\d{10}")) { //$NON-NLS-1$
			return "(" + number.substring(0, 3) + ") " + number.substring(3, 6) //$NON-NLS-1$ //$NON-NLS-2$
					+ "-" + number.substring(6); //$NON-NLS-1$
		}
		if (number != null && number.matches("\\d{7}")) { //$NON-NLS-1$
			return number.substring(0, 3) + "-" + number.substring(3); //$NON-NLS-1$
		}
		return number;
	}
}
