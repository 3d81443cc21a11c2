package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;

/**
 * A single crossing of a certain threshold level by a time series, occurring at a certain time (usually the same time
 * as a time series point). The crossing also contains the severity (deviation from warning levels) and the difference
 * of the value to the levelThresholdValue.
 */
public class Crossing
{
    private final long time;
    private final long timeOffset;
    private final int warningLevelSeverity;
    private final float value;

    private final LevelThreshold threshold;
    private final LevelThresholdValue levelThresholdValue;


    /**
     * The threshold must not be null and the value, which is the deviation from
     * levelThresholdValue, must not be NaN. levelThresholdValue itself is not checked and may be
     * null.
     */
    public Crossing(long time, long timeOffset,
                    LevelThreshold threshold,
                    int warningLevelSeverity,
                    float value,
                    LevelThresholdValue levelThresholdValue)
    {
        if (threshold == null) throw new IllegalArgumentException(
                "Crossing: threshold is null.");

        // NaN compares false with every number, so a NaN value would break the highest-value and
        // highest-severity selection in Crossings.
        if (Float.isNaN(value)) throw new IllegalArgumentException(
                "Crossing: levelThresholdValue is NaN.");

        this.time = time;
        this.timeOffset = timeOffset;
        this.threshold = threshold;
        this.warningLevelSeverity = warningLevelSeverity;
        this.value = value;                         // deviation from levelThresholdValue.value
        this.levelThresholdValue = levelThresholdValue;
    }


    /**
     * Time of crossing.
     * @return Time of crossing.
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Time offset from start of forecast.
     * @return Time offset.
     */
    public long getTimeOffset()
    {
        return timeOffset;
    }

    /**
     * Severity of warning level. This is a valid number if associated threshold with getThresholdId() != null
     * @return Severity of warning level.
     */
    public int getWarningLevelSeverity()
    {
        return warningLevelSeverity;
    }

    /**
     * Associated value defining this crossing.
     * @return LevelThreshold.
     */
    public LevelThreshold getThreshold()
    {
        return threshold;
    }

    /**
     * Id of crossed threshold associated with this crossing.
     * @return Id crossed threshold.
     */
    public String getThresholdId()
    {
        // This never throws a NullPointerException, because the constructor rejects a null
        // threshold.
        return threshold.getId();
    }

    /**
     * Value of the crossing of the threshold. This value is the deviation of the crossed threshold.
     * @return Value of the crossing relative to the associated threshold.
     */
    public float getValue()
    {
        return value;
    }

    /**
     * The value of the threshold that was crossed from which the getValue() is only the deviation.
     * @return LevelThresholdValue that was the input to define this crossing.
     */
    public LevelThresholdValue getLevelThresholdValue()
    {
        return levelThresholdValue;
    }

}
