/*
 * Holds Thermostat objects in its own items list and count field, replacing ArrayAdapter's
 * internal storage for clear, getCount and getItem. Code that adds thermostats must keep count in
 * step with items.
 */
package app.athome;

import android.widget.ArrayAdapter;

import com.fendavio.athome.MainActivity;

import java.util.ArrayList;

//======================================================================
//* ThermostatAdapter.java
// Adapter class for thermostat data
// Contains a list of Thermostat objects
//----------------------------------------------------------------------
final public class ThermostatAdapter extends ArrayAdapter
{
   //----------------------------------------------------------------------
   // constructor
   //----------------------------------------------------------------------
   public ThermostatAdapter(MainActivity activity)
   {
      // Resource id 0 means the adapter is given no row layout to inflate.
      super(activity, 0);
   }

   //----------------------------------------------------------------------
   // clear
   //----------------------------------------------------------------------
   @Override
   public final void clear()
   {
      // Swaps in a new empty list rather than emptying the old one, so any code still holding the
      // old list keeps its elements.
      items = new ArrayList<>();
      count = 0;
   }

   //----------------------------------------------------------------------
   // getCount
   // get the current size of the adapter
   //----------------------------------------------------------------------
   @Override
   public final int getCount()
   {
      // Returns the count field, not items.size(), so the adapter shows only as many rows as count
      // says.
      return count;
   }

   //----------------------------------------------------------------------
   // getItem
   // get the thermostat at the spec'd index
   //----------------------------------------------------------------------
   @Override
   public final Object getItem(int position)
   {
      // An index at or past items.size() throws IndexOutOfBoundsException, even if count is
      // larger.
      return items.get(position);
   }


   //----------------------------------------------------------------------
   // data
   //----------------------------------------------------------------------
   public ArrayList<Thermostat> items = new ArrayList<>();
   public int count = 0;
}
