/*
 * Converts one time series into a normalized flow series by dividing each value by an area number
 * looked up for the series' location at that time step, and labels the result with a configured
 * output parameter. The output parameter and area function come in through setters and must both
 * be set before calculate produces values. An optional allowed-input list, used by calculate and
 * validateInputTimeSeries, restricts which input parameters are processed; an empty list accepts
 * every parameter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredAllowedInputParametersConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredAreaFunctionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredParameterConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class NormalizedFlowFunction extends TimeSeriesStatisticalFunction
                                    implements SingleTimeSeriesBasedStatisticalFunction,
                                               ConfiguredAreaFunctionConsumer,
                                               ConfiguredParameterConsumer,
                                               ConfiguredAllowedInputParametersConsumer,
                                               InputValidationProvider {
    private static final Logger log = Logger.getLogger(NormalizedFlowFunction.class);

    private Parameter parameter = null;
    private NumberAttributeFunction areaFunction = null;
    /**
     * An empty list is treated as "no restriction" by both calculate and validateInputTimeSeries.
     */
    private Parameters allowedInputParameters = Parameters.NONE;

    public void init(TimeSeriesArrays timeSeriesArrays) {
        //nothing to do
    }

    public NormalizedFlowFunction(FunctionType normalizedFlowFunctionType) {
        super(normalizedFlowFunctionType, 0L, false);
    }

    public TimeSeriesArray calculate(TimeSeriesArray source) {
        if (parameter == null || areaFunction == null) {
            log.error("Config.Error: parameterId or areaFunction not defined for Normalized Flow statistical function");
            // Missing configuration yields an empty series with the source header, while a
            // disallowed input parameter returns null instead.
            return new TimeSeriesArray(source.getHeader());
        }

        if (allowedInputParameters.size() != 0 &&
            !allowedInputParameters.contains(((FewsTimeSeriesHeader) source.getHeader()).getParameter())) {
            return null;
        }

        // The copied header carries the output parameter, and its location is the one passed to
        // the area lookup below.
        FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) source.getHeader()).createCopyNewParameter(parameter);
        TimeSeriesArray result = new TimeSeriesArray(header);

        for (int i = 0; i < source.size(); i++) {
            // The area is fetched per time step, so it can vary over time; an area of zero makes
            // the double division give infinity or NaN, which is then stored as a float.
            double areaFunctionNumber = areaFunction.getNumber(header.getLocation(), source.getTime(i));
            // For example, a flow of 12.0 with an area of 4.0 stores 3.0 at the same time.
            result.putOriginal(source.getTime(i), (float) (source.getValue(i) / areaFunctionNumber));
        }

        return result;
    }

    public void setAreaFunction(NumberAttributeFunction areaFunction) {
        this.areaFunction = areaFunction;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Passes when at least one series has an allowed parameter, so a mixed set is accepted even
     * though calculate returns null for each disallowed series.
     */
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeriesArrays) {
        if (allowedInputParameters.size() == 0) {
            return true;
        }

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            if (allowedInputParameters.contains(((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getParameter())) {
                return true;
            }
        }

        return false;
    }

    public void setAllowedInputParameters(Parameters allowedInputParameters) {
        this.allowedInputParameters = allowedInputParameters;
    }
}
