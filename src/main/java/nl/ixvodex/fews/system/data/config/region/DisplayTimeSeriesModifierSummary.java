/*
 * Gives a summary text for a time series modifier of a given modifier type; NONE ignores both
 * arguments, returns an empty string and reports isNone as true, so callers can hold NONE instead
 * of null.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public interface DisplayTimeSeriesModifierSummary extends NotNone {

    String getSummary(TimeSeriesModifier modifier, ModifierType modifierType);

    DisplayTimeSeriesModifierSummary NONE = new DisplayTimeSeriesModifierSummary() {

        @Override
        public String getSummary(TimeSeriesModifier modifier, ModifierType modifierType) {
            return "";
        }

        @Override
        public String toString() {
            return "NONE";
        }

        @Override
        public boolean isNone() {
            return true;
        }
    };

}
