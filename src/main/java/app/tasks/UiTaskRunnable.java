/*
 * Runs one of many small jobs chosen by taskId, and each job casts the shared target and arg
 * fields to the types it needs. Some jobs are long-lived background loops that poll devices,
 * weather or the slideshow until a running flag on their target is cleared. Others make blocking
 * network requests, and the rest update views. Several jobs pass results on by posting a new
 * UiTaskRunnable to the UI thread, as case 9 posts case 8 and case 13 posts case 14, or by calling
 * a result callback. Shared state lives in Prefs, in the process-wide default Authenticator and in
 * the target objects.
 */
package app.tasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.nsd.NsdManager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

import app.athome.ApiRequestRunnable;
import app.athome.AppUtil;
import app.athome.BaseActivity;
import app.athome.ClockSettings;
import app.athome.ConfigDialogListener;
import app.athome.DeviceItem;
import app.athome.DeviceList;
import app.athome.DevicePanel;
import app.athome.DiscoveryState;
import app.athome.EgaugeDialogListener;
import app.athome.HttpClient;
import app.athome.Prefs;
import app.athome.ResultCallback;
import app.athome.ScreenSaverSettings;
import app.athome.ServiceDiscoveryListener;
import app.athome.StatusPoller;
import app.athome.SuggestionClickListener;
import app.athome.Thermostat;
import app.athome.ThermostatAdapter;
import app.athome.ThermostatLoader;
import app.athome.UiStateRunnable;
import app.athome.WeatherParser;
import app.athome.WeatherStore;
import app.athome.X10Client;
import app.clock.HttpResult;
import app.common.ResultConsumer;
import app.dispatch.DispatchRunnable;
import slideshow.FullImageLoader;
import app.listeners.ImageStore;
import app.listeners.LogUtil;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.menu.PendingResult;
import app.resolve.ResolveTask;
import app.ui.UiTask;
import slideshow.AnimEndListener;
import slideshow.CredentialAuthenticator;
import slideshow.ImageGridAdapter;
import slideshow.ImageItem;
import slideshow.ImageList;
import slideshow.SlideshowSettings;
import slideshow.ThumbnailCallback;
import slideshow.ThumbnailLoader;
import slideshow.SlideshowHost;
import slideshow.TransitionController;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UiTaskRunnable implements Runnable {
	/**
	 * Selects the job in run(). Ids 0 through 22 each have their own case, and any other value
	 * falls to the weather loop under default.
	 */
	public final int taskId;
	/**
	 * Its meaning depends on taskId: a state holder, panel, adapter, activity or another
	 * UiTaskRunnable. Cases cast it without a type check, so a mismatched id and target throws
	 * ClassCastException.
	 */
	public final Object target;
	/**
	 * The second input, also cast per case: a reply, a bitmap, a string, a callback or the data
	 * for the next stage.
	 */
	public final Object arg;

	public UiTaskRunnable(int taskId, Object target, Object arg) {
		this.taskId = taskId;
		this.target = target;
		this.arg = arg;
	}

	// Each taskId selects a separate job working on target and arg.
	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		// Scratch string reused by several cases for preference values, image states, grid ids and
		// album lines.
		String s;
		// The default label sits before case 7 but still matches only ids that no case names, so
		// its position does not change which case runs.
		switch (taskId) {
			case 0:
				// Reports the menu mode change first, then shows the overflow popup only while the
				// menu view is still attached to a window.
				AlertState alertState = (AlertState) target;
				MenuModel menu = alertState.menu;
				if (menu != null) {
					MenuCallback menuCallback = menu.callback;
					if (menuCallback != null) {
						menuCallback.onMenuModeChange(menu);
					}
				}
				View view = (View) alertState.menuView;
				if ((view != null) && (view.getWindowToken() != null)) {
					PopupHelper popup = (PopupHelper) arg;
					// A popup that is already showing is kept as it is. One that is not showing is
					// shown at offset 0,0 only if it has an anchor; without an anchor it is not
					// recorded as the overflow popup.
					boolean shown = true;
					if (!popup.isShowing()) {
						if (popup.anchorView == null) {
							shown = false;
						} else {
							popup.showPopup(0, 0, false, false);
						}
					}
					if (shown) alertState.overflowPopup = popup;
				}
				// Cleared whether or not a popup was shown, so the posted open runnable is
				// forgotten once it has run.
				alertState.postedOpenRunnable = null;
				break;
			case 1:
				FontApplyCallback fontCallback = (FontApplyCallback) target;
				Typeface typeface = (Typeface) arg;
				TextFontHelper helper = (TextFontHelper) fontCallback.helper;
				Reference<TextView> viewRef = (WeakReference<TextView>) fontCallback.viewRef;
				// A typeface that arrives after the pending flag was cleared is dropped. The
				// TextView is held weakly, so if it has been collected only the helper's typeface
				// is stored.
				if (helper.asyncFontPending) {
					helper.fontTypeface = typeface;
					TextView textView = viewRef.get();
					if (textView != null) {
						textView.setTypeface(typeface, helper.style);
					}
				}
				break;
			case 2:
				((ResultConsumer) ((PendingResult) target).consumer).accept(arg);
				break;
			case 3:
				// Exceptions, including interrupts, are ignored, so only clearing running ends the
				// loop. The callback fires once per poll, about every 10 seconds.
				while (((StatusPoller) target).running) {
					try {
						StatusPoller.poll((StatusPoller) target);
						((ResultCallback) arg).onResult(0, null);
						Thread.sleep(10000);
					} catch (Exception e1) {
						// ignored
					}
				}
				break;
			case 4:
				ApiRequestRunnable requestRunnable = (ApiRequestRunnable) target;
				HttpResult result1 = (HttpResult) arg;
				EditText edit = requestRunnable.dialog.findViewById(R.id.config_table);
				// The first two characters of the reply body are dropped before it fills the
				// config editor, and the progress bar is then hidden.
				edit.setText(((String) result1.body).substring(2));
				ProgressBar progress = requestRunnable.dialog.findViewById(R.id.config_heli);
				progress.setVisibility(View.GONE);
				break;
			case 5:
				DevicePanel statusPanel = (DevicePanel) target;
				// Held outlets are stored as one semicolon-separated list of names. For example,
				// "Lamp;Fan" marks the first device named Lamp and the first named Fan as held.
				// Each name is logged, and a name with no matching device changes nothing.
				s = Prefs.getString("outlets:hold");
				if (!s.isEmpty()) {
					DeviceItem deviceItem;
					for (String hold : s.split(";")) {
						AppUtil.log("load_hold - " + hold, 128);
						deviceItem = null;
						for (int i = 0; i < statusPanel.devices.count; i++) {
							DeviceItem item = (DeviceItem) statusPanel.devices.items.get(i);
							if (hold.equals(item.name)) {
								deviceItem = item;
								break;
							}
						}
						if (deviceItem != null) deviceItem.held = true;
					}
				}
				// Reports status every 30 seconds until running is cleared. Any exception,
				// including one from collectStatus, is logged as an interrupted sleep, and the
				// loop goes straight to the next poll.
				while (statusPanel.running) {
					try {
						((ResultCallback) arg).onResult(0, ((DevicePanel) target).collectStatus());
						Thread.sleep(30000);      // sleep for 30 seconds
					} catch (Exception e1) {
						AppUtil.log("sleep interrupted", 128);
					}
				}
				break;
			case 6:
				DeviceList outletList = (DeviceList) arg;
				// The list is rebuilt from scratch: one item per configured group first, then
				// devices from the X10 server's "list&ver=2" reply, then whatever discovery and
				// the scan add.
				outletList.clear();
				DevicePanel listingPanel = (DevicePanel) target;
				for (String group : AppUtil.splitList(Prefs.getString("outlets:groups"))) {
					outletList.add(new DeviceItem(View.inflate(listingPanel.context, R.layout.outlet, null), group));
				}
				X10Client x10Client = listingPanel.client;
				HttpResult x10Result = x10Client.request(Prefs.getString("outlets:x10_url"), "list&ver=2");
				parse: {
					JSONArray house;
					try {
						house = AppUtil.parseJson((String) x10Result.body).optJSONArray("house");
					} catch (Exception e) {
						AppUtil.log("X10 get devices(" + (String) x10Result.body + ") json parse error - " + e, 128);
						// When the reply does not parse, the device listing is skipped, but
						// discovery and scanDevices still run.
						break parse;
					}
					int houseCount = (house == null) ? 0 : house.length();
					for (int i = 0; i < houseCount; i++) {
						JSONObject object = (JSONObject) AppUtil.arrayGet(house, i);
						if (object != null) {
							// Entries typed wemo are listed from the server only when wemo_rest is
							// set. They are then addressed by URL, with Boolean.FALSE recorded
							// under that URL in outletStates. Without wemo_rest, the discovery
							// below runs instead.
							boolean wemo = object.optString("type", "").equals("wemo");
							MainActivity mainActivity = x10Client.activity;
							if (wemo) {
								if (Prefs.getBoolean("outlets:wemo_rest")) {
									JSONArray devices = object.optJSONArray("devices");
									int deviceCount = devices.length();
									for (int j = 0; j < deviceCount; j++) {
										try {
											JSONObject device = (JSONObject) devices.get(j);
											String url = device.getString("url");
											x10Client.outletStates.put(url, Boolean.FALSE);
											outletList.add(new DeviceItem(device.getString("name"), 0, "",
													device.getString("url"),
													View.inflate(mainActivity, R.layout.outlet, null)));
										} catch (Exception e) {
											LogUtil.logError("X10 JSON array reference error - ", e, 128);
										}
									}
								}
							} else {
								JSONArray devices = object.optJSONArray("devices");
								int deviceCount = devices.length();
								for (int j = 0; j < deviceCount; j++) {
									try {
										JSONObject device = (JSONObject) devices.get(j);
										// Other entries carry a code whose first character is the
										// house code and whose remaining characters are the unit
										// number, so "B12" gives house "B" and unit 12. A code
										// that fails to parse skips only that device.
										String deviceCode = device.getString("code");
										String houseCode = deviceCode.substring(0, 1);
										int unit = Integer.parseInt(deviceCode.substring(1));
										outletList.add(new DeviceItem(device.getString("name"), unit, houseCode, "",
												View.inflate(mainActivity, R.layout.outlet, null)));
									} catch (Exception e) {
										LogUtil.logError("X10 JSON array reference error - ", e, 128);
									}
								}
							}
						}
					}
				}
				DiscoveryState discovery = listingPanel.discovery;
				// a panel stopped while it listed starts no discovery that its stop would miss;
				// the lock keeps its stop from coming between the check and the registration
				synchronized (discovery) {
					if (!Prefs.getBoolean("outlets:wemo_rest") && listingPanel.running) {
						NsdManager manager = discovery.nsdManager = (NsdManager) discovery.activity.getSystemService(Context.NSD_SERVICE);
						ServiceDiscoveryListener discoveryListener = discovery.listener = new ServiceDiscoveryListener(discovery, outletList);
						// The listener adds the devices it finds to the same outletList after
						// scanDevices has been called.
						manager.discoverServices("_hap._tcp", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
					}
				}
				// The scan runs after discovery has been registered, on this thread, and adds what
				// it finds to the same list.
				listingPanel.kasa.scanDevices(outletList);
				break;
			default:
				WeatherStore store = (WeatherStore) target;
				// cycles counts updates until a full reload. For example, with refreshCycles 30
				// the reload happens on every 30th update, about every half hour given the
				// one-minute sleep.
				int cycles = WeatherStore.refreshCycles;
				retry:
				while (true) {
					// Only the first update after the inner loop (re)starts is forced; later
					// passes set force to false.
					boolean force = true;
					while (store.running) {
						try {
							store.update(force);
							if (--cycles <= 0) {
								store.reload();
								cycles = WeatherStore.refreshCycles;
							}
							((ResultCallback) arg).onResult(0, null);
							Thread.sleep(60000);
							force = false;
						} catch (Exception e1) {
							// Any exception restarts the outer loop, so the next update is forced
							// again while cycles keeps its count.
							continue retry;
						}
					}
					break;
				}
				break;
			case 7:
				DevicePanel layoutPanel = (DevicePanel) target;
				String type = (String) arg;
				layoutPanel.group = type;
				// Inverts the group table, whose values are semicolon-separated device names, into
				// a name-to-group map. A name listed under two groups keeps whichever group the
				// iteration reaches last.
				Map<String, String> map = new HashMap<>();
				for (Map.Entry<String, String> entry : ((Map<String, String>) AppUtil.groups).entrySet()) {
					String names = entry.getValue();
					if (!names.isEmpty()) {
						for(String name : names.split(";")) {
							map.put(name, entry.getKey());
						}
					}
				}

				TableLayout layout = layoutPanel.table;
				if (layout != null) {
					layout.removeAllViews();
					ViewGroup.MarginLayoutParams params = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 40, 0, 0);
					int count = 0;
					TableRow row = null;
					// At the top level (empty type), count starts at the column limit so the first
					// item opens a new row. Inside a group, the group's own item takes the first
					// cell. With 3 columns and five top-level items this makes rows of 3 and 2.
					if (type.isEmpty()) {
						count = Prefs.getInt("outlets:cols");
					} else {
						row = new TableRow(layoutPanel.context);
						row.addView(DevicePanel.createOutletView(layoutPanel, layoutPanel.groupItem));
						count = 1;
					}

					layoutPanel.itemCount = layoutPanel.devices.count;
					for (int i = 0; i < layoutPanel.itemCount; i++) {
						DeviceItem item = layoutPanel.devices.getItem(i);
						String grp = map.get(item.name);
						// Every device's group is reassigned here, with "" for names in no group,
						// and only devices whose group equals type are laid out.
						item.group = (grp != null) ? grp : "";
						if (item.group.equals(type)) {
							if (++count > Prefs.getInt("outlets:cols")) {
								if (row != null) {
									// A full row is added before a new one starts; row is null
									// only for the first top-level item.
									layout.addView(row, params);
								}
								row = new TableRow(layoutPanel.context);
								count = 1;
							}
							row.addView(DevicePanel.createOutletView(layoutPanel, item));
						}
					}

					// Adds the last row, which may be only partly filled.
					if (row != null) {
						layout.addView(row, params);
					}
				}
				break;
			case 8:
				// target is the case-9 runnable: its target is the activity and its arg is the API
				// key. This task's own arg is the PIN.
				UiTaskRunnable taskRunnable = (UiTaskRunnable) target;
				BaseActivity activity = (BaseActivity) taskRunnable.target;
				String key = (String) taskRunnable.arg;
				String code = (String) arg;
				Dialog dialog = activity.createDialog(R.layout.bar_ecobee_auth);
				TextView apiView = dialog.findViewById(R.id.ecobee_api);
				apiView.setText(key);

				TextView textView = dialog.findViewById(R.id.ecobee_pin);
				textView.setText(code);

				Button okButton = dialog.findViewById(R.id.ok);
				// The OK button's listener receives the same activity, key and dialog.
				okButton.setOnClickListener(new ConfigDialogListener(activity, key, dialog));
				break;
			case 9:
				BaseActivity base = (BaseActivity) target;
				String apiKey = (String) arg;
				ClockSettings clock = base.activity.thermostats.clock;
				String response;
				HttpClient client = clock.httpClient;
				String authorizeUrl = "https://api.ecobee.com/authorize";
				String authorizeParams = "response_type=ecobeePin&client_id=" + apiKey + "&scope=smartWrite";
				// A blocking request on this thread that asks for a PIN for the given API key with
				// smartWrite scope.
				response = (String) client.get(authorizeUrl, authorizeParams).body;
				JSONObject respObj;
				// A reply that fails to parse becomes an empty object, so the stored code and the
				// PIN are both empty strings.
				try {
					respObj = AppUtil.parseJson(response);
				} catch (Exception e) {
					respObj = new JSONObject();
				}
				// The returned code is stored under the access key, which case 12 sends as the
				// Bearer token in its hold requests.
				Prefs.putString("thermostat:ecobee_access", respObj.optString("code", ""));
				String pin = respObj.optString("ecobeePin", "");
				// The network call runs on this thread, and the dialog is posted to the UI thread
				// as case 8. There, this runnable's arg, the API key, is shown beside the PIN.
				base.runOnUiThread(new UiTaskRunnable(8, this, pin));
				break;
			case 10:
				Editable editable = (Editable) arg;
				String query = editable.toString();
				// The suggestions go to a UiTask with id 19 that is given this runnable. After a
				// failed request, or a reply without suggestions, it receives an empty array and a
				// count of 0.
				UiTask suggestTask = new UiTask(19, this);
				HttpClient suggestClient = new HttpClient(16);
				String suggestUrl = "http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/suggest";
				// The query is the editable's current text, URL-encoded.
				String suggestParams = "f=json&text=" + URLEncoder.encode(query);
				HttpResult suggestResult = suggestClient.get(suggestUrl, suggestParams);
				JSONArray suggestions = new JSONArray();
				try {
					JSONObject reply = new JSONObject((String) suggestResult.body);
					JSONArray array = reply.optJSONArray("suggestions");
					if (array != null) {
						suggestions = array;
					}
				} catch (Exception e) {
					// ignored
				}
				suggestTask.onResult(suggestions.length(), suggestions);
				break;
			case 11:
				UiTask pickTask = (UiTask) target;
				// target's owner is a resolve task, whose own owner is the suggestion listener
				// holding the zone and station fields.
				SuggestionClickListener listener = (SuggestionClickListener) ((ResolveTask) pickTask.owner).owner;
				TextView zoneField = listener.zoneField;
				s = (String) arg;
				// This runs on the resolve thread, so the fields are set on the UI thread.
				final String grid = s;
				zoneField.post(() -> zoneField.setText(grid));

				HttpClient stationClient = new HttpClient(16);
				String stationsUrl = "https://api.weather.gov/gridpoints/" + s + "/stations";
				String stationsParams = "";
				HttpResult stationsResult = stationClient.timedRequest("GET", stationsUrl, stationsParams, WeatherParser.headers, null);
				String station = "";
				try {
					JSONArray stations = new JSONObject((String) stationsResult.body).optJSONArray("features");
					JSONObject firstStation = (JSONObject) stations.get(0);
					String id = firstStation.optString("id", "");
					// The station id is the last path segment of the first feature's id, so
					// "a/b/K12" gives "K12". An empty or malformed reply leaves it empty, and the
					// station field is then set to "".
					station = id.substring(id.lastIndexOf("/") + 1);
				} catch(Exception e) {
					// ignored
				}
				final String found = station;
				final TextView stationField = listener.stationField;
				stationField.post(() -> stationField.setText(found));
				break;
			case 12:
				EgaugeDialogListener egaugeListener = (EgaugeDialogListener) target;
				int nameGroup = egaugeListener.radioGroup.getCheckedRadioButtonId();
				int typeGroup = ((RadioGroup) egaugeListener.urlField).getCheckedRadioButtonId();
				int holdType;
				// Hold type: the vacation button gives 3 and other non-normal choices give 0,
				// which only clears the hold. Normal with temporary gives 2, and normal with any
				// other choice gives 1.
				if (nameGroup != R.id.hold_normal) {
					holdType = (nameGroup == R.id.hold_vacation) ? 3 : 0;
				} else if (typeGroup == R.id.hold_temporary) {
					holdType = 2;
				} else {
					holdType = 1;
				}

				ClockSettings ecobee = (ClockSettings) egaugeListener.passwordField;
				Thermostat thermostat = (Thermostat) egaugeListener.userField;
				if (holdType != 0) {
					switch (holdType) {
						case 1:
						case 2:
							thermostat.holdType = holdType;
							int heatTemp = AppUtil.parseInt((String) arg);
							// The existing hold is cleared before the new one is sent.
							ecobee.clearHold(thermostat);
							// In auto mode the cool setpoint sits minDelta above the heat
							// setpoint, so heat 700 with minDelta 50 gives cool 750. In other
							// modes the two are equal.
							int coolTemp = heatTemp;
							if (thermostat.mode.equals("auto"))
								coolTemp += thermostat.minDelta;
							// holdType 2 is sent as nextTransition and holdType 1 as indefinite.
							String holdTypeName = (thermostat.holdType == 2) ? "nextTransition" : "indefinite";
							String holdJson = "{\n" +
								" \"selection\":{\n" +
								"  \"selectionType\":\"thermostats\",\n" +
								"  \"selectionMatch\":\"" + thermostat.address + "\"\n" +
								" },\n" +
								" \"functions\":[\n" +
								"  {\n" +
								"   \"type\":\"setHold\",\n" +
								"   \"params\":{\n" +
								"    \"holdType\":\"" + holdTypeName + "\",\n" +
								"    \"heatHoldTemp\":" + heatTemp + ",\n" +
								"    \"coolHoldTemp\":" + coolTemp + "\n" +
								"   }\n" +
								"  }\n" +
								" ]\n}";
							ecobee.httpClient.send("POST", "https://api.ecobee.com/1/thermostat", "format=json", "Bearer " + Prefs.getString("thermostat:ecobee_access"), holdJson);
							break;
						case 3:
							thermostat.holdType = holdType;
							int vacationHeat = AppUtil.parseInt((String) arg);
							ecobee.clearHold(thermostat);
							int vacationCool = vacationHeat;
							if (thermostat.mode.equals("auto"))
								vacationCool += thermostat.minDelta;
							// The vacation end comes from a Calendar carried in the listener's
							// maxWattField. It is sent as a date and as a time with the seconds
							// fixed at 00.
							Calendar calendar = (Calendar) egaugeListener.maxWattField;
							String vacationJson = "{\n" +
								" \"selection\":{\n" +
								"  \"selectionType\":\"thermostats\",\n" +
								"  \"selectionMatch\":\""+thermostat.address+"\"\n" +
								" },\n" +
								" \"functions\":[\n" +
								"  {\n" +
								"   \"type\":\"createVacation\",\n" +
								"   \"params\":{\n" +
								"    \"name\":\"Vacation\",\n" +
								"    \"heatHoldTemp\":"+vacationHeat+",\n" +
								"    \"coolHoldTemp\":"+vacationCool+",\n" +
								"    \"endDate\":\""+AppUtil.formatDate(calendar.getTime(), "yyyy-MM-dd")+"\",\n" +
								"    \"endTime\":\""+AppUtil.formatDate(calendar.getTime(), "HH:mm:00")+"\"\n" +
								"   }\n" +
								"  }\n" +
								" ]\n" +
								"}";
							ecobee.httpClient.send("POST", "https://api.ecobee.com/1/thermostat", "format=json", "Bearer " + Prefs.getString("thermostat:ecobee_access"), vacationJson);
							break;
					}
				} else {
					thermostat.holdType = 0;
					ecobee.clearHold(thermostat);
				}

				// Interrupting the loader thread, if there is one, cuts short any sleep or wait it
				// is blocked in.
				Thread loaderThread = ThermostatLoader.loaderThread;
				if (loaderThread != null) {
					loaderThread.interrupt();
				}
				break;
			case 13:
				ImageGridAdapter adapter1 = (ImageGridAdapter) target;
				ImageStore catalog = (ImageStore) arg;
				SlideshowSettings slideshowSettings = adapter1.mgmt.settings;
				// Rebuilds the adapter's items from the catalog, then posts case 14 to refresh the
				// grid on the UI thread.
				adapter1.items = catalog.listImages(slideshowSettings, slideshowSettings.listName, true);
				int count3 = adapter1.items.size();
				ImageMgmt mgmt = adapter1.mgmt;
				// An empty list keeps the previous firstSortKey.
				mgmt.firstSortKey = (count3 > 0) ? ((ImageItem) adapter1.items.get(0)).sortKey : mgmt.firstSortKey;
				Iterator<ImageItem> iter = ((ArrayList<ImageItem>) adapter1.items).iterator();
				while (iter.hasNext()) {
					ImageItem item = iter.next();
					s = (String) mgmt.states.get(item.name);
					item.enabled = true;
					// Items whose state begins with 'l' or 'r' are disabled; items with no state
					// stay enabled.
					if ((s != null) && (s.charAt(0) == 'l' || s.charAt(0) == 'r')) {
						item.enabled = false;
					}
				}

				// adapter1 is passed as both target and arg, because case 14 notifies the arg and
				// reads the title count from the target.
				mgmt.runOnUiThread(new UiTaskRunnable(14, adapter1, adapter1));
				break;
			case 14:
				((ImageGridAdapter) arg).notifyDataSetChanged();
				ImageGridAdapter adapter2 = (ImageGridAdapter) target;
				// The title shows the adapter's count after the refresh, for example "42 images".
				adapter2.mgmt.toolbar.setTitle(adapter2.getCount() + " images");
				adapter2.mgmt.showView(R.id.mgmt_gridview);
				break;
			case 15:
				((ThumbnailLoader) target).imageView.setImageBitmap((Bitmap) arg);
				break;
			case 16:
				AppUtil.statusView.setText((String) arg);
				break;
			case 17:
				try {
					// Sends a delete request for the image in the current list. The image name is
					// URL-encoded, but the list name is not.
					String url = ((ImageMgmt) target).settings.server + "/cgi-bin/explore.dd/get_frame?delete&list=" + ((ImageMgmt) target).settings.listName + "&name=" + URLEncoder.encode(((ImageItem) arg).name);
					AppUtil.log("remove from " + url, 4);

					final String user = ((ImageMgmt) target).settings.user;
					final String password = ((ImageMgmt) target).settings.password;
					// This sets the process-wide default Authenticator, so every later URL
					// connection to the image server uses these credentials too.
					Authenticator.setDefault(new CredentialAuthenticator(user, password, ((ImageMgmt) target).settings.server));

					InputStream stream = new URL(url).openStream();
					// The reply is read to the end into a map that is then discarded; a failure is
					// only logged.
					AppUtil.readResponse(stream, new HashMap<>());
				} catch (Exception e3) {
					LogUtil.logError("image get execption - ", e3, 4);
				}
				break;
			case 18:
				FullImageLoader callback = (FullImageLoader) target;
				((ProgressBar) callback.progress).setVisibility(View.GONE);
				((ImageView) callback.image).setImageBitmap((Bitmap) arg);
				break;
			case 19:
				SlideshowHost controller = (SlideshowHost) target;
				ArrayList<String> albums = new ArrayList<>();

				SlideshowSettings settings = controller.settings;
				// The settings and the activity share the same fresh list, so albums added below
				// appear in both.
				settings.albums = controller.activity.albums = albums;
				InputStream stream2 = null;
				s = null;
				try {
					String url = settings.server + "/cgi-bin/explore.dd/get_frame?albums";
					final String user = settings.user;
					final String password = settings.password;
					Authenticator.setDefault(new CredentialAuthenticator(user, password, settings.server));
					AppUtil.log("get albums from " + url, 4);

					stream2 = new URL(url).openStream();
				} catch (Exception e3) {
					s = "get_album exception - " + e3;
				}

				if (stream2 != null) {
					// Each line's first character tags it. 'A' adds an album, with names starting
					// with '.' added only when showHidden is set. 'E' ends the list with no
					// message, and any other tag ends it with the line kept for logging.
					for (;;) {
						s = AppUtil.readLine(stream2);
						switch (s.charAt(0)) {
							case 'E':
								s = null;
								break;
							case 'A':
								s = s.substring(1);
								if (settings.showHidden || (s.charAt(0) != '.')) {
									settings.albums.add(s);
								}
								continue;
							default:
								s = "Unexpected meta data - " + s;
								break;
						}
						break;
					}
					try {
						stream2.close();
					} catch (Exception e3) {
						// the albums have been read
					}
				}

				// s is non-null here only after a failed open or an unexpected line; a clean 'E'
				// leaves it null.
				if (s != null) {
					AppUtil.log(s, 4);
				}

				// Both image lists, 0 and then 1, are loaded before UiStateRunnable 2 is posted
				// and the main loop starts.
				SlideshowHost.loadImageList(controller, 0);
				SlideshowHost.loadImageList(controller, 1);

				ScreenSaverSettings saverSettings = (ScreenSaverSettings) arg;
				UiStateRunnable uiRunnable1 = new UiStateRunnable(saverSettings, 2);
				saverSettings.activity.runOnUiThread(uiRunnable1);

				AppUtil.log("Screen saver main loop started", 4);
				// skip starts far below zero and only moves further down each tick, so it cannot
				// reach zero on its own; only the countdown setting it to 1 (or case 20 setting
				// delay) can make the next image show.
				controller.skip = -100;
				controller.countdown = settings.start;
				ImageList list = controller.images;
				if (list.count() == 0) {
					controller.showMessage("Screen saver has no images");
				}

				while (controller.running) {
					// We might get here before we get any images, in that case
					//   do nothing but sleep one second.
					if (list.count() > 0) {
						// countdown and skip only tick while images are available. With start
						// 60 the first image appears after 60 such one-second ticks. After that,
						// countdown keeps going negative and never triggers a start again.
						int left = --controller.countdown;
						if (left == 0) {
							controller.skip = 1;
						}

						// On the start tick, skip was just set to 1, so this drops it to 0 in the
						// same pass. Later ticks advance only after case 20 has reloaded skip with
						// delay.
						if (--controller.skip == 0) {
							if (left == 0) {
								// Start the screen saver with its first image
								int start = controller.currentIndex;
								controller.phase = 1;
								ScreenSaverSettings saver = controller.saver;
								AppUtil.log("screen saver start", 4);
								UiStateRunnable uiRunnable2 = new UiStateRunnable(saver, 0);
								saver.activity.runOnUiThread(uiRunnable2);
								// With no history the list restarts from index 0. The start index
								// is saved as the last position of the active source: localLast
								// when source is 0, remoteLast otherwise.
								if (list.history.isEmpty()) {
									start = 0;
								}
								if (list.source == 0) list.localLast = start; else list.remoteLast = start;
								controller.reset();
								controller.viewIndex = 0;
								// Random mode asks nextImage for -2 and sequential mode for 1. The
								// first image goes into the bar at view index 0.
								ImageItem first = list.nextImage(settings.random ? -2 : 1);
								View child = controller.bars[controller.viewIndex];
								controller.showImage(first, controller.frame, child);
							} else {
								controller.advance(settings.random ? -2 : 1);
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						AppUtil.log("main loop interrupted", 4);
					}
				}
				break;
			case 20:
				ThumbnailCallback thumbCallback = (ThumbnailCallback) target;
				thumbCallback.imageView.setImageBitmap((Bitmap) arg);

				LinearLayout parent = (LinearLayout) thumbCallback.container;
				TextView lookup = parent.findViewById(R.id.title);
				String title2 = thumbCallback.item.title;
				lookup.setText((title2 != null) ? title2 : "");

				View viewOut = thumbCallback.extraView;
				SlideshowHost controller2 = thumbCallback.host;

				if (viewOut != null) {
					SlideshowSettings slideSettings = controller2.settings;
					// fade 5 skips the animation and switches the views directly below. fade 6
					// picks one of the animated transitions 0 to 4 at random.
					int transition = slideSettings.fade;
					if (transition != 5) {
						UiTask task3 = new UiTask(22, controller2);
						TransitionController animator = controller2.animator;
						animator.listener = task3;
						if (transition == 6)
							transition = animator.random.nextInt(5);
						// pending is set to 2, one for each of the two animations that every
						// branch below starts or finishes.
						animator.pending = 2;
						animator.keepVisible = false;
						SlideshowHost controller3 = animator.host;
						switch (transition) {
							case 0:
								// Fade: the new view starts transparent and fades in over 2
								// seconds while the old one fades out.
								parent.setAlpha(0);
								parent.setVisibility(controller3.visibility);
								parent.animate().alpha(1).setDuration(2000).setListener(new AnimEndListener(animator, parent, 1));
								viewOut.animate().alpha(0).setDuration(2000).setListener(new AnimEndListener(animator, viewOut, 2));
								// Animated paths return here, so the direct switch below does not
								// run for them; completion is left to the AnimEndListener objects.
								return;
							case 1:
								int height = slideSettings.screenHeight;
								// The new view starts one screen height below and slides up into
								// place while the old one moves up by the same amount.
								parent.setTranslationY(height);
								parent.setVisibility(controller3.visibility);
								parent.animate().translationYBy(-height).setDuration(2000).setListener(new AnimEndListener(animator, parent, 3));
								viewOut.animate().translationYBy(-height).setDuration(2000).setListener(new AnimEndListener(animator, viewOut, 4));
								return;
							case 2:
								int up = slideSettings.screenHeight;
								// The mirror of the previous case: the new view comes down from
								// one screen height above.
								parent.setTranslationY(-up);
								parent.setVisibility(controller3.visibility);
								parent.animate().translationYBy(up).setDuration(2000).setListener(new AnimEndListener(animator, parent, 5));
								viewOut.animate().translationYBy(up).setDuration(2000).setListener(new AnimEndListener(animator, viewOut, 6));
								return;
							case 3:
								int right1 = slideSettings.screenWidth;
								// Horizontal slides: the new view enters from the right here and
								// from the left in the next case.
								parent.setTranslationX(right1);
								parent.setVisibility(controller3.visibility);
								parent.animate().translationXBy(-right1).setDuration(2000).setListener(new AnimEndListener(animator, parent, 7));
								viewOut.animate().translationXBy(-right1).setDuration(2000).setListener(new AnimEndListener(animator, viewOut, 8));
								return;
							case 4:
								int right2 = slideSettings.screenWidth;
								parent.setTranslationX(-right2);
								parent.setVisibility(controller3.visibility);
								parent.animate().translationXBy(right2).setDuration(2000).setListener(new AnimEndListener(animator, parent, 9));
								viewOut.animate().translationXBy(right2).setDuration(2000).setListener(new AnimEndListener(animator, viewOut, 0));
								return;
							case 5:
								animator.finishTransition(parent, 1);
								animator.finishTransition(viewOut, 0);
								return;
							default:
								return;
						}
					}
				}

				// No animation, switch the views directly
				if (++controller2.phase == 2)
					controller2.saver.onResult(1, null);
				if (viewOut != null)
					viewOut.setVisibility(View.GONE);
				parent.setVisibility(controller2.visibility);
				// checkPhase() returning 2 means the switch has finished. The next image is then
				// due delay one-second ticks later.
				if (controller2.checkPhase() == 2)
					controller2.skip = controller2.settings.delay;
				break;
			case 21:
				Toast.makeText(((SlideshowHost) target).activity.getApplicationContext(), (String) arg, Toast.LENGTH_LONG).show();
				break;
			case 22:
				loadThermostats();
				break;
		}
	}

	/**
	 * Rebuilds the adapter's thermostat list from two requests, one for runtime data and one for
	 * settings, then posts DispatchRunnable 19 to the UI thread.
	 */
	private void loadThermostats() {
		ThermostatLoader loaderRunnable = (ThermostatLoader) target;
		ThermostatAdapter adapter = loaderRunnable.adapter;
		adapter.clear();

		ClockSettings core = loaderRunnable.clock;
		ThermostatAdapter events = adapter;

		Thermostat thermostat;
		JSONObject reply = core.getThermostats("includeRuntime");
		if (reply != null) {
			JSONArray thermoArray = reply.optJSONArray("thermostatList");
			if (thermoArray != null) {
				int i = 0, count = thermoArray.length();
				for (; i < count; ++i) {
					JSONObject object = (JSONObject) AppUtil.arrayGet(thermoArray, i);
					String name = object.optString("name", "");
					thermostat = new Thermostat
							(
									name,
									i + 1,
									object.optString("identifier", ""),
									Prefs.section("thermostat:" + name + "_min").optDouble(Prefs.keyName("thermostat:" + name + "_min"), 1000),
									Prefs.section("thermostat:" + name + "_max").optDouble(Prefs.keyName("thermostat:" + name + "_max"), -1000),
									View.inflate(core.activity, R.layout.thermostat, null)
							);
					// actualTemperature is in tenths of a degree
					JSONObject runtime = object.optJSONObject("runtime");
					// For example, 705 becomes 70.5; a missing runtime object gives 0.
					thermostat.temperature = (runtime == null) ? 0 : runtime.optInt("actualTemperature") / 10f;

					// Keep the list sorted by name
					int x = 0;
					// Each thermostat is inserted before the first name that sorts at or after it,
					// so with Den and Office, Kitchen lands at index 1. Ties go ahead of the
					// existing entry, and a name after all others is appended. count is raised
					// with every insertion so that it tracks items.
					for (; x < events.count; ++x) {
						if (((Thermostat) events.items.get(x)).name.compareTo(thermostat.name) >= 0) {
							events.items.add(x, thermostat);
							events.count++;
							break;
						}
					}

					if (x >= events.count) {
						events.items.add(events.count++, thermostat);
					}
				}

				// Now to add the thermostat settings.
				reply = core.getThermostats("includeSettings");
				if (reply != null) {
					JSONArray settingsArray = reply.optJSONArray("thermostatList");
					if (settingsArray != null) {
						int j = 0, settingsCount = settingsArray.length();
						for (; j < settingsCount; ++j) {
							JSONObject object = ((JSONObject) AppUtil.arrayGet(settingsArray, j)).optJSONObject("settings");
							if (object != null) {
								String hvacMode = object.optString("hvacMode", "");
								String heatRangeLow = object.optString("heatRangeLow", "");
								String heatRangeHigh = object.optString("heatRangeHigh", "");
								String heatCoolMinDelta = object.optString("heatCoolMinDelta", "");
								String identifier = ((JSONObject) AppUtil.arrayGet(settingsArray, j)).optString("identifier", "");
								int heatLow = AppUtil.parseInt(heatRangeLow);
								int heatHigh = AppUtil.parseInt(heatRangeHigh);
								int minDelta = AppUtil.parseInt(heatCoolMinDelta);
								// The list is sorted by name, the reply is not: pair by identifier.
								for (Thermostat item : events.items) {
									if (!item.address.equals(identifier))
										continue;
									thermostat = item;
									thermostat.mode  = hvacMode;
									thermostat.heatLow = heatLow;
									thermostat.heatHigh   = heatHigh;
									thermostat.minDelta = minDelta;
								}
							}
						}
					}
				}
			}
		}

		// This is posted even when either request returned null, so the list may then be empty or
		// lack its settings.
		loaderRunnable.activity.runOnUiThread(new DispatchRunnable(19, this));
	}
}
