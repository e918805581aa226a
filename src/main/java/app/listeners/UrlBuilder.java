/*
 * Concatenates host and path exactly as given, adding no separator between them.
 */
package app.listeners;

/** Joins a host URL and a path. */
public final class UrlBuilder {
	public static String join(String host, String path) {
		return host + path;
	}
}
