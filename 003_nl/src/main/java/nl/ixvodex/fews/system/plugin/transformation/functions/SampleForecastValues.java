/*
 * Copies part of each forecast input series into the output series for the same location. The part
 * is a period taken relative to that input's forecast time. Inputs are checked and indexed by
 * location first, and then each output is filled from its matching input. Any failure, including
 * the checks, ends in a WorkflowPluginException.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SampleForecastValues {

    private static final Logger log = LogManager.getLogger();

    public static void compute(final String transformatorId,
                               final String transformatorName,
                               final TimeSeriesArrays input,
                               final TimeSeriesArrays output,
                               final RelativePeriod samplePeriod) throws WorkflowPluginException {


        // Only a sample period with both a start and an end is accepted. Otherwise the method
        // throws before it reads any series.
        if(samplePeriod.hasStart() && samplePeriod.hasEnd()) {
            try {

                // The lookup map is keyed by header location only, so parameter and other header
                // fields play no part in matching.
                final Map<Location, TimeSeriesArray> inputSeriesId2TimeSeriesArray = new HashMap<Location, TimeSeriesArray>(input.size());
                for (int i = 0; i < input.size(); i++) {
                    final TimeSeriesArray tsa = input.get(i);
                    final FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader) tsa.getHeader();
                    final TimeSeriesType seriesType = tsHeader.getTimeSeriesType();
                    // check if series are compatible with algorithm
                    final Location location = tsHeader.getLocation();
                    // Map.put replaces the entry, so with duplicate locations the later input
                    // array is the one used and the earlier one is dropped.
                    TimeSeriesArray older = inputSeriesId2TimeSeriesArray.put(
                            location,
                            tsa);
                    if(older!=null){
                        log.warn("Rule based Transformator "
                                + transformatorId
                                + " contains multiple input arrays with the same location: "
                                + location
                                + " Will ignore duplicate!");
                    }
                    // The checks run after the array is stored, but a failing array still stops
                    // the whole method through the exception.
                    if (!tsa.isScalar()) {
                        throw new WorkflowPluginException(
                                "RulebaseTransformator "
                                        + transformatorName
                                        + " only supports timeseries of type: Scalar");
                    }
                    if (!seriesType.isForecast()) {
                        throw new WorkflowPluginException(
                                "RulebaseTransformator "
                                        + transformatorName
                                        + " requires that timeseries are of type 'external forecast' or 'simulated forecast'. "
                                        + "This is not the case for series: "
                                        + tsHeader);
                    }
                }

                // Every output array must be scalar. An output with no usable input is skipped
                // with a warning and left unchanged.
                for (int i = 0; i < output.size(); i++) {
                    final TimeSeriesArray outputTsa = output.get(i);
                    if (!outputTsa.isScalar()) {
                        throw new WorkflowPluginException(
                                "RulebaseTransformator "
                                        + transformatorName
                                        + " only supports timeseries of type: Scalar");
                    }
                    final FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader) outputTsa.getHeader();
                    final Location location = tsHeader.getLocation();
                    final TimeSeriesArray inputTsa = inputSeriesId2TimeSeriesArray
                            .get(location);
                    if (inputTsa == null) {
                        log.warn("RulebaseTransformator "
                                + transformatorId
                                + " does not contain matching input array for location: "
                                + location + ". Skipping - null");
                        continue;
                    }
                    if (inputTsa.isCompletelyMissing()) {
                        log.warn("RulebaseTransformator "
                                + transformatorId
                                + " input array only contains missing values for location: "
                                + location + ". Skipping - " + inputTsa);
                        continue;
                    }
                    final FewsTimeSeriesHeader inputTsaHeader = (FewsTimeSeriesHeader) inputTsa.getHeader();
                    final long externalForecastTime;
                    // The sample period is anchored at the external forecast time when the series
                    // type has one, and otherwise at the time0 of the task run that produced the
                    // input.
                    if (inputTsaHeader.getTimeSeriesType().hasExternalForecastTime()) {
                        externalForecastTime = inputTsaHeader.getExternalForecastTime();
                    } else {
                        externalForecastTime = inputTsaHeader.getModuleRunDescriptor().getTaskRunDescriptor().getTime0();
                    }
                    // The subArray result is checked for null, and in that case nothing is written
                    // to this output.
                    final TimeSeriesArray subArray = inputTsa.subArray(samplePeriod.getPeriod(externalForecastTime));
                    if (subArray != null) {
                        final int size = subArray.size();
                        for (int j = 0; j < size; j++) {

                            final float value = subArray.getValue(j);
                            // Values keep their own times, so the output gets the sampled forecast
                            // times and is not shifted.
                            outputTsa.putValue(subArray.getTime(j), value);
                        }
                    }
                }
            }catch (Exception e){
                // Every exception is wrapped with its own message, including
                // WorkflowPluginExceptions raised by the checks above.
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }else{
            throw new WorkflowPluginException("RulebaseTransformator "
                    + transformatorName
                    + " SAmple Window Relative Period not Valid ");
        }
    }
}
