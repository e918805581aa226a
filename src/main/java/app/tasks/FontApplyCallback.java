/*
 * Holds the font helper and a weak reference to the text view, so a late font load does not keep
 * the view alive.
 */
package app.tasks;

import android.widget.TextView;

import java.lang.ref.WeakReference;

// A pending font load (UiTaskRunnable case 1).
public class FontApplyCallback {
	public TextFontHelper helper;
	public WeakReference<TextView> viewRef;
}
