/*
 * Relays menu changes from the toolbar's menu model to the window callback, doing nothing when
 * none is set. An open overflow makes it report the panel closed; otherwise it reports the panel
 * opened only when onPreparePanel accepts the menu.
 */
package app.listeners;

import android.view.MenuItem;

import app.menus.MenuModel;
import app.menus.MenuModelCallback;
import app.tasks.MenuListener;

public final class MenuCallback
	implements MenuListener, MenuModelCallback
{
	public final ToolbarDelegate delegate;
	
	public MenuCallback(ToolbarDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public void onMenuChanged(MenuModel menu)
	{
		if (delegate.windowCallback != null)
		{
			boolean showing = false;
			if (delegate.decorToolbar.toolbar.menuView != null)
			{
				// The overflow counts as showing only when menuView and its presenter are both
				// non-null and the presenter reports it open.
				showing = (delegate.decorToolbar.toolbar.menuView.presenter != null &&
					delegate.decorToolbar.toolbar.menuView.presenter.isOverflowShowing());
			}
			if (showing)
			{
				delegate.windowCallback.onPanelClosed(108, menu);
			}
			else if (delegate.windowCallback.onPreparePanel(0, null, menu))
			{
				delegate.windowCallback.onMenuOpened(108, menu);
			}
		}
	}
	
	@Override
	public boolean onItemSelected(MenuModel menu, MenuItem item)
	{
		// Returning false leaves every item selection unhandled here.
		return false;
	}
}
