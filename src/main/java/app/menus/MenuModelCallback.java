/*
 * Two notifications from a MenuModel: its contents changed, or one of its items was picked.
 */
package app.menus;

import android.view.MenuItem;

// Told when a MenuModel changes or an item is picked.
public interface MenuModelCallback {
	void onMenuChanged(MenuModel menu);

	boolean onItemSelected(MenuModel menu, MenuItem item);
}
