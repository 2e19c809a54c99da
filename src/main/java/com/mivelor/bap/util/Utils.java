package com.mivelor.bap.util;

import android.util.Log;

/**
 * Logging helper: writes message to android.util.Log under tag at the given level
 * ("v", "d", "i", "w" or "e").
 */
public class Utils {

	public static void logger(String level, String message, String tag) {
		int priority;
		switch (level) {
			case "v":
				priority = Log.VERBOSE;
				break;
			case "i":
				priority = Log.INFO;
				break;
			case "w":
				priority = Log.WARN;
				break;
			case "e":
				priority = Log.ERROR;
				break;
			default:
				priority = Log.DEBUG;
				break;
		}
		Log.println(priority, tag, String.valueOf(message));
	}
}
