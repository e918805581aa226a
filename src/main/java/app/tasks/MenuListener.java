package app.tasks;

// Marker for menu listeners (app.listeners.MenuCallback).
public interface MenuListener {
}
