/*
 * Fields for opening an overflow menu: the menu, its view, its popup and a pending open Runnable.
 */
package app.tasks;

import app.menu.MenuModel;

// The overflow-menu state that UiTaskRunnable case 0 opens.
public class AlertState {
	public MenuModel menu;
	public Object menuView;
	public PopupHelper overflowPopup;
	public Runnable postedOpenRunnable;
}
