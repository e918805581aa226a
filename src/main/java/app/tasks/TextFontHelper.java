/*
 * Plain font state of a text view: its typeface, its style, and whether an async load is still
 * pending.
 */
package app.tasks;

import android.graphics.Typeface;

// Font state of a text view (UiTaskRunnable case 1).
public class TextFontHelper {
	public boolean asyncFontPending;
	public Typeface fontTypeface;
	public int style;
}
