/*
 * Shared helpers that turn output headers into empty TimeSeriesArray objects for a given period.
 * createEmptyOutputArrays fits the period to each header's time step and delegates to
 * createEmptyTimeSeriesArray, the common construction path for the creators in this package.
 * ensurePeriod computes the boolean that the other two accept.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public final class TimeSeriesOutputCreatorUtil
{
    private TimeSeriesOutputCreatorUtil()
    {
    }

    public static TimeSeriesArray[] createEmptyOutputArrays(FewsTimeSeriesHeader[] headers, Period period, boolean skipLastTime, boolean ensurePeriod, TimeStep cardinalTimeStepForAligningRunPeriod)
    {
        TimeSeriesArray[] outputArrays = new TimeSeriesArray[headers.length];
        for (int i = 0; i < headers.length; i++)
        {
            // Each header gets its own valid period from its own time step; the last time is
            // skipped only when skipLastTime is set and no cardinal time step for alignment was
            // given.
            Period validPeriod = TransformationModuleUtils.createValidPeriod(headers[i].getTimeStep(), period, skipLastTime && (cardinalTimeStepForAligningRunPeriod == null));
            outputArrays[i] = createEmptyTimeSeriesArray(ensurePeriod, headers[i], validPeriod);
        }
        return outputArrays;
    }

    public static TimeSeriesArray createEmptyTimeSeriesArray(boolean ensurePeriod, FewsTimeSeriesHeader header, Period period)
    {
        // The array is built on a header copy carrying the new view period, and its type, time
        // step and value resolution are all read from that copy.
        FewsTimeSeriesHeader newHeader = header.createCopyNewViewPeriod(period);
        TimeSeriesArray.Type arrayType = newHeader.getTimeSeriesSet().getArrayType();
        TimeSeriesArray timeSeriesOutputArray = new TimeSeriesArray(arrayType, newHeader, newHeader.getTimeStep());
        timeSeriesOutputArray.setDefaultValueResolution(newHeader.getParameter().getValueResolution());
        // Coverage arrays also need a geometry, which is taken from the original header.
        if (arrayType == TimeSeriesArray.Type.COVERAGE)
        {
            timeSeriesOutputArray.setRequiredGeometry(header.getGeometry());
        }
        // The period is ensured only when the step is regular and the caller asked for it;
        // otherwise the array is returned without ensurePeriod being called.
        if (timeSeriesOutputArray.getTimeStep().isRegular())
        {
            if (ensurePeriod)
            {
                timeSeriesOutputArray.ensurePeriod(period);
            }
        }
        return timeSeriesOutputArray;
    }

    public static boolean ensurePeriod(Function function, TimeStep step)
    {
        // Precedence groups this as step.isRegular() || (instanceof && type check): true for any
        // regular step, and for an irregular step only when the function's output type is
        // SINGLE_DATA_POINT_AT_TO.
        return step.isRegular() || function instanceof OutputType && ((OutputType)function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TO;
    }
}
