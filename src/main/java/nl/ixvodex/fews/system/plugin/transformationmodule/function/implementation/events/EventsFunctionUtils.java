/*
 * Fills in event settings from configuration, falling back to the caller's default when the gap
 * time span is missing or the threshold is NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ConfigFile;

public class EventsFunctionUtils {

    protected static long getMaxGapDuration(TimeSpanComplexType maxGapAfterEvent, long defaultValue) throws Exception {
        // A null span returns defaultValue unchanged, so the event functions get 86400000 ms (24
        // h) or 0 ms when no gap is configured.
        return maxGapAfterEvent == null ? defaultValue : CastorUtils.createTimeSpanFromCastor(maxGapAfterEvent, ConfigFile.NONE);
    }

    protected static float getThreshold(float threshold, float defaultValue) {
        return Float.isNaN(threshold) ? defaultValue : threshold;
    }

}
