/*
 * Shares devices between its own thread and the UI thread: the thread fills and polls the list,
 * and the UI thread lays out and taps the tiles. running, listed and the thread's interrupt tie
 * the two sides together. collectStatus also drives one outlet from the battery level. stop ends
 * discovery, saves the held names and empties the table.
 */
package app.athome;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import app.tasks.UiTaskRunnable;

/**
 * The outlets panel. Its thread lists the devices (UiTaskRunnable 6), then runs the status loop
 * (5), whose results lay the tiles out (7) on the UI thread. A tap switches a device or opens a
 * group's page; a long press opens the device dialog.
 */
public final class DevicePanel implements Runnable, ResultCallback, View.OnClickListener {
	public final MainActivity context;
	public final TableLayout table;
	public final DeviceList devices = new DeviceList();
	public final X10Client client;
	public final DiscoveryState discovery;
	public final KasaDeviceManager kasa;
	/** The first tile of a group's page; it goes back to the ungrouped tiles. */
	public final DeviceItem groupItem;
	/** Interrupting it makes the status loop poll now. */
	public final Thread thread = new Thread(this);
	public volatile boolean running = true;
	public String group = "";
	public int itemCount;
	/** Set once the device list is read, so the holds case 5 loads are in it. */
	public volatile boolean listed;

	public DevicePanel(MainActivity context, X10Client client, DiscoveryState discovery, KasaDeviceManager kasa) {
		this.context = context;
		this.client = client;
		this.discovery = discovery;
		this.kasa = kasa;
		table = context.findViewById(R.id.outlets_main);
		groupItem = new DeviceItem(View.inflate(context, R.layout.outlet, null), "<<");
	}

	@Override
	public void run() {
		// Runs on the panel's thread in order: the listing finishes before listed is set and
		// before the status loop starts.
		new UiTaskRunnable(6, this, devices).run();
		listed = true;
		new UiTaskRunnable(5, this, this).run();
	}

	public void stop() {
		// running is cleared and the NSD listener stopped under the discovery lock.
		synchronized (discovery) {
			running = false;
			if (discovery.listener != null)
				discovery.nsdManager.stopServiceDiscovery(discovery.listener);
		}
		// the held names are what case 5 loads again when the panel is rebuilt
		if (listed) {
			// Example: held Lamp and Fan give "Lamp;Fan"; with none held, "" is stored.
			String held = "";
			for (int i = 0; i < devices.count; i++)
				if (devices.getItem(i).held)
					held += (held.isEmpty() ? "" : ";") + devices.getItem(i).name;
			Prefs.putString("outlets:hold", held);
		}
		thread.interrupt();
		table.removeAllViews();
	}

	/** Reads every driver's states, then applies the battery rule; true when the list changed. */
	public boolean collectStatus() {
		client.updateStates(devices);
		kasa.updateStates(devices);
		// A positive outlets:batt_level overrides the device's own battery; otherwise the last
		// battery broadcast is read. Level 45 on scale 50 gives 90 percent, and a missing
		// broadcast gives -1, which skips the rule.
		int level = Prefs.getInt("outlets:batt_level");
		if (level <= 0) {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			level = (battery == null) ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
					/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		}
		// With min 20 and max 80, 15 percent turns the outlet on, 85 turns it off and 50 leaves it
		// as it is.
		for (int i = 0; i < devices.count; i++) {
			DeviceItem item = devices.getItem(i);
			// Only the outlet named in outlets:battery is switched, and never a group tile.
			if (level < 0 || item.type == 0 || !item.name.equals(Prefs.getString("outlets:battery")))
				continue;
			// at or below batt_min the battery's outlet goes on, at or above batt_max off
			if (level <= Prefs.getInt("outlets:batt_min") && !item.state)
				switchDevice(item, true);
			else if (level >= Prefs.getInt("outlets:batt_max") && item.state)
				switchDevice(item, false);
		}
		// Changed means the device count differs from itemCount, the number of tiles onResult
		// redraws, so a new or lost device forces a new layout.
		return devices.count != itemCount;
	}

	/** The status loop's result: lays the tiles out again when the list changed, else refreshes them. */
	@Override
	public void onResult(int flags, Object changed) {
		context.runOnUiThread(() -> {
			// A result arriving after stop is dropped, so no tile is drawn into the emptied table.
			if (!running)
				return;
			if ((Boolean) changed)
				new UiTaskRunnable(7, this, group).run();
			else
				for (int i = 0; i < itemCount; i++)
					devices.getItem(i).refresh();
		});
	}

	/** Held devices are left as they are. */
	public void switchDevice(DeviceItem item, boolean state) {
		if (item.held)
			return;
		// TP-Link devices go to kasa; X10 units and Wemo switches go to the X10 client.
		if (item.type == 2)
			kasa.setDeviceState(item, state);
		else
			client.setDeviceState(item, state);
	}

	@Override
	public void onClick(View v) {
		DeviceItem item = (DeviceItem) v.getTag();
		if (item.type == 0) {
			// The back tile shows the ungrouped tiles (group ""); any other group tile opens that
			// group's page.
			new UiTaskRunnable(7, this, (item == groupItem) ? "" : item.name).run();
		} else {
			switchDevice(item, !item.state);
			item.refresh();
		}
	}

	/** The item's tile, taken from its last row, with the tap and long-press listeners. */
	public static View createOutletView(DevicePanel panel, DeviceItem item) {
		// A view has at most one parent, so a tile reused in a new layout is first detached from
		// its old row.
		if (item.view.getParent() != null)
			((ViewGroup) item.view.getParent()).removeView(item.view);
		// The tag lets onClick find the item behind a tapped view.
		item.view.setTag(item);
		item.view.setOnClickListener(panel);
		// group tiles have no device dialog
		if (item.type != 0)
			item.view.setOnLongClickListener(new DeviceLongClickListener(panel));
		item.refresh();
		return item.view;
	}
}
