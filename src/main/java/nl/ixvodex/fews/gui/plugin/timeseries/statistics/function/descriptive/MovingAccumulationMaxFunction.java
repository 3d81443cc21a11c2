/*
 * Gives the largest accumulated total over blocks of the configured span in one series. It sums
 * the source into a relative equidistant step of that span anchored at 0 and takes the maximum of
 * those sums.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class MovingAccumulationMaxFunction extends DescriptiveStatisticalFunction {

    protected MovingAccumulationMaxFunction(final String name, final long timespan, final boolean ignoreMissings) {
        super(name, FunctionType.MOVINGACCUMULATIONMAX, 0.0d, timespan, ignoreMissings);
    }

    @Override
    public Object calculate(TimeSeriesArray sourceSeries) {
        if (sourceSeries.isEmpty()) return null;
        // A series shorter than one span cannot fill a block and yields null, e.g. a 2-hour series
        // with a 3-hour span.
        if (sourceSeries.getPeriod().getDuration() < getTimeSpan()) {
            return null;
        }

        TimeSeriesArray movingSums = TimeSeriesAggregationUtils.createAggregated(sourceSeries,
                RelativeEquidistantTimeStep.getInstance(getTimeSpan(), 0),
                TimeSeriesAggregationUtils.AggregationType.ACCUMULATION,
                getIgnoreMissings(), true, TimeSeriesHeader.NONE);

        // The same ignore-missings flag governs both the sums and this maximum.
        return movingSums.getMaxFloatValue(0, movingSums.size(), getIgnoreMissings());

    }

}
