/*
 * An abstract popup anchored to a view. showPopup places it at x, y, with flags for using offsets
 * and showing a title.
 */
package app.tasks;

import android.view.View;

// The overflow popup of UiTaskRunnable case 0.
public abstract class PopupHelper {
	public View anchorView;

	public abstract boolean isShowing();

	public abstract void showPopup(int x, int y, boolean useOffsets, boolean showTitle);
}
