/*
 * Acts only after the search text has changed. Each change starts a new background thread running
 * UiTaskRunnable task 10 with this watcher and the Editable, so fast typing starts one thread per
 * change. The other two callbacks do nothing.
 */
package app.athome;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.tasks.UiTaskRunnable;

public final class SearchTextWatcher implements TextWatcher {
    public final BaseActivity settings;
    public final AutoCompleteTextView suggestions;
    public final EditText queryField;

    public SearchTextWatcher(BaseActivity settings, AutoCompleteTextView suggestions, EditText queryField) {
        this.settings = settings;
        this.suggestions = suggestions;
        this.queryField = queryField;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        new Thread(new UiTaskRunnable(10, this, s)).start();
    }
}
