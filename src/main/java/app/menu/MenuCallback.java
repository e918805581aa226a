/*
 * A single callback that is told when a MenuModel's mode changes.
 */
package app.menu;

// Told when a menu changes mode (UiTaskRunnable case 0).
public interface MenuCallback {
	void onMenuModeChange(MenuModel menu);
}
