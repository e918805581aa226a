/*
 * Declares a single callback that takes one untyped result.
 */
package app.common;

// Takes one result (UiTaskRunnable case 2).
public interface ResultConsumer {
	void accept(Object value);
}
