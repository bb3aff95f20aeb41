/*
 * Opens a FileSink on fileName inside the directory path and creates the file when absent. An
 * existing file's contents are kept, not truncated, because the sink opens it in "rw" mode.
 */
package com.volcengine.cloudcore.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileSinks {

	public static FileSink open(String path, String fileName) throws IOException {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
			throw new IOException("path must be not empty");
		}

		File file = new File(path, fileName);

		// A directory at the target name is refused here with a descriptive message, before any
		// open is tried.
		if (file.exists() && file.isDirectory()) {
			throw new IOException(String.format("found invalid internal destination path[%s], " + "path is directory[%B]", path, file.isDirectory()));
		}

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new IOException(String.format("create new file error %s", file.getAbsolutePath()));
			}
		}

		return new FileSink(file);
	}
}
