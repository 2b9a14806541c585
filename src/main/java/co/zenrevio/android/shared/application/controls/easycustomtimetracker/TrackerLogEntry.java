/*
 * Serializable holder for one timed interval: a start value and the time spent, with plain getters
 * and setters and no checks on either value.
 */
package co.zenrevio.android.shared.application.controls.easycustomtimetracker;

import java.io.Serializable;

public class TrackerLogEntry implements Serializable{

	private static final long serialVersionUID = 1L;
	

	private long timeSpent;
	private long timeStart;
	
	public long getTimeSpent() {
		return timeSpent;
	}
	public void setTimeSpent(long timeSpent) {
		this.timeSpent = timeSpent;
	}
	public long getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}
	
}
