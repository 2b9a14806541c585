/*
 * Records how long the app is on screen as TrackerLogEntry objects, kept in a list serialized to
 * tracker.ser in the app files directory. init loads that list, appends one fresh entry for the
 * current session and keeps it. Each resume stamps a start time; each pause adds the elapsed
 * milliseconds to that entry and rewrites the whole file. init must run before resume or pause,
 * since both use the static instance, and resume should come before pause.
 */
package co.zenrevio.android.shared.application.controls;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.easycustomtimetracker.TrackerLogEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EasyCustomTrackerController {
	
	private ArrayList<TrackerLogEntry> list;
	private ZenrevioApplication context;
	private static EasyCustomTrackerController instance;
	private TrackerLogEntry timeLogEntry;
	/**
	 * Time of the last resume; 0 until resume has run.
	 */
	private long tempScreenShowTime;
	
	public static void resume() {
		instance.tempScreenShowTime = System.currentTimeMillis();
	}
	
	public static void pause() {
		long timeSpent = System.currentTimeMillis() - instance.tempScreenShowTime;
		
		// Skips zero or negative spans, e.g. when the clock moved back between resume and pause.
		if (timeSpent > 0) {
			instance.timeLogEntry.setTimeSpent(instance.timeLogEntry.getTimeSpent() + timeSpent);
		}
		
		saveToFile();
	}
	
	public static void init(ZenrevioApplication context) {
		instance = new EasyCustomTrackerController(context);
	}
	
	private EasyCustomTrackerController(ZenrevioApplication context) {
		// Loads first so that the new session entry is appended to the saved history.
		this.list = getOrCreateListFromFile();
		this.context = context;
		
		this.timeLogEntry = new TrackerLogEntry();
		this.timeLogEntry.setTimeStart(System.currentTimeMillis());
		this.timeLogEntry.setTimeSpent(0L);
		
		this.list.add(this.timeLogEntry);
		Logs.log("EasyCustomTracker: Added new Time Track Entry to list!");
		
		sendInBackgroundLastEntriesIfNeeded();
	}
	
	private void sendInBackgroundLastEntriesIfNeeded() {
		Logs.log("EasyCustomTracker: TODO: Sending list to server!");
	}
	
	private ArrayList<TrackerLogEntry> getOrCreateListFromFile() {
		
		ArrayList<TrackerLogEntry> arrayList = null;
		String filePath = getFilePath();
		File file = new File(filePath);
		
		// A newly created file stays empty until the first pause writes the list.
		if (file.exists() == false) {
			createNewFile(file);
			arrayList = new ArrayList<TrackerLogEntry>();

		} else {
			arrayList = readFromFile(file);

		}
		return arrayList;
	}
	
	private static String getFilePath() {
		return ZenrevioApplication.getContext().getFilesDir() + "/tracker.ser";
	}

	/**
	 * Any failure, including reading a file created but never written, is logged and yields an
	 * empty list. The next save then writes only entries added since.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<TrackerLogEntry> readFromFile(File file) {
		
		ArrayList<TrackerLogEntry> listReaded = new ArrayList<TrackerLogEntry>();

		try {
			FileInputStream fileStream = new FileInputStream(getFilePath());
		    ObjectInputStream objectInputStream = new ObjectInputStream(fileStream);
		    
		    listReaded = (ArrayList<TrackerLogEntry>)objectInputStream.readObject();
		    
		    objectInputStream.close();
		    
		} catch (Exception e) {
			Logs.error(e);
		}
		return listReaded;
	}

	private void createNewFile(File file) {
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logs.error(e);
		}
	}
	
	/**
	 * Overwrites the file with the whole list each time; errors are logged, not rethrown.
	 */
	private static void saveToFile() {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(getFilePath());
		    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
		    
		    objectOutputStream.writeObject(instance.list);
		    
		    objectOutputStream.flush();
		    objectOutputStream.close();
		    
		} catch (Exception e) {
			Logs.error(e);
		}
	}

}
