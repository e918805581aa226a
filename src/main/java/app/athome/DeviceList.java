/*
 * Every method locks the list, and count mirrors its size in a volatile field so loops can read
 * the bound between getItem calls.
 */
package app.athome;

import java.util.ArrayList;

/** The outlet tiles; the listing, UDP, NSD and status threads all use it. */
public final class DeviceList {
	public final ArrayList<DeviceItem> items = new ArrayList<>();
	public volatile int count;

	public synchronized void add(DeviceItem item) {
		items.add(item);
		count = items.size();
	}

	public synchronized void clear() {
		items.clear();
		count = 0;
	}

	public synchronized DeviceItem getItem(int index) {
		return items.get(index);
	}
}
