// Stands in for androidx.viewpager.widget.PagerAdapter: a small stand-in with the members the
// app uses, its observers public as the app reads them.
package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * androidx names the count method getCount, has destroyItem take an Object, and also requires
 * isViewFromObject.
 */
public abstract class PagerAdapter {
	public DataSetObservable mObservable = new DataSetObservable();
	// the pager showing this adapter, or null
	public DataSetObserver mViewPagerObserver;

	// page count
	public abstract int getPageCount();

	// destroy the page at position
	public abstract void destroyItem(ViewGroup container, int position, View item);

	// make the page at position, adding its view to container
	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	// tell the pager, then the other observers
	public void notifyDataSetChanged() {
		synchronized (this) {
			if (mViewPagerObserver != null) {
				mViewPagerObserver.onChanged();
			}
		}
		mObservable.notifyChanged();
	}
}
