/*
 * Keeps one shared instance so a download outlives the screen that shows it. downloadLast resets
 * the stored state and queues the transfer. The progress and result callbacks update the stored
 * copy and, when a DownloadActivity is attached, pass it on. setActivity attaches a screen and
 * replays the stored state to it, so a screen opened mid-download or after it ends catches up.
 */
package com.zl.ksassist.activity.download;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.network.http.file.DownloadCallback;
import com.zl.ksassist.network.http.file.DownloadChannel;
import com.zl.ksassist.network.http.file.ProgressCallback;
import com.zl.ksassist.network.http.file.UDRequest;

/**
 * Downloads a subject's question bank and keeps its progress and result for DownloadActivity,
 * which may open before or after the download moves on.
 */
public class DownloadLogic implements ProgressCallback, DownloadCallback {
	private static DownloadLogic instance;
	private DownloadChannel channel = new DownloadChannel(1);
	private DownloadActivity activity;
	private String name;
	private int curLen;
	private int totalLen;
	private int result = -1;// -1: 下载中

	public static DownloadLogic newInstance() {
		if (instance == null) {
			instance = new DownloadLogic();
		}
		return instance;
	}

	/**
	 * isNew: into the subject's new/MedicalDB.db, otherwise its MedicalDB.db.
	 */
	public void downloadLast(String name, String link, boolean isNew) {
		// Reset before queuing, so a screen attached now shows zero progress and no result from an
		// earlier download.
		this.name = name;
		curLen = 0;
		totalLen = 0;
		result = -1;
		// With key xiyi and isNew true this is xiyi/new/MedicalDB.db.
		String localRoute = MainApplication.getInstance().getCurrentSubject().getKey()
				+ (isNew ? "/new/MedicalDB.db" : "/MedicalDB.db");
		channel.request(new UDRequest(link, localRoute, name, this, this));
	}

	void setActivity(DownloadActivity activity) {
		this.activity = activity;
		if (activity != null) {
			activity.publishProgress(name, curLen, totalLen);
			// Progress is always replayed, but the result only after the download has ended.
			if (result != -1) {
				activity.downloadResult(name, result);
			}
		}
	}

	@Override
	public void publishProgress(String matcher, int curLen, int totalLen) {
		this.curLen = curLen;
		this.totalLen = totalLen;
		if (activity != null) {
			activity.publishProgress(matcher, curLen, totalLen);
		}
	}

	@Override
	public void downloadResult(String matcher, int result) {
		this.result = result;
		if (activity != null) {
			activity.downloadResult(matcher, result);
		}
	}
}
