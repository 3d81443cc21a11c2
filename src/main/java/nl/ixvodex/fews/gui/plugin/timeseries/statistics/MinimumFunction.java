/*
 * Finds the smallest reliable or doubtful value of a series and returns it together with its time
 * as a two-element list.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class MinimumFunction extends DescriptiveStatisticalFunction {

    protected MinimumFunction(String groupName) {
        super(groupName, FunctionType.MIN, 0.0, false);
    }

    @Override
    public List calculate(final TimeSeriesArray source) {
        int index = TimeSeriesUtils.indexOfMinReliableOrDoubtful(source, 0, source.size());
        // An index of -1, meaning no value qualifies, yields NaN and a date at Long.MIN_VALUE
        // milliseconds instead of a real point.
        double value = index == -1 ? Double.NaN : source.getMinFloatValue(index);
        Date valueDate = new Date(index == -1 ? Long.MIN_VALUE : source.getTime(index));

        return Arrays.asList(new Serializable[]{value, valueDate});
    }
}
