package common;

import engine.SSActivity;

/**
 * An end or pause time of 0 means "not set", so a real timestamp of 0 would be ignored.
 */
public class Timer {
	// Tracks the time in milliseconds, takes pause periods into account
	private long startTimeMillis = 0, endTimeMillis = 0, pauseTimeMillis = 0, pauseDuration = 0;
	
	// creates a timer and sets the startTime to the given startTime
	public Timer(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}
	
	/**
	 * creates a timer and sets the startTimeMillis to the current time in milliseconds
	 */
	public Timer() {
		this(SSActivity.getTimePassedMillis());
	}
	
	
	/**
	 * sets the timer start's time in milliseconds to the current time in milliseconds
	 */
	public synchronized void start() {
		startTimeMillis = SSActivity.getTimePassedMillis();
		pauseDuration = 0;
		endTimeMillis = 0;
	}
	
	/**
	 * sets the timer end's time in milliseconds to the current time in milliseconds
	 */
	public synchronized void stop() {
		endTimeMillis = SSActivity.getTimePassedMillis();
	}
	
	/**
	 * sets the timer pause's start time in milliseconds to the current time in milliseconds
	 */
	public synchronized void pause() {
		// Calling pause again before resume restarts the pause, and the earlier paused time counts
		// as progress.
		pauseTimeMillis = SSActivity.getTimePassedMillis();
	}
	
	/**
	 * increments the pause duration time based on the current time and the recorded start pause time
	 * resets the timer.pauseTimeMillis to 0
	 */
	public synchronized void resume() {
		if (pauseTimeMillis > 0) {
			// For example, a pause at 5000 and a resume at 8000 add 3000 ms.
			pauseDuration += SSActivity.getTimePassedMillis() - pauseTimeMillis;
		}
		pauseTimeMillis = 0;
	}
	
	/**
	 * calculates the timer duration in milliseconds from start time to the current time and end time
	 * @return timer duration in milliseconds from start time to current / end time
	 */
	public synchronized long getProgressMillis() {
		// Returns the time passed since this timer started, not including the time the timer was paused
		long progressEnd = endTimeMillis > 0 ? endTimeMillis : SSActivity.getTimePassedMillis();
		// An open pause is subtracted up to now (or up to the stop time), so progress stays flat while paused. For example,
		// start 1000, pause 4000, now 6000 gives 6000 - 1000 - 2000 = 3000.
		long pause = pauseDuration + (pauseTimeMillis > 0 ? Math.max(0, progressEnd - pauseTimeMillis) : 0);
		return progressEnd - startTimeMillis - pause;
	}
	
	/**
	 * calculates the timer duration in seconds from start time to the current time and end time
	 * @return timer duration in seconds from start time to current / end time
	 */
	public synchronized long getProgressSeconds() {
		// Integer division truncates, so 1999 ms reports as 1.
		return getProgressMillis() / 1000;
	}
}
