/*
 * Runs suggestion queries through the Filter framework: performFiltering queries on the filter's
 * worker thread and returns the cursor with its row count, and publishResults gives a new cursor
 * to the adapter on the UI thread. The owner must be both a SuggestionsAdapter and a CursorHolder,
 * since the methods cast it to each.
 */
package app.suggestions;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import app.tasks.SuggestionsAdapter;

public final class SuggestionFilter
	extends Filter
{
	public final SuggestionHost owner;
	
	@Override
	public final CharSequence convertResultToString(Object resultValue)
	{
		return ((SuggestionsAdapter)owner).convertToString((Cursor)resultValue);
	}
	
	@Override
	public final Filter.FilterResults performFiltering(CharSequence constraint)
	{
		SuggestionsAdapter adapter = (SuggestionsAdapter)owner;
		String query = ((constraint == null) ? "" : constraint.toString());
		Cursor fc = null;
		View searchView = adapter.searchView;
		// While the search view or its window is hidden no query runs; the results then carry
		// count 0 and null values, which publishResults ignores.
		if (searchView.getVisibility() == View.VISIBLE && searchView.getWindowVisibility() == View.VISIBLE)
		{
			try
			{
				fc = adapter.querySuggestions(adapter.searchable, query);
				if (fc != null)
				{
					// forces the query to run while exceptions are still caught here
					fc.getCount();
				}
			}
			catch (RuntimeException e)
			{
				Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
				fc = null;
			}
		}
		Filter.FilterResults ret = new Filter.FilterResults();
		if (fc != null)
		{
			ret.count = fc.getCount();
			ret.values = fc;
		}
		else
		{
			ret.count = 0;
			ret.values = null;
		}
		return ret;
	}
	
	@Override
	public final void publishResults(CharSequence constraint, Filter.FilterResults results)
	{
		Cursor oldCursor = ((CursorHolder)owner).cursor;
		// A null or unchanged cursor leaves the current one in place.
		if (results.values != null && results.values != oldCursor)
		{
			((SuggestionsAdapter)owner).changeCursor(((Cursor)results.values));
		}
	}
	
	public SuggestionFilter(SuggestionHost host)
	{
		owner = host;
	}
}
