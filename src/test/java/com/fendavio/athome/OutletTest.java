/*
 * Robolectric tests for the outlets panel and for the X10, KasaPlug and Wemo clients behind it.
 * Stub servers for all three are started once and reset before each test. start launches the app
 * with the outlet settings, and tile finds a device tile by name in the panel's table. The tests
 * drive clicks and dialogs, then check the tiles, the stored Prefs and the state each server
 * holds. findWemo plays the discovery and resolve callbacks by hand through the shadow NsdManager.
 */
package com.fendavio.athome;

import static com.fendavio.athome.TestUtil.click;
import static com.fendavio.athome.TestUtil.clickMenu;
import static com.fendavio.athome.TestUtil.latestDialog;
import static com.fendavio.athome.TestUtil.launch;
import static com.fendavio.athome.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.nsd.NsdServiceInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import app.athome.AppUtil;
import app.athome.DeviceItem;
import app.athome.DeviceList;
import app.athome.DevicePanel;
import app.athome.DiscoveryState;
import app.athome.KasaDeviceManager;
import app.athome.Prefs;
import app.athome.X10Client;
import app.listeners.ClickHandler;
import stubs.KasaPlug;
import stubs.WemoSwitch;
import stubs.X10Server;

@RunWith(RobolectricTestRunner.class)
public class OutletTest {
	/**
	 * One X10 unit, Lamp (A1), and one Wemo, Garage, reached by URL on the X10 server; single
	 * quotes become double quotes.
	 */
	private static final String TABLE = ("{'house':[{'type':'x10','devices':[{'name':'Lamp','code':'A1','state':0}]},"
			+ "{'type':'wemo','devices':[{'name':'Garage','url':'http://127.0.0.1:8082/wemo/Garage','state':0}]}]}").replace('\'', '"');
	// the stand-ins live as long as the JVM: a status thread may still ask them after a test
	private static X10Server x10;
	private static KasaPlug plug;
	private static WemoSwitch wemo;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		// The servers are created only for the first test and then reused, so each test resets
		// their state below.
		if (x10 == null) {
			x10 = new X10Server(8082, "x10", "pw", TABLE);
			plug = new KasaPlug("Plug");
			wemo = new WemoSwitch(8085, "Porch");
		}
		x10.table = TABLE;
		plug.reset("Plug");
		wemo.state = 0;
		// Discovery's first port points at the WemoSwitch on 8085.
		DiscoveryState.ports[0] = 8085;
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** Starts the app with the outlets panel (layout 1) or without it, plus outlets settings. */
	private void start(int layout, String outlets) {
		// Weather is hidden and the panel has three columns; outlets is spliced in before the
		// closing braces, so it must start with a comma.
		controller = launch(("{'weather':{'layout':0},'outlets':{'layout':" + layout + ",'cols':3,'tplink_addr':'127.0.0.1',"
				+ "'x10_url':'http://127.0.0.1:8082/x10','x10_user':'x10','x10_pwd':'pw'" + outlets + "}}").replace('\'', '"'));
		a = controller.get();
	}

	private DeviceItem tile(String name) {
		TableLayout table = a.findViewById(R.id.outlets_main);
		// Walks every row and cell of the table, matching the DeviceItem in each tag; returns null
		// when no tile has that name.
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				if (((DeviceItem) row.getChildAt(c).getTag()).name.equals(name))
					return (DeviceItem) row.getChildAt(c).getTag();
		}
		return null;
	}

	private void waitTiles(String... names) {
		// 30 s leaves room for the panel's first listing, which calls the servers.
		waitFor(() -> { for (String n : names) if (tile(n) == null) return false; return true; }, 30000);
	}

	/** Plays the network's part of NSD: the Wemo's service is found and resolves to 127.0.0.1. */
	private void findWemo() throws Exception {
		waitFor(() -> a.outlets.discovery.nsdManager != null, 5000);
		ShadowNsdManager nsd = Shadow.extract(a.outlets.discovery.nsdManager);
		NsdServiceInfo info = new NsdServiceInfo();
		info.setServiceName("Porch");
		info.setServiceType("_hap._tcp");
		info.setHost(InetAddress.getByName("127.0.0.1"));
		// the manager is set just before discovery starts, so the list may not be there yet
		waitFor(() -> nsd.getDiscoveryListeners("_hap._tcp") != null && !nsd.getDiscoveryListeners("_hap._tcp").isEmpty(), 5000);
		nsd.getDiscoveryListeners("_hap._tcp").get(0).onServiceFound(info);
		// The resolve listener exists only after onServiceFound, so the test waits for it too.
		waitFor(() -> nsd.getResolveListeners(info) != null, 5000);
		nsd.getResolveListeners(info).get(0).onServiceResolved(info);
	}

	@Test
	public void panelListsAllKindsAndGroupPages() throws Exception {
		// Lamp is in group Kitchen, so it shows only on the Kitchen page, reached through that
		// tile; << goes back.
		start(1, ",'groups':'Kitchen','group_Kitchen':'Lamp'");
		findWemo();
		waitTiles("Kitchen", "Plug", "Porch");
		assertNull(tile("Lamp"));
		tile("Kitchen").view.performClick();
		// Tile types as reported: 1 for X10, 3 for the Wemo found by discovery and 2 for the
		// KasaPlug.
		assertEquals(1, tile("Lamp").type);
		tile("<<").view.performClick();
		assertNull(tile("Lamp"));
		assertEquals(3, tile("Porch").type);
		// found again, the Wemo keeps one tile; a rebuild leaves one discovery listener
		int count = a.outlets.devices.count;
		findWemo();
		// Finding the same Wemo again adds no tile.
		assertEquals(count, a.outlets.devices.count);
		clickMenu(a, R.id.menu_outlets);
		click(latestDialog(), R.id.ok);
		// OK in the outlets dialog rebuilds the panel; after the new listing, only one discovery
		// listener is registered.
		waitFor(() -> a.outlets.listed, 30000);
		assertEquals(1, ((ShadowNsdManager) Shadow.extract(a.outlets.discovery.nsdManager)).getDiscoveryListeners("_hap._tcp").size());
	}

	@Test
	public void tapSwitchesEachKind() throws Exception {
		start(1, "");
		findWemo();
		waitTiles("Lamp", "Plug", "Porch");
		for (String name : new String[] {"Lamp", "Plug", "Porch"})
			tile(name).view.performClick();
		assertTrue(tile("Plug").state);
		// Each kind reached its server: the X10 unit is on, the plug relay with an empty child id
		// is on, and the Wemo is on.
		waitFor(() -> x10.state("Lamp") == 1 && plug.relays.get("") == 1 && wemo.state == 1, 5000);
	}

	@Test
	public void statusLoopFollowsDevicesAndHolds() {
		// With wemo_rest, the Garage entry of the X10 table gets a tile; Lamp is held.
		start(1, ",'wemo_rest':true,'hold':'Lamp'");
		waitTiles("Lamp", "Garage", "Plug");
		// Only Garage's state is followed by }]}], so this turns Garage on; interrupting the
		// status thread makes it poll now.
		x10.table = TABLE.replace("0}]}]", "1}]}]");
		plug.relays.put("", 1);
		a.outlets.thread.interrupt();
		waitFor(() -> tile("Garage").state && tile("Plug").state, 10000);
		assertTrue(tile("Lamp").held);
		tile("Lamp").view.performClick();
		// A held tile ignores the tap and stays off.
		assertFalse(tile("Lamp").state);
		tile("Garage").view.performClick();
		waitFor(() -> x10.state("Garage") == 0, 5000);
		// With its code changed to A2, the server no longer reports A1, and Lamp goes offline.
		x10.table = TABLE.replace("A1", "A2");
		a.outlets.thread.interrupt();
		waitFor(() -> !tile("Lamp").online, 10000);
	}

	@Test
	public void deviceDialogHoldsAndMovesToGroup() {
		start(1, ",'groups':'Kitchen'");
		waitTiles("Plug", "Kitchen");
		DeviceItem item = tile("Plug");
		item.view.performLongClick();
		Dialog dialog = latestDialog();
		((CheckBox) dialog.findViewById(R.id.device_hold)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.device_group)).setSelection(1);
		click(dialog, R.id.ok);
		assertTrue(item.held);
		assertEquals("Plug", Prefs.getString("outlets:hold"));
		assertEquals("Plug", Prefs.getString("outlets:group_Kitchen"));
		waitTiles("Kitchen");
		assertNull(tile("Plug"));
		tile("Kitchen").view.performClick();
		assertEquals(2, tile("Plug").type);
	}

	@Test
	public void groupsDialogAddsAndDeletes() {
		start(0, ",'groups':'Kitchen'");
		clickMenu(a, R.id.menu_outlets);
		click(latestDialog(), R.id.outlets_groups);
		((EditText) latestDialog().findViewById(R.id.groups_new)).setText("Den");
		click(latestDialog(), R.id.add);
		// Groups are kept as one semicolon-separated string.
		assertEquals("Kitchen;Den", Prefs.getString("outlets:groups"));
		clickMenu(a, R.id.menu_outlets);
		click(latestDialog(), R.id.outlets_groups);
		((Spinner) latestDialog().findViewById(R.id.groups_list)).setSelection(1);
		click(latestDialog(), R.id.delete);
		assertEquals("Kitchen", Prefs.getString("outlets:groups"));
	}

	@Test
	public void outletDialogStoresValues() {
		start(1, "");
		waitTiles("Lamp");
		clickMenu(a, R.id.menu_outlets);
		Dialog dialog = latestDialog();
		((Spinner) dialog.findViewById(R.id.outlets_battery)).setSelection(1);
		assertEquals("3", ((EditText) dialog.findViewById(R.id.outlets_cols)).getText().toString());
		((EditText) dialog.findViewById(R.id.outlets_batt_min)).setText("15");
		((CheckBox) dialog.findViewById(R.id.outlets_wemo_rest)).setChecked(true);
		click(dialog, R.id.outlets_x10);
		assertEquals("x10", ((EditText) latestDialog().findViewById(R.id.x10_user)).getText().toString());
		((EditText) latestDialog().findViewById(R.id.x10_pwd)).setText("new");
		// The X10 and TP-Link sub-dialogs are each closed with OK before the outlets dialog's own
		// OK; all values are then in Prefs.
		click(latestDialog(), R.id.ok);
		click(dialog, R.id.outlets_tplink);
		((EditText) latestDialog().findViewById(R.id.tplink_user)).setText("me@home");
		click(latestDialog(), R.id.ok);
		click(dialog, R.id.ok);
		assertEquals("new", Prefs.getString("outlets:x10_pwd"));
		assertEquals("me@home", Prefs.getString("outlets:tplink_user"));
		assertEquals(15, Prefs.getInt("outlets:batt_min"));
		assertTrue(Prefs.getBoolean("outlets:wemo_rest"));
		assertEquals("Lamp", Prefs.getString("outlets:battery"));
	}

	@Test
	public void cipherRoundTrip() throws Exception {
		start(0, "");
		byte[] msg = "{\"system\":{\"get_sysinfo\":{}}}".getBytes();
		byte[] enc = KasaDeviceManager.encrypt(msg, msg.length);
		// The cipher text starts with the plain length as a 4-byte big-endian int.
		assertEquals(msg.length, ByteBuffer.wrap(enc).getInt());
		byte[] dec = new byte[msg.length];
		// Each byte is XORed with a key that starts at 171 and then becomes the previous encrypted
		// byte, so this loop undoes encrypt.
		for (int i = 0, key = 171; i < msg.length; key = enc[4 + i++] & 0xff)
			dec[i] = (byte) (key ^ enc[4 + i]);
		assertArrayEquals(msg, dec);
		// A full round trip through the KasaPlug server returns its alias.
		assertEquals("Plug", KasaDeviceManager.sendCommand("127.0.0.1", new String(msg))
				.getJSONObject("system").getJSONObject("get_sysinfo").getString("alias"));
	}

	@Test
	public void stripChildrenAreSeparateOutlets() {
		start(0, "");
		plug.reset("Strip", "Fan", "Heater");
		KasaDeviceManager kasa = new KasaDeviceManager(a);
		DeviceList list = new DeviceList();
		kasa.addDevices(list, "127.0.0.1");
		// A strip's children become separate items, in order; item 1 is Heater, which is relay C1.
		assertEquals("Heater", list.getItem(1).name);
		kasa.setDeviceState(list.getItem(1), true);
		waitFor(() -> plug.relays.get("C1") == 1, 5000);
		assertEquals(0, (int) plug.relays.get("C0"));
		// Turning C0 on at the server shows up in item 0 after updateStates.
		plug.relays.put("C0", 1);
		kasa.updateStates(list);
		assertTrue(list.getItem(0).state);
	}

	@Test
	public void brokenX10ReplyLeavesUnitsOffline() {
		start(0, "");
		x10.table = "<html>busy</html>";
		DeviceList list = new DeviceList();
		list.add(new DeviceItem("Lamp", 1, "A", "", new TextView(a)));
		list.getItem(0).state = true;
		new X10Client(a).updateStates(list);
		// A reply that is not the table marks the unit offline but keeps its last state.
		assertFalse(list.getItem(0).online);
		assertTrue(list.getItem(0).state);
	}

	@Test
	public void batteryRuleSwitchesAtItsBounds() throws Exception {
		start(0, ",'battery':'Lamp','batt_min':20,'batt_max':80,'batt_level':20");
		DevicePanel panel = new DevicePanel(a, new X10Client(a), new DiscoveryState(a), new KasaDeviceManager(a));
		panel.devices.add(new DeviceItem("Lamp", 1, "A", "", new TextView(a)));
		panel.collectStatus();
		// Level 20 equals batt_min and turns Lamp on; 79 keeps it on; 80 reaches batt_max and
		// turns it off.
		waitFor(() -> x10.state("Lamp") == 1, 5000);
		Prefs.putInt("outlets:batt_level", 79);
		panel.collectStatus();
		assertTrue(panel.devices.getItem(0).state);
		Prefs.putInt("outlets:batt_level", 80);
		panel.collectStatus();
		waitFor(() -> x10.state("Lamp") == 0, 5000);
	}

	@Test
	public void groupListEditingMovesTheName() {
		start(0, ",'groups':'A;B','group_A':'x;Plug;y','group_B':'z'");
		DeviceItem item = new DeviceItem("Plug", false, "", null, "127.0.0.1", new TextView(a));
		item.group = "A";
		a.baseActivity.groupNames.add("-");
		a.baseActivity.groupNames.add("A");
		a.baseActivity.groupNames.add("B");
		a.baseActivity.groupIndex = 2;
		// groupNames index 2 is B; the handler moves Plug from A's list to the end of B's and
		// stores the result.
		Dialog dialog = a.baseActivity.createDialog(R.layout.bar_device);
		new ClickHandler(a.baseActivity, item, dialog.findViewById(R.id.device_hold), dialog, 1).onClick(null);
		assertEquals("x;y", AppUtil.groups.get("A"));
		assertEquals("z;Plug", Prefs.getString("outlets:group_B"));
	}
}
