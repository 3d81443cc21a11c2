/*
 * Filters time series infos against a time series set and a list of value types, for the threshold
 * events viewer. Each info must have one of the given value types, compared by reference, and must
 * match the set's module instances, locations over any time, parameters and qualifiers.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

final class ThresholdEventsUtils {
    private ThresholdEventsUtils() {
    }

    static TimeSeriesInfos filterTimeSeriesInfos(TimeSeriesInfos timeSeriesInfos, TimeSeriesSets timeSeriesSets, TimeSeriesValueType... valueTypes) {
        // The buffer is sized to the input so no match can overflow it, then trimmed to the match
        // count.
        TimeSeriesInfo[] filtered = new TimeSeriesInfo[timeSeriesInfos.size()];
        int count = 0;
        for (int i = 0, size = timeSeriesInfos.size(); i < size; i++) {
            TimeSeriesInfo info = timeSeriesInfos.get(i);
            if (ObjectArrayUtils.containsReference(valueTypes, info.getValueType()) && matchesInfo(timeSeriesSets, info)) {
                filtered[count++] = info;
            }
        }
        // With no matches, including an empty valueTypes list, the shared NONE instance is
        // returned instead of a new empty wrapper.
        if (count == 0) {
            return TimeSeriesInfos.NONE;
        }
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(filtered, count));
    }

    private static boolean matchesInfo(TimeSeriesSets timeSeriesSets, TimeSeriesInfo info) {
        if (!timeSeriesSets.getModuleInstanceDescriptors().contains(info.getModuleInstanceDescriptor())) {
            return false;
        }
        if (!timeSeriesSets.getLocations(Period.ANY_TIME).contains(info.getLocation())) {
            return false;
        }
        if (!timeSeriesSets.getParameters().contains(info.getParameter())) {
            return false;
        }
        // The qualifier test passes when the info shares at least one qualifier with the set; the
        // earlier tests each require full containment.
        return info.getQualifierSet().containsAny(timeSeriesSets.getQualifiers());
    }
}
