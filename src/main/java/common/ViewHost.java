package common;

import android.view.View;

/** Anything views can be looked up in: an activity, or the helper that stands for one. */
public interface ViewHost {
	<T extends View> T findViewById(int id);
}
