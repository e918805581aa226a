/*
 * Holds one outlet tile's device data and its view, and draws the view from that state. The
 * constructor used fixes type. Other code changes state, online and held, then calls refresh to
 * redraw.
 */
package app.athome;

import android.view.View;
import android.widget.TextView;

import com.fendavio.athome.R;

/**
 * One outlet tile. type 0 is a group (name is the group), 1 an X10 unit (house, unit), 2 a TP-Link
 * plug or a strip's child (address, child id), 3 a Wemo switch (address is its URL).
 */
public final class DeviceItem {
	public final String name;
	public final int type;
	public int unit;
	public String house = "";
	public String id;
	public String address;
	public final View view;
	public boolean state;
	public boolean online;
	public boolean held;
	public String group = "";

	/** A group tile. */
	public DeviceItem(View view, String name) {
		this.view = view;
		this.name = name;
		type = 0;
	}

	/** An X10 unit (address "") or a Wemo switch at address. */
	public DeviceItem(String name, int unit, String house, String address, View view) {
		this.name = name;
		this.unit = unit;
		this.house = house;
		this.address = address;
		this.view = view;
		// address must not be null: "" marks an X10 unit, anything else a Wemo switch.
		type = address.isEmpty() ? 1 : 3;
		online = true;
	}

	/** A TP-Link plug at address, or the child id of the strip there. */
	public DeviceItem(String name, boolean state, String house, String id, String address, View view) {
		this.name = name;
		this.state = state;
		this.house = house;
		this.id = id;
		this.address = address;
		this.view = view;
		type = 2;
		online = true;
	}

	/** The X10 code ("A12"), else the address and any child id. */
	public String getCode() {
		// Example: house "A" and unit 12 give "A12"; a TP-Link child "3" at address X gives "X/3";
		// a Wemo switch gives its address.
		if (type == 1)
			return house + unit;
		return (id == null) ? address : address + "/" + id;
	}

	/** Shows the name (in brackets when held), the state as the light and offline as dimmed. */
	public void refresh() {
		TextView text = (TextView) view;
		text.setText(held ? "[" + name + "]" : name);
		// Group tiles get no light icon and are never dimmed; offline devices are drawn at half
		// opacity.
		text.setCompoundDrawablesWithIntrinsicBounds(0, (type == 0) ? 0 : state ? R.drawable.light_on : R.drawable.light_off, 0, 0);
		text.setAlpha((online || type == 0) ? 1f : 0.5f);
	}
}
