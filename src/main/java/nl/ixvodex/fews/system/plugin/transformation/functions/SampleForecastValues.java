/*
 * Copies, for each scalar output series, the values of the forecast input at the same location
 * that lie inside a sample window placed relative to that input's forecast time. compute first
 * indexes every input by location while requiring each to be scalar and a forecast, then walks the
 * outputs, finds the forecast time and copies the window's values. Any exception raised inside the
 * try, validation failures included, leaves as a WorkflowPluginException carrying the original
 * message.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class SampleForecastValues {
	private static final Logger log = Logger.getLogger(SampleForecastValues.class);

	/**
	 * Both ends of the window must be set; this check runs before the try, so it is thrown
	 * unwrapped.
	 */
	public static void compute(String transformationRuleId, String functionType, TimeSeriesArrays inputSeries, TimeSeriesArrays outputSeries, RelativePeriod sampleWindowRP) throws WorkflowPluginException {
		if (!sampleWindowRP.hasStart() || !sampleWindowRP.hasEnd()) {
			throw new WorkflowPluginException("RulebaseTransformator "+ functionType + " SAmple Window Relative Period not Valid ");
		}
		try{
			// 1. Create index of available (input) time series, using location as key
			final HashMap<Location, TimeSeriesArray> inputMap = new HashMap<Location, TimeSeriesArray>(inputSeries.size());  
			for(int i = 0; i < inputSeries.size(); i++){
				final TimeSeriesArray inArray = inputSeries.get(i);
				final FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) inArray.getHeader();
				TimeSeriesType 	timeSeriesType = inHeader.getTimeSeriesGroup().getTimeSeriesType();
				Location location = inHeader.getLocation();
				// HashMap.put replaces the earlier entry, so for a repeated location the later
				// input array is the one later matched.
				if(inputMap.put(location, inArray) != null){
					log.warn("Rule based Transformator " + transformationRuleId +  " contains multiple input arrays with the same location: " + location + " Will ignore duplicate!");
				}
				// One non-scalar or non-forecast input aborts the whole run, even if no output
				// uses its location.
				if(!inArray.isScalar()){
					throw new WorkflowPluginException("RulebaseTransformator "+ functionType + " only supports timeseries of type: Scalar");
				}
				if(!timeSeriesType.isForecast()){
					throw new WorkflowPluginException("RulebaseTransformator "+ functionType + " requires that timeseries are of type 'external forecast' or 'simulated forecast'. This is not the case for series: " + inHeader);
				}
			}
			// 2. Loop over (output) time series, find matching input series
			for(int iSeries = 0; iSeries < outputSeries.size(); iSeries++){
				final TimeSeriesArray outArray = outputSeries.get(iSeries);
				if(!outArray.isScalar()){
					throw new WorkflowPluginException("RulebaseTransformator "+ functionType + " only supports timeseries of type: Scalar");
				}
				final FewsTimeSeriesHeader outHeader = (FewsTimeSeriesHeader) outArray.getHeader();
				final Location location = outHeader.getLocation();
				final TimeSeriesArray inputArray = inputMap.get(location);
				// An output with no input at its location is left unchanged.
				if(inputArray == null){
					log.warn("RulebaseTransformator "+ transformationRuleId + " does not contain matching input array for location: " + location + ". Skipping - " + inputArray );
					continue;
				}

				// All-missing inputs are skipped, so their outputs receive nothing.
				if (inputArray.isCompletelyMissing() ) {
					log.warn("RulebaseTransformator "+ transformationRuleId + " input array only contains missing values for location: " + location + ". Skipping - " + inputArray );
					continue;
				}
				final FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) inputArray.getHeader();
				TimeSeriesType 	timeSeriesType = inHeader.getTimeSeriesGroup().getTimeSeriesType();
				long forcastTime;
				// External forecasts carry their own forecast time; other forecast types take
				// time0 of the task run that produced them.
				if ( timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ) {
					forcastTime = inHeader.getExternalForecastTime();
				}
				else {
					forcastTime = inHeader.getModuleInstanceRunDescriptor().getTaskRunDescriptor().getTime0();
				}
				// The relative window is anchored at this series' own forecast time, so locations
				// with different forecast times sample different absolute periods.
				Period selectPeriod = sampleWindowRP.getPeriod( forcastTime );
				TimeSeriesArray subArray = inputArray.subArray(selectPeriod);
				// A null subarray is treated as nothing to copy.
				if(subArray != null) {
					for(int j = 0, n = subArray.size(); j < n; j++){
						float value = subArray.getValue(j);
						// Values keep their input times, so the output receives the window's
						// values unchanged, missing values included.
						outArray.putValue( subArray.getTime(j),value);
					}
				}

			}
		}
		catch(Exception e){
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}
}
