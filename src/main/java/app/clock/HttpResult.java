/*
 * Carries one HttpClient reply; code and body stay writable so the client can fill them in after
 * construction.
 */
package app.clock;

import app.athome.HttpClient;

/**
 * One reply of HttpClient: the status code and the body text (or, on 401, the WWW-Authenticate
 * value; on failure, the exception text).
 */
public final class HttpResult {
	public final HttpClient client;
	public int code;
	public Object body;

	public HttpResult(HttpClient client) {
		this.client = client;
	}
}
