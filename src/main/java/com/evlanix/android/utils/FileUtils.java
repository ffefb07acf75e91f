package com.evlanix.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The part after the last '/': "a/b/c.mp4" gives "c.mp4".
	 */
	public static String getFileName(String path) {
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * Copies the stream into the file (its folders made as needed) and closes the stream.
	 * False if it could not be written; no partial file is left then.
	 */
	public static boolean writeFile(String path, InputStream in) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {}
		}
	}
}
