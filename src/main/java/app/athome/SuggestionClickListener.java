/*
 * Handles a tap on a location suggestion. It copies the view's current text into the name field,
 * closes the dropdown and sets locationPicked. It then resolves the suggestion's magicKey on a new
 * thread through ResolveTask mode 2. The station and zone fields are held but not written here.
 */
package app.athome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.resolve.ResolveTask;

import org.json.JSONObject;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {

    public final BaseActivity settings;
    public final AutoCompleteTextView suggestions;
    public final EditText nameField;
    public final EditText stationField;
    public final EditText zoneField;

    public SuggestionClickListener(BaseActivity settings, AutoCompleteTextView suggestions, EditText nameField, EditText stationField, EditText zoneField) {
        this.settings = settings;
        this.suggestions = suggestions;
        this.nameField = nameField;
        this.stationField = stationField;
        this.zoneField = zoneField;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position indexes settings.suggestionList, so that list must be in the same order as the
        // dropdown.
        JSONObject location = (JSONObject) AppUtil.arrayGet(settings.suggestionList, position);
        // The name comes from the text view, not from the JSON entry.
        final String name = suggestions.getText().toString();
        // A suggestion without magicKey yields "" instead of throwing.
        final String magicKey = location.optString("magicKey", "");

        nameField.setText(name);
        suggestions.dismissDropDown();
        settings.locationPicked = true;
        new Thread(new ResolveTask(this, name, magicKey, 2)).start();
    }
}
