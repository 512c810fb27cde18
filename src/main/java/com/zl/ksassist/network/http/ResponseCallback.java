/*
 * HttpChannel calls it on the main thread once per request.
 */
package com.zl.ksassist.network.http;

public interface ResponseCallback {
	void callback(long requestId, byte[] data, int status);
}
