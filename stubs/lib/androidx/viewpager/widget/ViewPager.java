// Stands in for androidx.viewpager.widget.ViewPager (an AAR with its own resources): a small
// stand-in that shows only the current page, filling the pager; no swipes or scrolling.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
	private PagerAdapter adapter;
	private int current;
	// the page shown and its position, null when none
	private Object page;
	private int pagePosition;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			dropPage();
			adapter.mViewPagerObserver = null;
		}
		adapter = newAdapter;
		current = 0;
		if (adapter != null) {
			// re-read the adapter when it notifies
			adapter.mViewPagerObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					showPage();
				}
			};
		}
		showPage();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		if (page != null && item == current) return;
		current = item;
		showPage();
	}

	private void dropPage() {
		if (page != null) {
			// Casts the page to View, whereas androidx passes back whatever instantiateItem
			// returned and matches pages with isViewFromObject.
			adapter.destroyItem(this, pagePosition, (View) page);
			page = null;
		}
	}

	// destroy the shown page and make the current one, current kept within the page count
	private void showPage() {
		dropPage();
		int count = (adapter == null) ? 0 : adapter.getPageCount();
		current = Math.max(0, Math.min(current, count - 1));
		if (count > 0) {
			pagePosition = current;
			page = adapter.instantiateItem(this, current);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int padW = getPaddingLeft() + getPaddingRight();
		int padH = getPaddingTop() + getPaddingBottom();
		// androidx measures itself at this default size only, so an unbounded side stays zero
		// there, while this stub grows to its page below.
		int w = getDefaultSize(0, widthSpec);
		int h = getDefaultSize(0, heightSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(pageSpec(widthSpec, w - padW), pageSpec(heightSpec, h - padH));
			// an unbounded side (e.g. in a ScrollView) takes the page's own size
			if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED)
				w = Math.max(w, child.getMeasuredWidth() + padW);
			if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED)
				h = Math.max(h, child.getMeasuredHeight() + padH);
		}
		setMeasuredDimension(w, h);
	}

	private static int pageSpec(int spec, int size) {
		if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED)
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		return MeasureSpec.makeMeasureSpec(Math.max(0, size), MeasureSpec.EXACTLY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft();
			int top = getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
