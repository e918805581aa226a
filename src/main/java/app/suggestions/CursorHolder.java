/*
 * Bare cursor state of an adapter: the cursor, whether its data is valid, and whether it
 * requeries.
 */
package app.suggestions;

import android.database.Cursor;

// An adapter's cursor state (CursorObserver, SuggestionFilter).
public abstract class CursorHolder {
	public boolean autoRequery;
	public Cursor cursor;
	public boolean dataValid;
}
