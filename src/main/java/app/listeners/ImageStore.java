/*
 * Fetches an album's image list from the image server, caches the raw reply in AppUtil.prefs, and
 * parses it into ImageItems. Hidden names are skipped unless showHidden is set.
 */
package app.listeners;

import android.app.Activity;

import app.athome.AppUtil;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import slideshow.CredentialAuthenticator;
import slideshow.ImageCacheModel;
import slideshow.ImageItem;
import slideshow.SlideshowSettings;

/**
 * Lists an album's images from the image server; the reply is kept under "images:<album>" in the
 * slideshow preferences until the source changes.
 */
public final class ImageStore {
	public final boolean showHidden;

	public ImageStore(Activity activity, ImageCacheModel cache, boolean showHidden) {
		this.showHidden = showHidden;
	}

	/**
	 * Reply lines: 'I' name, width, height, sort key and title separated by tabs; 'E' ends the
	 * list. reload skips the kept reply.
	 */
	public ArrayList<ImageItem> listImages(SlideshowSettings settings, String album, boolean reload) {
		ArrayList<ImageItem> items = new ArrayList<>();
		String key = "images:" + album;
		// The cached reply is used when present and reload is false; otherwise the server is asked
		// and its reply replaces the cache.
		String reply = reload ? null : AppUtil.prefs.getString(key, null);
		try {
			if (reply == null) {
				String url = settings.server + "/cgi-bin/explore.dd/get_frame?list=" + URLEncoder.encode(album, "UTF-8");
				AppUtil.log("get images from " + url, 4);
				// Sets the process-wide default Authenticator, which answers the server's
				// credential challenge during openStream.
				Authenticator.setDefault(new CredentialAuthenticator(settings.user, settings.password, settings.server));
				InputStream stream = new URL(url).openStream();
				reply = AppUtil.readResponse(stream, null);
				AppUtil.prefs.edit().putString(key, reply).apply();
			}
		} catch (Exception e) {
			LogUtil.logError("image list exception - ", e, 4);
			// Any failure returns an empty list and leaves the cache unchanged.
			return items;
		}
		for (String line : reply.split("\n")) {
			// The limit of 5 keeps any further tabs inside the title field.
			String[] f = line.split("\t", 5);
			// An 'E' line ends parsing even if more lines follow. The length test later runs
			// before charAt(1), so a bare "I" line is skipped without reading past its end.
			if (line.startsWith("E"))
				break;
			// Names starting with '.' are hidden images.
			if (!line.startsWith("I") || f.length < 5 || (line.charAt(1) == '.' && !showHidden))
				continue;
			// The name is f[0] without its leading 'I', and the position is the count of items
			// kept so far. For example, "Ia.jpg\t800\t600\tk\tSunset" gives a.jpg, 800 by 600,
			// sort key k and title Sunset.
			ImageItem item = new ImageItem(f[0].substring(1), items.size());
			item.width = AppUtil.parseInt(f[1]);
			item.height = AppUtil.parseInt(f[2]);
			item.sortKey = f[3];
			item.title = f[4];
			items.add(item);
		}
		return items;
	}
}
