/*
 * Holds one thermostat's identity and settings, taking its setpoints from the constructor and
 * labelling the temperature gauge in the given layout with its name.
 */
package app.athome;

import android.view.View;

import com.fendavio.athome.GaugeView;
import com.fendavio.athome.R;

//======================================================================
//* Thermostat.java
//----------------------------------------------------------------------
final public class Thermostat {
   public Thermostat(String name, int id, String address, double heatTemp, double coolTemp, View layout) {
      AppUtil.log("Thermostat(" + id + ")" + name + " = " + address, 32);
      this.name = name;
      this.id = id;
      this.address = address;
      // Setpoints are passed in as double and narrowed to float for storage.
      heatSetpoint = (float) heatTemp;
      coolSetpoint = (float) coolTemp;
      // The layout must contain a GaugeView with id thermostat_temp, which gets this thermostat's
      // name.
      GaugeView temp = layout.findViewById(R.id.thermostat_temp);
      temp.set_name(name);
      heatHigh = 0;
   }

   public final int id;
   public final String name;
   public final String address;
   /**
    * The fields from here down stay mutable so readings and limits can be updated after
    * construction.
    */
   public int holdType;
   public float temperature;
   public float heatSetpoint;
   public float coolSetpoint;
   public String mode;
   public int heatLow;
   public int heatHigh;
   public int minDelta;
}
