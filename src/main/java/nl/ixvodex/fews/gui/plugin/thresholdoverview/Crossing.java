/*
 * Immutable record of one threshold crossing: a time, a time offset, a warning level severity, the
 * level threshold that was crossed and its threshold value. The constructor rejects a null
 * threshold or a null threshold value, so the convenience getters getThresholdId and getValue can
 * dereference them without further checks.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;

public class Crossing {
	private final long time;
	private final long timeOffset;
	private final int warningLevelSeverity;
	private final LevelThreshold threshold;

	private final LevelThresholdValue levelThresholdValue;
	
	public Crossing(long time, long timeOffset, LevelThreshold threshold, int warningLevelSeverity, LevelThresholdValue levelThresholdValue) {

		// Both reference checks run before any field is assigned, so a Crossing is never built in
		// a partial state.
		if (threshold == null) {
			throw new IllegalArgumentException("Crossing: threshold is null."); 
		}
		if (levelThresholdValue == null) {
			throw new IllegalArgumentException("Crossing: levelThresholdValue is null."); 
		}
		this.time = time;
		this.timeOffset = timeOffset;
		this.threshold = threshold;
		this.warningLevelSeverity = warningLevelSeverity;
		this.levelThresholdValue = levelThresholdValue;
	}

	public long getTime() {
		return time;
	}

	public long getTimeOffset() {
		return timeOffset;
	}

	public int getWarningLevelSeverity() {
		return warningLevelSeverity;
	}

	public LevelThreshold getThreshold() {
		return threshold;
	}
	
	public String getThresholdId() {
		return threshold.getId();
	}

	public LevelThresholdValue getThresholdValue() {
		return levelThresholdValue;
	}

	/**
	 * Returns the threshold value's own number, not a measured value at the crossing time.
	 */
	public float getValue() {
		return levelThresholdValue.getValue();
	}

}
