// Stands in for androidx.customview.widget.ViewDragHelper (an AAR): a small stand-in with the
// shape app.swipe uses.
package androidx.customview.widget;

import android.view.View;

public abstract class ViewDragHelper {
	// continue settling; true while the view still moves
	public abstract boolean continueSettling(boolean deferCallbacks);

	// settle the captured view at left, top; true when it has to move
	public abstract boolean settleCapturedViewAt(int finalLeft, int finalTop);

	// the drag callback a helper reports to
	public abstract static class Callback {
		/**
		 * Abstract here; in androidx only tryCaptureView is abstract, and the other callbacks have
		 * default bodies.
		 */
		public abstract boolean tryCaptureView(View child, int pointerId);

		public abstract void onViewCaptured(View child, int activePointerId);

		public abstract void onViewPositionChanged(View child, int left, int top);

		public abstract void onViewReleased(View child, float xvel, float yvel);

		public abstract void onViewDragStateChanged(int state);

		public abstract int clampViewPositionHorizontal(View child, int left);

		public abstract int clampViewPositionVertical(View child, int top);

		public abstract int getViewHorizontalDragRange(View child);
	}
}
