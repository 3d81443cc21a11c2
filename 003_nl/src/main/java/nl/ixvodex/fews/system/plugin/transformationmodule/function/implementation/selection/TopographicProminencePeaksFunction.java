/*
 * Derives a minimum peak value and a minimum topographic prominence from configured attribute
 * function strings, evaluated for the output series' location. It passes both to
 * TimeSeriesUtils.putPeaksFromSourceToDestArray, which writes the input peaks into the output. The
 * region configuration and task run descriptor are supplied through their setters before
 * calculate, and an empty input produces no output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.TopographicProminencePeaksComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Puts the peaks of the input series in the output series, using a minimum peak value and a minimum
 * topographic prominence that are evaluated from the configured attribute functions (0 when not configured).
 */
public class TopographicProminencePeaksFunction implements Calculation,
		FunctionComplexTypeConsumer<TopographicProminencePeaksComplexType>, RegionConfigConsumer,
		TaskRunDescriptorConsumer {
	private static final Logger log = LogManager.getLogger();

	@Input
	TimeSeriesArray input = null;
	@Output
	TimeSeriesArray output = null;

	private String minimumProminenceFunction = null;
	private RegionConfig regionConfig = null;
	/**
	 * Defaults to NONE until setTaskRunDescriptor is called; its time0 is the last fallback for
	 * the evaluation time.
	 */
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE; 

	private String minimumPeakValueFunction = null;

	@Override
	public void setFunctionComplexType(TopographicProminencePeaksComplexType functionComplexType) throws Exception {
		minimumProminenceFunction = functionComplexType.getMinimumProminenceFunction();
		minimumPeakValueFunction = functionComplexType.getMinimumPeakValueFunction();
	}
	
	/**
	 * An unconfigured function gives 0, as does a NaN result, so either threshold falls back to 0.
	 */
	private float getValueFromFunction(String function) {
		if (function == null) return 0f;
		String property = "default value of interpolation serial default transformation";
		NumberAttributeFunction attributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, function, null, property, new Object[0]);
		String locationId = output.getHeader().getLocationId();
		// Evaluates the function for the output location looked up in the region configuration, at
		// the time chosen by getTime.
		double result = attributeFunction.getNumber(regionConfig.getLocations().get(locationId), getTime());
		return Double.isNaN(result) ? 0f : (float)result;
	}
	
	// time at which the attribute functions are evaluated
	private long getTime() {
		// Evaluation time is the first output time, else the first input time, else time0 of the
		// task run.
		if (!output.isEmpty()) return output.getStartTime();
		return input.isEmpty() ? taskRunDescriptor.getTime0() : input.getStartTime();
	}
		
	@Override
	public void calculate() throws Exception {
		// Returning early on empty input means the thresholds are not evaluated at all.
		if (input.isEmpty()) return;

		float minimumPeakValue = getValueFromFunction(minimumPeakValueFunction);
		float minimumProminence = getValueFromFunction(minimumProminenceFunction);
		TimeSeriesUtils.putPeaksFromSourceToDestArray(input, output, minimumPeakValue, minimumProminence);
	}

	@Override
	public void setRegionConfig(RegionConfig regionConfig) {
		this.regionConfig = regionConfig;
	}
	
	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}
}
