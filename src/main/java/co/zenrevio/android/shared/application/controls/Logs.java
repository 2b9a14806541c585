/*
 * Keeps an in-memory log of messages and handled errors for the whole process. In dev builds it
 * also echoes them to logcat under the ZENREVIO tag. getLogs joins every stored entry into one
 * string.
 */
package co.zenrevio.android.shared.application.controls;

import android.util.Log;

import co.zenrevio.android.shared.application.ZenrevioApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logs {
	
	private static List<String> logs = new ArrayList<String>();
	
	public static void log(String log) {
		if ( ZenrevioApplication.isDev() ) {
			Log.d("ZENREVIO", log);
		}
		// Stored in every build, each entry stamped with the local date and time.
		logs.add(new Date().toLocaleString() + " - " + log + "\n");
	}
	
	public static void error(Throwable error) {
		if ( ZenrevioApplication.isDev() ) {
			if ( error.getMessage() != null ) Log.e("ZENREVIO", error.getMessage());
			error.printStackTrace();
		}
		String logError = "";
		// Errors without a message still record their stack frames, each formatted as
		// class:line.method.
		if ( error.getMessage() != null ) logError = "\n\n" + new Date().toLocaleString() + " - Handled error - " + error.getMessage() + "\n";
		StackTraceElement[] stackTrace = error.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			logError += "ERROR: " + stackTraceElement.getClassName() + ":" + stackTraceElement.getLineNumber() + "." + stackTraceElement.getMethodName() + "\n";
		}
		logs.add(logError + "\n\n");
	}
	
	public static String getLogs() {
		StringBuilder toReturn = new StringBuilder();
		for ( String log : logs ) {
			toReturn.append(log);
		}
		return toReturn.toString();
	}
	
}
