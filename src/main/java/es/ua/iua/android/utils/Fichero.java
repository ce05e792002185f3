/*
 * Reports whether external storage can be written or read, and creates storage folders and cache
 * temp files; failures are logged under the tag "iua" and not thrown.
 */
package es.ua.iua.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Fichero {

	public static final boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return false;
	}

	public static final boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * folderName is joined to the storage root with no separator, so it must begin with one, as
	 * "/ua" does; the directory is returned even if mkdirs fails.
	 */
	public static final File getStorageDir(String folderName) {

		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + folderName);

		if (!(dir.exists()) && !(dir.mkdirs()))
			Log.e("iua",
					"Directory "
							+ Environment.getExternalStorageDirectory()
									.getAbsolutePath() + folderName
							+ "not created");

		return dir;
	}

	public static final File getTempFile(Context context, String nombre) {
		File tempFile = null;
		try {
			String lastSegment = Uri.parse(nombre).getLastPathSegment();
			// The last path segment of nombre becomes the temp file prefix; an IOException leaves
			// tempFile null.
			tempFile = File.createTempFile(lastSegment, null,
					context.getCacheDir());
		} catch (IOException e) {
			Log.e("iua", "Error while creating temp file");
		}
		return tempFile;
	}
}
