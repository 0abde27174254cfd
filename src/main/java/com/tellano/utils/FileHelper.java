/*
 * Copies one file to another through an 8 KB buffer, after making sure the destination's folder
 * exists. Both streams are closed in finally blocks, the output before the input.
 */
package com.tellano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the backup manager.
 */
public class FileHelper {

	/**
	 * Copies src over dest, making dest's folder first.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		// For a bare file name getParentFile is null, and createDirectory then does nothing.
		createDirectory(dest.getParentFile());
		InputStream in = new FileInputStream(src);
		try {
			// Opening for output truncates an existing dest, so it is overwritten rather than
			// appended to.
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void createDirectory(File dir) throws IOException {
		// An existing folder passes. A path that exists as a plain file fails both isDirectory and
		// mkdirs and therefore throws.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create directory " + dir);
		}
	}
}
