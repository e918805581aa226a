/*
 * Copies a spinner's selected position into one BaseActivity field, chosen by kind. Kind 0 stores
 * the state name at that position and kind 1 stores the current weather's link index. Kinds 2, 6
 * and 7 store the position as it is. Any kind above 7 or below 0 also sets the first shown child's
 * text size and stores outletIndex. Losing the selection does nothing.
 */
package app.athome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * kind picks which BaseActivity field gets the position. Kind 3 sets groupIndex, 4 selectedIndex, and 5
 * ignores the choice.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BaseActivity owner;
    public final int kind;

    @Override
    public final void onItemSelected(final AdapterView< ? > av, final View view, final int pos, final long id) {
        switch (kind) {
            case 0:
                // pos must be below stateNames.length, or this throws.
                owner.selectedState = owner.stateNames[pos];
                break;

            case 1:
                // Positions at or past linkCount store -1.
                owner.currentWeather.linkIndex = pos < owner.linkCount ? pos : -1;
                break;

            case 2:
                owner.aqiTypeIndex = pos;
                break;

            case 3:
                owner.groupIndex = pos;
                break;

            case 4:
                owner.selectedIndex = pos;
                break;

            case 5:
                break;

            case 6:
                owner.albumIndex = pos;
                break;

            case 7:
                owner.fade = pos;
                break;

            default:
                // Sets the first shown child to 20 sp each time a selection arrives, before
                // recording the outlet position.
                TextView text = ((TextView) av.getChildAt(0));
                text.setTextSize(20f);
                owner.outletIndex = pos;
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView< ? > av) {
    }

    public SpinnerSelectionListener(final BaseActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
