/*
 * Holds the MenuCallback that this menu's mode changes are reported to.
 */
package app.menu;

// A menu with its callback (UiTaskRunnable case 0).
public class MenuModel {
	public MenuCallback callback;
}
