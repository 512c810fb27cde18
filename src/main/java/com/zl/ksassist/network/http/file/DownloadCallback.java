/*
 * Receives a transfer's outcome along with the request's match indicator.
 */
package com.zl.ksassist.network.http.file;

public interface DownloadCallback {
	// result 0: success, 1: failed
	void downloadResult(String matcher, int result);
}
