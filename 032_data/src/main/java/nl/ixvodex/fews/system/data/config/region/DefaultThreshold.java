/*
 * Immutable holder for a default threshold's short name, whose warning level is always
 * ThresholdWarningLevel.NONE; the constructor rejects a null name or a null set of warning levels.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Arguments;

public final class DefaultThreshold {
    static final String DEFAULT_SHORT_NAME_FOR_DEFAULT_THRESHOLD = "All Clear";

    private final String shortName;
    private final ThresholdWarningLevel warningLevel;

    public DefaultThreshold(final String shortName, final ThresholdWarningLevels warningLevels) {
        Arguments.require.notNull(shortName)
               .notNull(warningLevels);
        this.shortName = shortName;
        // The level is fixed to NONE whatever levels are passed; warningLevels is only
        // null-checked.
        this.warningLevel = ThresholdWarningLevel.NONE;
    }

    public String getShortName() {
        return this.shortName;
    }

    public ThresholdWarningLevel getWarningLevel() {
        return this.warningLevel;
    }
}
