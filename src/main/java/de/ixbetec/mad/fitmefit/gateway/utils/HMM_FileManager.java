/*
 * Creates and reads files on external storage. HMM_getFile only builds a File under the external
 * storage root without touching the disk, while getFile takes its path as given, creates missing
 * folders and an empty file, and returns null when either step fails. createFileWithContent checks
 * the mount state, gets its target from getFile and overwrites it; readFileLine and readFile read
 * back the first line or the whole text.
 */
package de.ixbetec.mad.fitmefit.gateway.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class HMM_FileManager {
	public static String TAG = "HMM_FileManager";

	public static File HMM_getFile(String path) {
		return new File(Environment.getExternalStorageDirectory() + path);
	}

	public static File HMM_getFile(String path, String name) {
		return new File(Environment.getExternalStorageDirectory() + path, name);
	}

	/**
	 * Returns the file even if writing threw, so a non-null result does not prove the content was
	 * written.
	 */
	public static File createFileWithContent(String path, String fileName, String write_str) {
		if (!isExternalStorageMounted()) {
			return null;
		}

		File obj_file = getFile(path, fileName);
		if (obj_file == null) {
			return null;
		}

		FileOutputStream fileos = null;
		OutputStreamWriter myOutWriter = null;
		try {
			// Without the append flag the stream truncates any existing content before writing.
			fileos = new FileOutputStream(obj_file);
			myOutWriter = new OutputStreamWriter(fileos);
			myOutWriter.write(write_str);
		} catch (Exception e) {
			Log.e(TAG, "error occurred while creating xml file");
			Utils.onError(e.getMessage());
		} finally {
			// The writer is closed first so its buffered characters reach fileos before that
			// stream is closed.
			if (myOutWriter != null) {
				try {
					myOutWriter.close();
				} catch (IOException e) {
					Log.e(TAG, "myOutWriter.close() " + e.getMessage());
				}
			}
			if (fileos != null) {
				try {
					fileos.close();
				} catch (IOException e) {
					Log.e(TAG, "fileos.close() " + e.getMessage());
				}
			}
		}
		return obj_file;
	}

	public static boolean isExternalStorageMounted() {
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!mounted) {
			Log.e(TAG, "no SD Card mounted");
		}
		return mounted;
	}

	public static File getFile(String path, String filename) {
		File f_path = new File(path);
		if (!f_path.exists()) {
			Log.d(TAG, "Path not exist");
			// mkdirs also builds any missing parent folders; a false result ends the call with
			// null.
			if (!f_path.mkdirs()) {
				Log.e(TAG, "Path can't create: " + path);
				return null;
			} else {
				Log.d(TAG, "Path create sucessfully");
			}
		}
		
		File file = new File(path, filename);
		if (!file.exists()) {
			try {
				// A false return, meaning the file already exists, is ignored and the existing
				// file is used.
				file.createNewFile();
			} catch (IOException e) {
				Utils.onError(e.getMessage());
				file = null;
			}
		}
		return file;
	}

	/**
	 * Returns "" on an I/O error or when the file cannot be made. A missing file is created empty,
	 * and for an empty file readLine gives null, so null can come back.
	 */
	public static String readFileLine(String path, String fileName) {
		File fileToread;
		String lineToReturn = "";
		BufferedReader reader = null;
		try {
			fileToread = getFile(path, fileName);
			if (fileToread == null)
				return lineToReturn;
			reader = new BufferedReader(new FileReader(fileToread));
			// Only the first line is read, without its line terminator; the rest of the file is
			// ignored.
			lineToReturn = reader.readLine();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
		return lineToReturn;
	}
	
	public static String readFile(File file) {
		
		BufferedReader reader = null;
		String results = "";
		String line = "";
		
		try {
			reader = new BufferedReader(new FileReader(file));

		    while ((line = reader.readLine()) != null) {
				// Every line gets "\n" appended, so a file holding "a\r\nb" comes back as
				// "a\nb\n".
				results = results + line + "\n";
			}
			return results;
		} catch (Exception e) {
			// A missing or unreadable file yields "", while a failure partway through yields the
			// lines gathered so far.
			return results;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
