/*
 * Polls the meter with two digest-authenticated GET requests: one reply gives the watts, the other
 * lists the alerts. poll reads the url and credentials from Prefs on every call, so changed
 * settings apply on the next poll. It publishes results by assigning Egauge's volatile fields.
 */
package app.athome;

import app.clock.HttpResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the eGauge meter at egauge:url (digest auth): the instantaneous power of its first
 * register and the alerts newer than the acknowledged one. UiTaskRunnable case 3 is its loop.
 */
public final class StatusPoller {
	/**
	 * At most nine digits, so Integer.parseInt cannot overflow; the first <i> value in the reply
	 * is the one taken.
	 */
	private static final Pattern POWER = Pattern.compile("<i>(-?\\d{1,9})");
	/**
	 * Up to eighteen digits, which always fits in a long.
	 */
	private static final Pattern ALERT = Pattern.compile("<alert ts=\"(\\d{1,18})\">([^<]*)</alert>");

	public final Egauge egauge;
	public final HttpClient client = new HttpClient(8);
	public volatile boolean running = true;

	public StatusPoller(Egauge egauge) {
		this.egauge = egauge;
	}

	/** A failed request (unreachable, refused credentials) keeps the last reading. */
	public static void poll(StatusPoller poller) {
		Egauge egauge = poller.egauge;
		String url = Prefs.getString("egauge:url");
		String user = Prefs.getString("egauge:user");
		String pwd = Prefs.getString("egauge:pwd");
		HttpResult res = poller.client.requestWithDigest("GET", url, "/cgi-bin/egauge", "inst", null, user, pwd);
		Matcher m = POWER.matcher(res.body.toString());
		// Needs both a 200 status and a match; otherwise watts keeps its last value.
		if (res.code == 200 && m.find())
			egauge.watts = Integer.parseInt(m.group(1));
		res = poller.client.requestWithDigest("GET", url, "/cgi-bin/alert", "list", null, user, pwd);
		// A failed alert request returns before the list is touched, so the previous alerts stay
		// shown.
		if (res.code != 200)
			return;
		ArrayList<Egauge.Alert> alerts = new ArrayList<>();
		long since = egauge.alertTimestamp;
		m = ALERT.matcher(res.body.toString());
		while (m.find()) {
			long ts = Long.parseLong(m.group(1));
			// Only alerts after the acknowledged timestamp pass. With since at 1000, replies at
			// 900, 1200 and 1100 keep 1200 and 1100, which sort to 1200, 1100.
			if (ts > since)
				alerts.add(new Egauge.Alert(ts, m.group(2)));
		}
		// newest first: the acknowledge takes alerts.get(0)
		Collections.sort(alerts, (a, b) -> Long.compare(b.timestamp, a.timestamp));
		// Assigned only after the list is complete and sorted.
		egauge.alerts = alerts;
	}
}
