/*
 * Holds the app-wide state that screens reach through static getters: the running Application, the
 * chosen subject, the signed-in user id and one shared HttpChannel. Every static getter reads
 * instance, so onCreate must run first. Subject databases are opened by joining the current
 * subject's key with a file name under the app's files folder.
 */
package com.zl.ksassist;

import SQLite3.Database;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.network.http.HttpChannel;
import com.zl.ksassist.util.FileUtil;

import java.io.File;

public class MainApplication extends Application {
	private static MainApplication instance;
	/**
	 * Set by the app's subject choice and sign-in, which are not part of these files.
	 */
	private Subject currentSubject;
	private String fUserid;
	private HttpChannel channel;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here and never cleared. Before this line, getInstance and getContext give null, and
		// domain, versionName and getUnionId throw.
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The backend's host and port.
	 */
	public static String domain() {
		return instance.getString(R.string.domain);
	}

	public static String versionName() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The market the app was published through.
	 */
	public static String getUnionId() {
		return instance.getString(R.string.union_id);
	}

	public String getImei() {
		// Reads the ANDROID_ID setting again on every call.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public Subject getCurrentSubject() {
		return currentSubject;
	}

	public void setCurrentSubject(Subject currentSubject) {
		this.currentSubject = currentSubject;
	}

	public String getFUserid() {
		return fUserid;
	}

	public void setFUserid(String fUserid) {
		this.fUserid = fUserid;
	}

	public HttpChannel getChannel() {
		// Created on first use and then shared. HttpChannel binds to the main looper in its
		// constructor, so its callbacks reach the main thread whichever thread makes this call.
		if (channel == null) {
			channel = new HttpChannel();
		}
		return channel;
	}

	/**
	 * Opens the current subject's database file afresh; null when the file is missing or won't
	 * open.
	 */
	public Database getDatabaseByName(String name) {
		// The key and the name are joined with no separator, so the name starts with a slash: key
		// xiyi and /MedicalDB.db give xiyi/MedicalDB.db. currentSubject must be set. Each call
		// returns a new open handle, which the caller owns.
		File file = FileUtil.getFileByName(currentSubject.getKey() + name);
		if (!file.exists()) {
			return null;
		}
		Database db = new Database();
		try {
			db.open(file.getPath());
		} catch (SQLite3.Exception e) {
			return null;
		}
		return db;
	}
}
