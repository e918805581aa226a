/*
 * Adds the search view and searchable info to the cursor state. Subclasses turn a query into a
 * suggestions cursor, swap in a new cursor, and render a row as text.
 */
package app.tasks;

import android.app.SearchableInfo;
import android.database.Cursor;
import android.view.View;

import app.suggestions.CursorHolder;
import app.suggestions.SuggestionHost;

// The search suggestions adapter that SuggestionFilter works for.
public abstract class SuggestionsAdapter extends CursorHolder implements SuggestionHost {
	public View searchView;
	public SearchableInfo searchable;

	public abstract CharSequence convertToString(Cursor cursor);

	public abstract Cursor querySuggestions(SearchableInfo info, String query);

	public abstract void changeCursor(Cursor cursor);
}
