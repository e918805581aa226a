package app.compat;

import android.view.View;

import java.util.WeakHashMap;

// Per-view state, weakly keyed.
public final class ViewTags {
	public static final WeakHashMap<View, Object> tags = new WeakHashMap<>();
}
