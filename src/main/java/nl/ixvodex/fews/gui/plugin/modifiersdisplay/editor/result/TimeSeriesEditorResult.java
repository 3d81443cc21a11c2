/*
 * Pairs a set of time series with the modifiers to apply to them: either one modifier for every
 * series or one modifier per series, matched by index.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class TimeSeriesEditorResult implements EditorResult {

    private final TimeSeriesSets timeSeriesSets;
    private final TimeSeriesModifier[] timeSeriesModifiers;

    public TimeSeriesEditorResult(TimeSeriesSets timeSeriesSets, TimeSeriesModifier[] timeSeriesModifiers) {
        this.timeSeriesSets = timeSeriesSets;
        this.timeSeriesModifiers = timeSeriesModifiers;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public TimeSeriesModifier[] getTimeSeriesModifiers() {
        return timeSeriesModifiers;
    }


    public TimeSeriesModifier getTimeSeriesModifier(int timeSeriesIndex) {
        // a single modifier applies to every time series
        if (timeSeriesModifiers.length ==  1) {
            return timeSeriesModifiers[0];
        }
        // With more than one modifier the index must lie inside the array. E.g. with three
        // modifiers, index 3 throws ArrayIndexOutOfBoundsException, as does any index on an empty
        // array.
        return timeSeriesModifiers[timeSeriesIndex];
    }
}
