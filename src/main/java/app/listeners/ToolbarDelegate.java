/*
 * Plain holders for the window callback and for the chain from toolbar to menu bar to presenter,
 * which answers whether the overflow menu is showing.
 */
package app.listeners;

import android.view.Window;

// The toolbar action bar that MenuCallback reports to: window callback and overflow state.
public class ToolbarDelegate {
	public Window.Callback windowCallback;
	public Decor decorToolbar;

	public static class Decor {
		public Bar toolbar;
	}

	public static class Bar {
		public MenuBar menuView;
	}

	public static class MenuBar {
		public Overflow presenter;
	}

	public interface Overflow {
		boolean isOverflowShowing();
	}
}
