/*
 * Moves a point in a straight line from a start to a target position over a fixed time, reading
 * the game clock from GameActivity on every query instead of advancing per frame. start() records
 * the start time, getProgress() turns elapsed time into a percentage capped at 100, and
 * getX()/getY() interpolate from that percentage. Modifiers can be chained through
 * afterMoveModifier so the remaining time of a whole route can be summed.
 */
package objects;

import common.F;

import engine.GameActivity;

public class MoveModifier {
	/**
	 * Next leg of a chained route; the only code here that reads it is getTotalTimeLeftMillis,
	 * which adds its remaining time recursively.
	 */
	public MoveModifier afterMoveModifier;
	
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;
	
	private float durationMillis;
	/**
	 * Holds the last uncapped percentage computed by getProgress, so it can exceed 100 once the
	 * duration has passed.
	 */
	private float progressPercentage;
	/**
	 * Zero means not started; getProgress and isStarted both depend on that value.
	 */
	private long startTime;
	
	public MoveModifier(float fromX, float fromY, float toX, float toY, float durationMillis, MoveModifier afterMoveModifier) {
		this(fromX, fromY, toX, toY, durationMillis);
		this.afterMoveModifier = afterMoveModifier;
	}
	
	public MoveModifier(float fromX, float fromY, float toX, float toY, float durationMillis) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		
		this.durationMillis = durationMillis;		
		this.progressPercentage = 0;
		this.startTime = 0;
	}
	
	public float getTotalTimeLeftMillis() {
		// Remaining time of this leg from its progress, e.g. duration 400 and progress 25 give 400
		// - 100 = 300 ms, plus whatever the chained modifier still needs.
		float total = durationMillis - (durationMillis * getProgress() / 100);
		if(afterMoveModifier != null) {
			total += afterMoveModifier.getTotalTimeLeftMillis();
		}
		return total;
	}
	
	public void start() {
		this.startTime = GameActivity.getTimePassedMillis();
	}
	
	public void finish() {
        F.debug("xxx MoveModifier.finish()");
		// Moves the start time back by one full duration so the next getProgress call reaches 100
		// and getX/getY return the target.
		this.startTime = GameActivity.getTimePassedMillis()-(long)durationMillis;
	}
	
	public float getDistanceX() {
		float distance = getX()-toX;
		if(distance < 0) {
			distance *= -1;
		}
		return distance;
	}
	
	public float getDistanceY() {
		float distance = getY()-toY;
		if(distance < 0) {
			distance *= -1;
		}
		return distance;
	}
	
	public boolean isStarted() {
		return this.startTime > 0;
	}
	
	public boolean isFinished() {
        // Exact comparison works because getProgress caps the value with Math.min at 100 once
        // elapsed time reaches the duration.
        return getProgress() == 100;
	}
	
	public float getProgress() {
		if(this.startTime == 0) {
			return 0;
		}
		// Elapsed time as a percentage of the duration, e.g. 150 ms elapsed of 600 gives 25.
		this.progressPercentage = ((GameActivity.getTimePassedMillis()-this.startTime) * 100f / durationMillis);
		return Math.min(100, progressPercentage);
	}
	
	public int getX() {
		float perc = getProgress();
		if(perc == 0) {
			return (int) fromX;
		}
		// Linear interpolation truncated to int, e.g. fromX 0, toX 64 at 50 percent gives 32.
		return (int) (fromX + (((toX - fromX) * perc) / 100));
	}
	
	public int getY() {
		float perc = getProgress();
		if(perc == 0) {
			return (int) fromY;
		}
		return (int) (fromY + (((toY - fromY) * perc) / 100));
	}
}
