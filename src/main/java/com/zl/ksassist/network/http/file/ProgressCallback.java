/*
 * Receives download progress for a matcher as the bytes received so far against the total length.
 */
package com.zl.ksassist.network.http.file;

public interface ProgressCallback {
	void publishProgress(String matcher, int curLen, int totalLen);
}
