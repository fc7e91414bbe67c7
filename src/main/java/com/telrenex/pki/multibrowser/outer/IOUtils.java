package com.telrenex.pki.multibrowser.outer;

import java.io.File;
import java.io.IOException;

/**
 * File deletion helpers used by CertFolderDelete.
 */
public class IOUtils {

	/**
	 * Deletes f; a file that isn't there is no error.
	 */
	public static void delete(File f) throws IOException {
		if (f.exists() && !f.delete()) {
			throw new IOException("Cannot delete " + f.getPath());
		}
	}

	/**
	 * Returns whether the folder at path still holds any entry.
	 */
	public static boolean isSubFileExist(String path) {
		String[] names = new File(path).list();
		return names != null && names.length > 0;
	}

	/**
	 * Deletes the folder at path with everything below it; an absent path is no error.
	 */
	public static void deleteAll(String path) throws IOException {
		File[] subs = new File(path).listFiles();
		if (subs != null) {
			for (File sub : subs) {
				deleteAll(sub.getPath());
			}
		}
		delete(new File(path));
	}
}
