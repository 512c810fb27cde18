/*
 * Resolves names against the app's files folder, optionally making the parent folders first. A
 * name may contain folders, such as xiyi/new/MedicalDB.db.
 */
package com.zl.ksassist.util;

import com.zl.ksassist.MainApplication;

import java.io.File;

public class FileUtil {
	/**
	 * The file under the app's own data folder.
	 */
	public static File getFileByName(String name) {
		return new File(MainApplication.getContext().getFilesDir(), name);
	}

	/**
	 * The same file with its parent folders made; the file itself is not created.
	 */
	public static File newFileByName(String name) {
		File file = getFileByName(name);
		file.getParentFile().mkdirs();
		return file;
	}
}
