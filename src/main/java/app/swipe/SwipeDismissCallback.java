package app.swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.customview.widget.ViewDragHelper;

/**
 * Drag callback used with {@link SwipeDismissBehavior} for horizontal swipes. While the view is
 * dragged it fades out between the behavior's alpha start and end distances; when it is released
 * it is settled either off-screen (dismissed) or back to where the drag started.
 */
public final class SwipeDismissCallback extends ViewDragHelper.Callback {
    // Value representing the start x-coordinate of the View.
    public int startLeft;
    
    // Pointer ID of the captured drag, -1 while nothing is captured.
    public int activePointerId = -1;
    
    public final SwipeDismissBehavior dismissBehavior;
    
    @Override
    public final boolean tryCaptureView(final View child, final int pointerId) {
        // Only one pointer may drag at a time; a second finger is refused until release resets
        // activePointerId to -1.
        return activePointerId == -1 && this.dismissBehavior.canSwipeDismissView(child);
    }
    
    @Override
    public final void onViewCaptured(View child, int activePointerId) {
        this.activePointerId = activePointerId;
        // The left edge at capture is the origin for the fade, the clamp and the dismiss distance
        // below.
        startLeft = child.getLeft();
        ViewParent parent = child.getParent();
        if (parent != null) {
            // Keeps the parent from taking over the touch stream once the drag has begun.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
    
    @Override
    public final void onViewPositionChanged(final View child, final int left, final int top) {
        // Fade bounds are fractions of the width past startLeft: startLeft 0, width 200, alpha start
        // 0.5 and end 1.0 fade between left 100 and 200.
        final float startAlphaSwipeDistance = this.startLeft + this.dismissBehavior.alphaStartSwipeDistance * child.getWidth();
        final float endAlphaSwipeDistance = this.startLeft + this.dismissBehavior.alphaEndSwipeDistance * child.getWidth();
        if (left <= startAlphaSwipeDistance) {
            child.setAlpha(1.0f);
        }
        else if (left >= endAlphaSwipeDistance) {
            child.setAlpha(0.0f);
        }
        else {
            // We're between the start and end, so lerp between (1.0 to 0.0)
            final float distance = (left - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            child.setAlpha(Math.min(Math.max(0.0F, 1.0f - distance), 1.0f));
        }
    }
    
    @Override
    public final void onViewReleased(View child, float xvel, float yvel) {
        // Cleared first so the next tryCaptureView can accept a new pointer.
        this.activePointerId = -1;
        final int childWidth = child.getWidth();
        final int dstLeft;
        final boolean dismiss;
        if (this.shouldDismiss(child, xvel)) {
            // The view leaves the way it was flung, or after a drag with no fling on the side it is
            // already on: startLeft 100, width 300 and left 50 give -200, otherwise 400.
            dstLeft = (xvel != 0.0F ? xvel < 0.0F : child.getLeft() < this.startLeft)
                    ? this.startLeft - childWidth : this.startLeft + childWidth;
            dismiss = true;
        }
        else {
            dstLeft = this.startLeft;
            dismiss = false;
        }
        // If this call returns false, the view is already in place: no runnable is posted and a
        // dismissed view is reported at once.
        if (!dismissBehavior.viewDragHelper.settleCapturedViewAt(dstLeft, child.getTop())) {
            if (dismiss && dismissBehavior.listener != null)
                dismissBehavior.listener.onDismiss(child);
            return;
        }
        // Kind 0 reposts itself each animation frame while continueSettling stays true.
        child.postOnAnimation(new DeferredRunnable(dismissBehavior, child, dismiss, 0));
    }
    
    @Override
    public final void onViewDragStateChanged(int n) {
    }
    
    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        // Start and end swap sides under right-to-left layout, so the allowed range depends on
        // direction.
        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int minLeft;
        int maxLeft;
        
        switch (this.dismissBehavior.swipeDirection) {
            case SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END:
                if (isRtl) {
                    minLeft = this.startLeft - child.getWidth();
                    maxLeft = this.startLeft;
                }
                else {
                    minLeft = this.startLeft;
                    maxLeft = this.startLeft + child.getWidth();
                }
                break;
            case SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START:
                if (isRtl) {
                    minLeft = this.startLeft;
                    maxLeft = this.startLeft + child.getWidth();
                }
                else {
                    minLeft = this.startLeft - child.getWidth();
                    maxLeft = this.startLeft;
                }
                break;
                
            case SwipeDismissBehavior.SWIPE_DIRECTION_ANY:
            default:
                minLeft = this.startLeft - child.getWidth();
                maxLeft = this.startLeft + child.getWidth();
                break;
        }
        // startLeft 100 and width 300, start-to-end in left-to-right: left stays within 100..400.
        return Math.min(Math.max(minLeft, left), maxLeft);
    }
    
    @Override
    public final int clampViewPositionVertical(View child, int top) {
        // Vertical movement is locked to the current top.
        return child.getTop();
    }
    
    @Override
    public final int getViewHorizontalDragRange(final View child) {
        // A non-zero range lets horizontal drags be captured; the full width is the furthest
        // travel.
        return child.getWidth();
    }
    
    // Internal methods
    private boolean shouldDismiss(final View child, final float xvel) {
        // Any non-zero release velocity decides by direction alone, however short the drag was.
        if (xvel != 0.0F) {
            boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // If the swipe direction is any, just return true
            if (dismissBehavior.swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY)
                return true;
            if (dismissBehavior.swipeDirection
                    == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                // If it's a start to end swipe, check whether it's a swipe right (in LTR)
                return !isRtl ? xvel > 0.0F : xvel < 0.0F;
            }
            if (dismissBehavior.swipeDirection
                    == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                // If it's an end to start swipe, check whether it's a swipe left (in LTR)
                return !isRtl ? xvel < 0.0F : xvel > 0.0F;
            }
            // An unrecognised direction value never dismisses on a fling.
            return false;
        }
        // Only a release with exactly zero velocity uses distance: width 300 and threshold 0.5 need
        // 150 px either way.
        final int currentDistance = child.getLeft() - this.startLeft;
        final int threshDistance = Math.round(child.getWidth() * dismissBehavior.dragDismissThreshold);
        return (Math.abs(currentDistance) >= threshDistance);
    }
    
    public SwipeDismissCallback(final SwipeDismissBehavior dismissBehavior) {
        this.dismissBehavior = dismissBehavior;
    }
}
