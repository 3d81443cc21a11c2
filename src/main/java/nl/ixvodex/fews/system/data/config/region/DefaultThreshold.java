/*
 * Pairs a threshold short name with a warning level, which is always the level at index 0 of the
 * given ThresholdWarningLevels; both arguments are required.
 */
package nl.ixvodex.fews.system.data.config.region;

public class DefaultThreshold {
    private final String shortName;
    private final ThresholdWarningLevel warningLevel;

    public DefaultThreshold(String shortName, ThresholdWarningLevels thresholdWarningLevels) {
        if (shortName == null) throw new IllegalArgumentException("DefaultThreshold: shortName is null.");
        if (thresholdWarningLevels == null) throw new IllegalArgumentException("DefaultThreshold: thresholdWarningLevels is null.");

        this.shortName = shortName;
        // Only this first level is kept; the ThresholdWarningLevels object itself is not stored.
        this.warningLevel = thresholdWarningLevels.getThresholdWarningLevel(0);
    }

    public String getShortName() {
        return shortName;
    }

    public ThresholdWarningLevel getWarningLevel() {
        return warningLevel;
    }
}
