package com.evlemex.helper;

import com.evlemex.database.DatabaseHelper;

/**
 * State shared across screens.
 */
public class Constants {

	/** Opened lazily with OpenHelperManager by whichever screen or task needs it first. */
	public static DatabaseHelper databaseHelper;
	/** Set while a Facebook sign-in waits for its activity result. */
	public static boolean fbLogin;
	/** Set when a Mymo has just been paired, so the device screens show it connected. */
	public static boolean MymoConnected;
}
