/*
 * Appends the exception's text straight after the message and logs the result under the given
 * mask.
 */
package app.listeners;

import app.athome.AppUtil;

/** Logs an exception with its message under mask. */
public final class LogUtil {
	public static void logError(String msg, Exception e, int mask) {
		AppUtil.log(msg + e, mask);
	}
}
