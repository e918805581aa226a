/*
 * Holds the ResultConsumer that a waiting result will be handed to.
 */
package app.menu;

import app.common.ResultConsumer;

// A result waiting for its consumer (UiTaskRunnable case 2).
public class PendingResult {
	public ResultConsumer consumer;
}
