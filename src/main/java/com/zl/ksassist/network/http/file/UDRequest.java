/*
 * Describes one transfer: the remote and local routes, a match indicator that names the transfer
 * in callbacks, and the two callbacks. UDChannel reads getDownloadResult when it handles the
 * result message, so the outcome must be set before that.
 */
package com.zl.ksassist.network.http.file;

public class UDRequest {
	private String remoteRoute;
	private String localRoute;
	private String matchIndicator;
	private ProgressCallback mProgressCallback;
	private DownloadCallback mDownloadCallback;
	/**
	 * Holds 0 until it is set, which is the value DownloadCallback treats as success.
	 */
	private int downloadResult;

	public UDRequest(String remoteRoute, String localRoute, String matchIndicator,
			ProgressCallback progressCallback, DownloadCallback downloadCallback) {
		this.remoteRoute = remoteRoute;
		this.localRoute = localRoute;
		this.matchIndicator = matchIndicator;
		this.mProgressCallback = progressCallback;
		this.mDownloadCallback = downloadCallback;
	}

	public String getRemoteRoute() {
		return remoteRoute;
	}

	public String getLocalRoute() {
		return localRoute;
	}

	public String getMatchIndicator() {
		return matchIndicator;
	}

	public ProgressCallback getmProgressCallback() {
		return mProgressCallback;
	}

	public DownloadCallback getmDownloadCallback() {
		return mDownloadCallback;
	}

	public int getDownloadResult() {
		return downloadResult;
	}

	public void setDownloadResult(int downloadResult) {
		this.downloadResult = downloadResult;
	}

	// Nothing in the app cancels a download yet.
	public boolean isCancelled() {
		return false;
	}
}
