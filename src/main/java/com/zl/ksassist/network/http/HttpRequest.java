/*
 * Carries a URL and its callback. The id is handed back unchanged, so one callback can tell
 * several responses apart.
 */
package com.zl.ksassist.network.http;

public class HttpRequest {
	private long requestId;
	private String url;
	private ResponseCallback callback;

	public HttpRequest(long requestId, String url, ResponseCallback callback) {
		this.requestId = requestId;
		this.url = url;
		this.callback = callback;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	public ResponseCallback getCallback() {
		return callback;
	}
}
