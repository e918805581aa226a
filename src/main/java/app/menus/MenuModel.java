package app.menus;

import android.view.Menu;

// The menu that app.listeners.MenuCallback hears from; the window callback takes it as a Menu.
public abstract class MenuModel implements Menu {
}
