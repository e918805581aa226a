/*
 * Watches content changes for a CursorHolder and, when autoRequery is set and its cursor is open,
 * requeries and stores whether the cursor is still valid in dataValid.
 */
package app.suggestions;

import android.database.ContentObserver;
import android.os.Handler;

public final class CursorObserver
	extends ContentObserver
{
	public final CursorHolder owner;
	
	@Override
	public final void onChange(boolean selfChange)
	{
		if (owner.autoRequery)
		{
			if (owner.cursor != null && !owner.cursor.isClosed())
			{
				owner.dataValid = owner.cursor.requery();
			}
		}
	}
	
	public CursorObserver(CursorHolder holder)
	{
		super(new Handler());
		owner = holder;
	}
	
	@Override
	public final boolean deliverSelfNotifications()
	{
		return true;
	}
}
