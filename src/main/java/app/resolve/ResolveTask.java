/*
 * A Runnable whose id picks the job. The types of owner, first and second depend on that id, and
 * each case casts them as it needs. Failures in the network cases are caught and logged, so those
 * cases do not throw out of run. Cases 2 and 6 pass their results on through a UiTaskRunnable or a
 * UiTask that carries this task as its owner.
 */
package app.resolve;

import android.net.nsd.NsdServiceInfo;
import android.view.View;

import com.fendavio.athome.ClockView;
import com.fendavio.athome.MainActivity;
import com.fendavio.athome.SS.ImageMgmt;

import app.athome.AppUtil;
import app.athome.DiscoveryState;
import app.athome.HttpClient;
import app.athome.Prefs;
import app.athome.WeatherParser;
import app.athome.WemoResolveListener;
import app.listeners.LogUtil;
import app.tasks.UiTaskRunnable;
import app.ui.UiTask;
import slideshow.CredentialAuthenticator;
import slideshow.ImageItem;
import slideshow.SlideshowSettings;

import java.net.Authenticator;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Resolves something for owner on its thread: id 1 the saver clocks (UI thread), 2 a picked
 * place, 3 an image title, 6 a Wemo service.
 */
public final class ResolveTask implements Runnable {
	public final Object owner;
	public final Object first;
	public final Object second;
	public final int id;

	public ResolveTask(Object owner, Object first, Object second, int id) {
		this.owner = owner;
		this.first = first;
		this.second = second;
		this.id = id;
	}

	@Override
	public void run() {
		switch (id) {
			case 1: {
				// saver clocks: shown with ss:time, ss:dial_width percent of the screen wide
				int width = ((MainActivity) owner).getResources().getDisplayMetrics().widthPixels * Prefs.getInt("ss:dial_width") / 100;
				// first and second are the two clock views, and both are treated the same way.
				for (Object o : new Object[] {first, second}) {
					ClockView clock = (ClockView) o;
					clock.setVisibility(Prefs.getBoolean("ss:time") ? View.VISIBLE : View.GONE);
					// set_width is skipped when the layout already has that width.
					if (width > 0 && clock.getLayoutParams().width != width)
						clock.set_width(width);
				}
				break;
			}
			case 2:
				// a picked place: its coordinates, then its NOAA grid; UiTaskRunnable 11 finds the
				// station and fills the zone and station fields
				try {
					HttpClient client = new HttpClient(16);
					// The query text and its magicKey are both URL-encoded, and the call blocks
					// this thread until the reply arrives.
					String reply = (String) client.get("http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates",
							"f=json&SingleLine=" + URLEncoder.encode((String) first, "UTF-8") + "&magicKey=" + URLEncoder.encode((String) second, "UTF-8")).body;
					// Only the first candidate is used. An empty candidate list throws here and
					// ends in the catch below.
					JSONObject point = new JSONObject(reply).getJSONArray("candidates").getJSONObject(0).getJSONObject("location");
					// Locale.US keeps the decimal point a dot whatever the device locale is. y is
					// latitude and x is longitude, and the points path takes latitude first, with
					// four decimals each.
					reply = (String) client.timedRequest("GET", String.format(Locale.US, "https://api.weather.gov/points/%.4f,%.4f",
							point.getDouble("y"), point.getDouble("x")), "", WeatherParser.headers, null).body;
					JSONObject grid = new JSONObject(reply).getJSONObject("properties");
					// The grid is passed on as text shaped like "ABC/12,34" (gridId, then
					// gridX,gridY). Task 11 runs right away on this same thread.
					new UiTaskRunnable(11, new UiTask(2, this),
							grid.getString("gridId") + "/" + grid.getInt("gridX") + "," + grid.getInt("gridY")).run();
				} catch (Exception e) {
					// Logged under mask 16, the same mask WeatherStationSearch uses for its
					// lookups.
					LogUtil.logError("weather: place " + first, e, 16);
				}
				break;
			case 3:
				// an image title: the new title (second) is sent to the image server
				try {
					SlideshowSettings s = ((ImageMgmt) owner).settings;
					String url = s.server + "/cgi-bin/explore.dd/get_frame?retitle&list=" + URLEncoder.encode(s.listName, "UTF-8")
							+ "&name=" + URLEncoder.encode(((ImageItem) first).name, "UTF-8") + "&title=" + URLEncoder.encode((String) second, "UTF-8");
					// The credentials are installed as the process-wide default before the stream
					// opens, so the request carries them.
					Authenticator.setDefault(new CredentialAuthenticator(s.user, s.password, s.server));
					// The reply is read through to complete the request and is then discarded.
					AppUtil.readResponse(new URL(url).openStream(), null);
				} catch (Exception e) {
					LogUtil.logError("image title exception - ", e, 4);
				}
				break;
			case 6:
				// One resolve at a time: the result (UiTask 20) releases the lock.
				DiscoveryState state = (DiscoveryState) owner;
				try {
					// Blocks until the previous resolve's result has released the lock.
					state.lock.acquire();
				} catch (InterruptedException e) {
					// When interrupted while waiting, the service is not resolved and the lock is
					// not held.
					break;
				}
				state.nsdManager.resolveService((NsdServiceInfo) first, new WemoResolveListener(new UiTask(20, this)));
				break;
		}
	}
}
