// Stands in for com.google.android.material.behavior.SwipeDismissBehavior (Material, an AAR):
// a small stand-in with only the fields and constants app.swipe uses.
package com.google.android.material.behavior;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Extends nothing here, unlike Material, where this class is a CoordinatorLayout.Behavior.
 */
public class SwipeDismissBehavior {
	public static final int SWIPE_DIRECTION_START_TO_END = 0;
	public static final int SWIPE_DIRECTION_END_TO_START = 1;
	public static final int SWIPE_DIRECTION_ANY = 2;

	// the drag helper
	public ViewDragHelper viewDragHelper;
	// told when a view has been swiped away, or null
	public OnDismissListener listener;
	// swipe direction
	public int swipeDirection = SWIPE_DIRECTION_ANY;
	// drag dismiss threshold, a fraction of the width
	public float dragDismissThreshold = 0.5f;
	// alpha start and end swipe distances, fractions of the width
	public float alphaStartSwipeDistance = 0f;
	public float alphaEndSwipeDistance = 0.5f;

	public interface OnDismissListener {
		void onDismiss(View view);
	}

	// can the view be swiped away
	public boolean canSwipeDismissView(View view) {
		return true;
	}
}
