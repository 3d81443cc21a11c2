/*
 * Fills gaps in a time series by linear interpolation in time, and can also fill missing cells of
 * coverage series pixel by pixel. calculate widens the output to the input's period, copies the
 * input values into it and fills inner gaps with filler or a flag-source variant. It then runs
 * fillCoveragePixels if configured and shrinks the output back to its original period. The allowed
 * gap length comes from an expression evaluated per location, using the region configuration and
 * custom flag sources passed in through the consumer setters. For coverages, a sliding window of
 * per-step pixel arrays centred on the current step is shared by loadBuffers,
 * interpolateCoveragePixels and fillPixel.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.io.IOException;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CustomFlagSourcesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSerialLinearFunction implements Calculation, UseUnreliableInputValueFunction, FunctionComplexTypeConsumer<FunctionBaseComplexType>,
         ExtendViewPeriodWithConstantLengthFunction, CustomFlagSourcesConsumer, RegionConfigConsumer {
    private static final Logger log = LogManager.getLogger();


	@Input
	TimeSeriesArray<TimeSeriesHeader> input = null;
	
	@Output
	TimeSeriesArray<TimeSeriesHeader> output = null;

	/**
	 * Stays null when no maximum gap length is configured and grid interpolation is off;
	 * getAbsoluteExtensionViewPeriod then requests no extension.
	 */
	private NumberAttributeFunction maxGapLengthFunction = null;
	private int maxGapLength = 0;
	private boolean interpolateGridCells = false;
	private AttributeDefs attributeDefs = new AttributeDefs();
	private LocationRelations locationRelations = LocationRelations.NONE;
	private RegionLocations locations = new RegionLocations(new EntrySet<Location>(Location.clasz),LocationRelations.NONE);
	private String outputComment = null;
	private String flagSourceId = null;
	private CustomFlagSources customFlagSources = null;
	
	@Override
	public void setFunctionComplexType(FunctionBaseComplexType config) {

		InterpolationSerialLinearComplexType castorConfig =
				(InterpolationSerialLinearComplexType)config;
		
		interpolateGridCells = castorConfig.getInterpolateMissingGridCells();
		
		String expression = castorConfig.getMaxGapLength();
		// fillCoveragePixels sizes its buffer window from the gap length, so pixel interpolation
		// needs a bound; one step is used when none is given.
		if(interpolateGridCells && expression == null) {
			log.warn("Config.Warn : InterpolationSerialLinear requires a max gap length when used with the interpolatePixels option, a default gap length of 1 will be used !");
			expression = "1";
		}
		if (expression != null) {
			// The function is built from the attributeDefs and locationRelations objects held at
			// this call, so reassigning those fields in setRegionConfig afterwards does not change
			// it.
			maxGapLengthFunction = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, expression, null, "");
		}
		if(castorConfig.getOutputComment() != null && !castorConfig.getOutputComment().isEmpty()) {
			outputComment = castorConfig.getOutputComment();
		}
		if(castorConfig.getOutputCustomFlagSourceId() != null ) {
			flagSourceId = castorConfig.getOutputCustomFlagSourceId();
		}
	}
	
	@Override
	public boolean useUnreliables() {
		return true;
	}

	private final TimeSeriesArrayFiller filler =
			(array, startIndex, length) -> {
				// Gaps longer than the maximum allowed for the series' location are left
				// untouched.
				if(TransformationModuleUtils.isGapBiggerThanMax(array, length, maxGapLengthFunction, locations)) {
					return false;
				} else {
					TimeSeriesUtils.interpolateLinear(array, startIndex, length);
					TimeSeriesUtils.setComments(outputComment, startIndex, length, array);
					return true;
				}
			};

	@Override
	public void calculate() throws Exception {

		final Period period = output.getPeriod();

		// Widening to the input period lets gaps near the edges of the output period be bounded by
		// input values outside it; remainPeriod restores the original period at the end.
		output.ensurePeriod(input.getPeriod());

		TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input,output);

		TimeSeriesArrayFiller flagFiller = filler;
		if (flagSourceId != null && customFlagSources != null) {
			byte flagSourceByte = FlagSourceUtils.toFlagSourceByte(customFlagSources, flagSourceId);
			// A zero byte marks an id not found among the custom flag sources; the output keeps
			// the copied input values but gets no interpolation.
			if(flagSourceByte == 0) {
				log.error("Config.Error: flag source id %s configured in the outputFlagSource does not exist for function transformation interpolationSerial linear",
					flagSourceId);
				output.remainPeriod(period);
				return;
			}
			// This filler variant receives the flag source byte together with the same gap limit
			// and locations.
			flagFiller = new FlagSourceTimeSeriesArrayFiller(flagSourceByte, maxGapLengthFunction, locations);
		}
		TimeSeriesUtils.fillInnerGaps(output, flagFiller);
		if(interpolateGridCells) {
			if(output.getType() != TimeSeriesArray.Type.COVERAGE) {
				log.error("Config.Error: The interpolatePixels option for InterpolationSerialLinear can only be applied to Coverage type timeseries !");
			}
			fillCoveragePixels(output);
		}


		output.remainPeriod(period);
	}


	
	/* When interpolating coverages, each pixel is interpolated linearly in time (vertically),
	 * limited by the max gap length.
	 */
	
	private int bufferIndex = 0;
	/**
	 * The window holds 1 + 2 × maxGapLength pixel arrays. Slot k holds time step bufferIndex -
	 * maxGapLength + k, or null when that step lies outside the series or has no coverage.
	 */
	private float[][] buffers = null;
	private int bufferSize = 0;
	
	
	private void fillCoveragePixels(TimeSeriesArray<TimeSeriesHeader> series) throws Exception {

		int startIndex = series.indexOfNonGapValue(0);
		if(startIndex == -1) {
			return; 
		}
		int endIndex = series.lastIndexOfNonGapValue(series.size()-1);
		// At least one step must lie between the first and last non-missing steps for an interior
		// gap to exist.
		if(endIndex <= startIndex+1) {
			return; // nothing to interpolate
		}
		
		// The gap limit is evaluated for the series' location, or with no location when the region
		// has none, and is truncated to whole steps.
		maxGapLength = (int)maxGapLengthFunction.getNumber(locations.isEmpty() ? null : locations.get(series.getHeader().getLocationId()), Long.MAX_VALUE);

		buffers = new float[1 + 2 * maxGapLength][];
		
		// Every pixel array uses the size of the first non-missing coverage's value array.
		bufferSize = (series.getCoverage(startIndex)).getValues().size();
		
		// Steps are visited in ascending order, and loadBuffers relies on it because each call
		// moves the window on by one step.
		for(int i = startIndex; i<= endIndex; i++) {
			loadBuffers(series, i, maxGapLength, buffers, bufferSize);
			interpolateCoveragePixels(series, i, maxGapLength, buffers, bufferSize);
		}

	}

	private void loadBuffers(TimeSeriesArray<TimeSeriesHeader> series, int startIndex, int maxGapLength, float[][] buffers, int bufferSize) throws IOException {
		assert(startIndex == bufferIndex+1 || bufferIndex ==0);
		float[] reuseBuffer = buffers[0];
		// Shifting by one slot keeps the arrays already read for steps that stay in the window.
		// For example, with maxGapLength 2, moving from step 10 to 11 turns slots for steps 8..12
		// into 9..12, leaving the last slot for step 13. The array dropped from slot 0 is reused
		// for the next coverage that has to be read.
		System.arraycopy(buffers, 1, buffers, 0, 2 * maxGapLength);
		buffers[2*maxGapLength] = null;
		for (int i = 0; i <= 2 * maxGapLength; i++) {
			int index = i + startIndex - maxGapLength;
			// Steps outside the series get null, which fillPixel treats as missing.
			if (index < 0 || index >= series.size()) {
				buffers[i] = null;
				continue;
			}
			Coverage coverage = series.getCoverage(index);
			// Only empty slots are read; a slot whose step has no coverage stays null.
			if (buffers[i] == null && coverage != null) {
				if (reuseBuffer == null) {
					reuseBuffer = new float[bufferSize];
				}

				buffers[i] = reuseBuffer;
				coverage.read(buffers[i]);
				reuseBuffer = null;
			}
		}
		bufferIndex = startIndex;
	}

	private void interpolateCoveragePixels(TimeSeriesArray<TimeSeriesHeader> series, int timeIndex, int maxGapLength, float[][] buffers, int bufferSize) throws Exception {

		Coverage coverage = series.getCoverage(timeIndex);
		if (coverage == null) {
			return;
		}

		// After loadBuffers, bufferIndex equals timeIndex, so this is the centre slot
		// maxGapLength. The array is the window buffer itself, so pixels filled here are seen as
		// neighbours when later steps are processed.
		float[] values = buffers[timeIndex - bufferIndex + maxGapLength];
		int changeCount = 0;

		for (int i = 0; i < bufferSize; i++) {
			if (Float.isNaN(values[i]) && fillPixel(series, timeIndex, maxGapLength, values, i)) {
				changeCount++;
			}
		}

		if (changeCount > 0) {
			// Only coverages with at least one filled pixel are written back.
			coverage.putValues(values);
			log.debug("InterpolationSerialLinear: filled %s pixels for time step %s",changeCount,timeIndex);
		}
	}


	private boolean fillPixel(TimeSeriesArray<TimeSeriesHeader> series, int timeIndex, int maxGapLength, float[] values, int pixelIndex) {
		float previousNonGapValue = Float.NaN;
		int previousIndex = timeIndex;
		// The backward search checks at most maxGapLength - 1 earlier steps; with maxGapLength 3
		// it looks at timeIndex - 1 and then timeIndex - 2 for a non-NaN value of this pixel.
		while (previousIndex - 1 > timeIndex - maxGapLength && Float.isNaN(previousNonGapValue)) {
			previousIndex--;
			float[] previousBuffer = buffers[previousIndex - bufferIndex + maxGapLength];
			previousNonGapValue = previousBuffer == null ? Float.NaN : previousBuffer[pixelIndex];
		}
		if (Float.isNaN(previousNonGapValue)) {
			return false;
		}
		float nextNonGapValue = Float.NaN;
		int nextIndex = timeIndex;
		// The forward search stops at previousIndex + maxGapLength + 1, so the two anchors are at
		// most maxGapLength + 1 steps apart, as checked again below.
		while (nextIndex < previousIndex  + maxGapLength + 1 && Float.isNaN(nextNonGapValue)) {
			nextIndex++;
			float[] nextBuffer = buffers[nextIndex - bufferIndex + maxGapLength];
			nextNonGapValue = nextBuffer == null ? Float.NaN : nextBuffer[pixelIndex];
		}
		if (Float.isNaN(nextNonGapValue) || nextIndex - previousIndex >  maxGapLength + 1) {
			return false;
		}
		long previousTime = series.getTime(previousIndex);
		long time = series.getTime(timeIndex);
		long nextTime = series.getTime(nextIndex);
		long gaplength = nextTime - previousTime;
		// Weights come from time distances: anchors 2.0 at 0 h and 8.0 at 3 h give (2 × 2.0 + 1 ×
		// 8.0) / 3 = 4.0 at 1 h, which also holds for unequal steps.
		values[pixelIndex] = (float)((double)(nextTime-time)/gaplength*previousNonGapValue +
									(double)(time-previousTime)/gaplength*nextNonGapValue);
		return true;
	}

	@Override
	public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] headers) {
		// The extension is the maximum gap length in time: maxSteps times the longest step for a
		// regular step (3 hourly steps give three hours), and one week otherwise. No function, or
		// a result of Integer.MAX_VALUE, requests no extension.
		if (maxGapLengthFunction == null) {
			return 0L;
		}
		double maxSteps = maxGapLengthFunction.getNumber(locations.get(headers[0].getLocationId()), Long.MAX_VALUE);
		if(maxSteps == Integer.MAX_VALUE) {
			return 0L;
		}
		if (headers.length > 0 && headers[0].getTimeStep().isRegular()) {
			return headers[0].getTimeStep().getMaximumStepMillis() * (long)maxSteps;
		}
		return SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis();
	}

	@Override
	public void setCustomFlagSources(CustomFlagSources customFlagSources) {
		this.customFlagSources = customFlagSources;
	}

	@Override
	public void setRegionConfig(RegionConfig regionConfig) {
		// A null region config keeps the empty defaults.
		if (regionConfig == null) {
			return;
		}
		this.attributeDefs = regionConfig.getAttributeDefs();
		this.locations = regionConfig.getLocations();
		this.locationRelations = this.locations.getRelations();
	}
}
