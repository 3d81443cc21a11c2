/*
 * Computes, for every grid cell and time step, a thickness-weighted vertical average of a set of
 * stacked grid layers between a start and an end level, and writes it as an output grid.
 * setFunctionComplexType must run first: it reads the start and end depths, the two flags and the
 * layer borders from configuration. calculate then checks the inputs, sorts the layers by height,
 * reads the water-level grid for each time step and calls calculateAverage per cell.
 * calculateAverage walks the layers from the top down, adding value times thickness and thickness
 * into a two-element sum/weight array. The VerticalAverageUtils helpers decide where a layer lies
 * relative to the range.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsVerticalAverageGridZLayerComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMapProvider;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatisticsVerticalAverageGridZLayerFunction implements Calculation,
                                                                    InputOutputMapProvider<FunctionBaseComplexType>,
                                                                    FunctionComplexTypeConsumer<StatisticsVerticalAverageGridZLayerComplexType>,
                                                                    MatchingInputHeadersProvider,
                                                                    InputDataLoadingType {
	/**
	 * One grid time series per vertical layer. After the sort in calculate, element i belongs to
	 * the border pair upperLayerBorders[i]/lowerLayerBorders[i].
	 */
	@Input
	TimeSeriesArray<?>[] input = null;
	/**
	 * Optional water-level grid per time step. When it is null, getWaterLevel fills all levels
	 * with 0, so the depths are used as absolute levels.
	 */
	@Input
	TimeSeriesArray<?> waterLevelReference = null;
	@Output
	TimeSeriesArray<?> output = null;
	/**
	 * Added to the cell's water level to get the start (upper) level of the range, unless
	 * startAndEndDepthIndependentOfWaterLevel is set; endDepth works the same way for the lower
	 * level.
	 */
	private float startDepth = 0;
	private float endDepth = 0;
	private final static Logger log = LogManager.getLogger();
	/**
	 * Upper border per layer. Entry 0 is overwritten with the current cell's water level before
	 * each average, so it holds per-cell state during calculate.
	 */
	private double[] upperLayerBorders = null;
	private double[] lowerLayerBorders = null;
	/**
	 * Geometry of the topmost layer after sorting; its size fixes the cell count and its bottom z
	 * gives the water bed level per cell.
	 */
	private Geometry geometry = null;
	private boolean ignoreWaterBedLevel = false;
	private boolean startAndEndDepthIndependentOfWaterLevel = false;

	@Override
	public void calculate() throws Exception {
		checkInput();
		// order the layers from top to bottom by their z level
		Arrays.sort(input, Comparator.comparingDouble(o -> ((TimeSeriesArray) o).getHeader().getGeometry().getZ(0)).reversed());
		TimeSeriesArray<?> firstLayer = input[0];
		geometry = firstLayer.getRequiredGeometry();
		// Only cell 0's bottom z is tested. If it is NaN, the flag is switched on for this
		// instance and stays on for all later cells and time steps.
		if(noWaterBedLevelDataAvailable() && !ignoreWaterBedLevel){
			this.ignoreWaterBedLevel = true;
			log.warn("There is no water bed level information available for StatisticsVerticalAverageGridZLayerFunction. The transformation will ignore water bed level values.");
		}

		// Local copies of the fields used in the inner loops; result and waterLevels are reused
		// for every time step.
		final Geometry geometry = this.geometry;
		final float startDepth = this.startDepth;
		final float endDepth = this.endDepth;
		final float[] result = new float[geometry.size()];
		final float[] waterLevels = new float[geometry.size()];
		final TimeSeriesArray<?> output = this.output;

		int timeStepCount = firstLayer.size();
		for (int timeStepIndex = 0; timeStepIndex < timeStepCount; timeStepIndex++) {
			// True only when a water-level series is configured but has no grid at this step; the
			// whole time step is then handed to handleMissingTimeStep and skipped.
			boolean missingWaterLevelForThisTimeStep = getWaterLevel(waterLevels, timeStepIndex);
			long time = firstLayer.getTime(timeStepIndex);
			if (missingWaterLevelForThisTimeStep) {
				VerticalAverageUtils.handleMissingTimeStep(log, result, output, time, geometry);
				continue;
			}
			// Created anew per time step and keyed by layer index, so layer grids read for one
			// time are never reused for another.
			Map<Integer, float[]> gridCache = new HashMap<>();
			// Reused for all cells; calculateAverage overwrites both entries before each return.
			float[] weightAndSum = new float[2];
			for (int cell = 0; cell < geometry.size(); cell++) {
				float waterLevel = waterLevels[cell];
				if (Float.isNaN(waterLevel)) {
					result[cell] = Float.NaN;
				} else {
					// The top layer's upper border follows this cell's water surface, so the top
					// layer's thickness changes per cell.
					adjustLayerBorderToWaterLevel(waterLevel);
					calculateAverage(
							gridCache,
							startAndEndDepthIndependentOfWaterLevel ? startDepth : waterLevel + startDepth,
							startAndEndDepthIndependentOfWaterLevel ? endDepth : waterLevel + endDepth,
							cell,
							timeStepIndex,
							weightAndSum
					);
					float weight = weightAndSum[0];
					float sum = weightAndSum[1];
					// A weight of 0 means no layer contributed, or a missing value lay between
					// valid layers; the cell becomes NaN rather than 0/0.
					if (weight == 0) {
						result[cell] = Float.NaN;
					} else {
						result[cell] = sum / weight;
					}
				}
			}
			output.putOriginal(time, result, geometry);
		}

	}

	/**
	 * Changes only the topmost layer; the other borders keep their configured values.
	 */
	private void adjustLayerBorderToWaterLevel(float waterLevel) {
		upperLayerBorders[0] = waterLevel;
	}

	private void checkInput() throws Exception {
		if(input == null){
			throw new Exception("Incorrect initialization of StatisticsVerticalAverageGridZLayerFunction");
		}
		// Every input layer must be a grid (coverage) series; one non-grid element rejects the
		// whole input.
		if (Arrays.stream(input).anyMatch(timeSeriesArray -> timeSeriesArray.getType() != TimeSeriesArray.Type.COVERAGE)) {
			throw new Exception(
					"Config.Error: the input for StatisticsVerticalAverageGridZLayerFunction has to be an array of grids. Please check your configuration.");
		}
		if (waterLevelReference != null && waterLevelReference.getType() != TimeSeriesArray.Type.COVERAGE) {
			throw new Exception(
					"Config.Error: the  waterLevelReference input for StatisticsVerticalAverageGridZLayerFunction has to be either a scalar time series, or not configured. Please check your configuration."
			);
		}
		// Only the cell counts are compared, not the coordinates.
		if (waterLevelReference != null && waterLevelReference.getRequiredGeometry().size() != input[0].getRequiredGeometry().size()) {
			throw new Exception(
					"Config.Error: the geometry (grid) fused in the input and waterLevelReference for StatisticsVerticalAverageGridZLayerFunction has to be the same"
			);
		}
		if (output.getType() != TimeSeriesArray.Type.COVERAGE) {
			throw new Exception(
					"Config.Error: the  output for StatisticsVerticalAverageGridZLayerFunction has to be a scalar time series. Please check your configuration."
			);
		}
		// Layer count must equal border count minus one, since setFunctionComplexType builds one
		// border pair per adjacent two borders.
		if (input.length != upperLayerBorders.length) {
			throw new Exception("Config.Error: the number of layer borders and input grid layers does not match.");
		}
	}

	private boolean noWaterBedLevelDataAvailable() {
		return Double.isNaN(geometry.getBottomZ(0));
	}

	/**
	 * Returns whether the water level for this time step is missing, and fills waterLevels
	 * otherwise.
	 */
	private boolean getWaterLevel(float[] waterLevels, int timeStep) throws IOException {
		if (waterLevelReference == null) {
			Arrays.fill(waterLevels, 0.0f);
			return false;
		}
		Coverage coverage = waterLevelReference.getCoverage(timeStep);
		if (coverage == null) {
			return true;
		}
		coverage.read(waterLevels);
		return false;
	}

	/**
	 * Fills result[0] with the summed thickness and result[1] with the summed value times
	 * thickness for one cell. Every exit writes both entries.
	 */
	private void calculateAverage(
			Map<Integer, float[]> gridCache,
			float startLevel,
			float endLevel,
			int gridCellIndex,
			int timeStep,
			float[] result
	) throws Exception {
		float sum = 0;
		float weight = 0;
		boolean isNan = false;
		for (int layerIndex = 0; layerIndex < upperLayerBorders.length; layerIndex++) {
			// The per-layer cell-count check runs only on the first time step; later steps assume
			// it passed.
			if(timeStep == 0 && input[layerIndex].getRequiredGeometry().size()!= this.geometry.size()){
				throw new Exception("Config.Error: the  geometry of the input for StatisticsVerticalAverageGridZLayerFunction has to be the same for each layer");
			}
			if(VerticalAverageUtils.layerIsAboveAverageArea(layerIndex, startLevel, lowerLayerBorders)){
				continue;
			}

			// The first layer that fails this test ends the loop with whatever was summed so far.
			if (VerticalAverageUtils.layerDoesNotExist(layerIndex, upperLayerBorders)) {
				result[0] = weight;
				result[1] = sum;
				return;
			}

			if(VerticalAverageUtils.layerIsUnderAverageArea(layerIndex, endLevel, upperLayerBorders)){
				result[0] = weight;
				result[1] = sum;
				return;
			}


			VerticalAverageUtils.readGridData(geometry, timeStep, gridCache, layerIndex, input);
			float waterBedLevel = ignoreWaterBedLevel ? Float.NaN : (float) geometry.getBottomZ(gridCellIndex);
			if(!ignoreWaterBedLevel && Float.isNaN(waterBedLevel)){
				log.warn("Water bed level information is missing. This could cause the transformation output to be inaccurate.");
			}
			// A bed above the start level leaves no water in the range, so the sums gathered so
			// far, usually zero, are returned.
			if (waterBedLevelHigherThenStartOfAverageArea(startLevel, waterBedLevel)) {
				log.debug("Water bed level for grid cell index %s is higher than the required start of average calculation.");
				result[0] = weight;
				result[1] = sum;
				return;
			}
			// A bed above the end level cuts the range at the bed, and the shorter endLevel is
			// used for this and all deeper layers.
			if(waterBedLevelHigherThenEndOfAverageArea(endLevel, waterBedLevel)){
				endLevel = waterBedLevel;
			}

			float valLayer = gridCache.get(layerIndex)[gridCellIndex];
			// A NaN layer is skipped, but the flag is kept so a later valid value below it can be
			// treated as a gap in the water.
			if (Float.isNaN(valLayer)) {
				isNan = true;
				continue;
			}
			if (VerticalAverageUtils.isMissingValueInMiddleOfWater(isNan, valLayer)) {
				// Weight 0 makes calculate report NaN for this cell.
				result[0] = 0;
				// sum not used if weight is 0
				result[1] = sum;
				return;
			}

			//complete layer is within zlevels
			if(VerticalAverageUtils.wholeLayerIsInAverageArea(startLevel, endLevel, layerIndex, upperLayerBorders, lowerLayerBorders)){
				sum += valLayer * (upperLayerBorders[layerIndex] - lowerLayerBorders[layerIndex]);
				weight += (upperLayerBorders[layerIndex] - lowerLayerBorders[layerIndex]);
			} else if(VerticalAverageUtils.onlyBottomPartOfLayerIsInAverageArea(startLevel, endLevel, layerIndex, upperLayerBorders, lowerLayerBorders)){
				// When the range starts inside this layer, only the part from startLevel down to
				// the lower border counts.
				if (layerIndex + 1 == upperLayerBorders.length) {
					// The deepest layer has no layer below it, so its own value is used for the part in the range.
					sum += valLayer * (startLevel - lowerLayerBorders[layerIndex]);
					weight += startLevel - lowerLayerBorders[layerIndex];
					continue;
				}
				VerticalAverageUtils.readGridData(geometry, timeStep, gridCache, layerIndex + 1, input);
				float valLayerBellow = gridCache.get(layerIndex + 1)[gridCellIndex];
				double heightLayerBellow = upperLayerBorders[layerIndex + 1] - lowerLayerBorders[layerIndex + 1];
				double heightWholeLayer = upperLayerBorders[layerIndex] - lowerLayerBorders[layerIndex];
				double heightInLayer = startLevel - lowerLayerBorders[layerIndex];
				// The value is interpolated toward the layer below over the distance between layer
				// centres. Example: this layer 0 to -2 with value 10, below 3 m thick with value
				// 20, startLevel -1: heightInLayer 1, 20 - (10 / 2.5 * 2) = 12, so the sum gains
				// 12.
				sum += (valLayerBellow - ((valLayerBellow - valLayer) / ((heightLayerBellow + heightWholeLayer) * 0.5D) * ((heightLayerBellow + heightInLayer) * 0.5D))) * heightInLayer;
				weight += heightInLayer;
			}  else if(VerticalAverageUtils.onlyTopPartOfLayerIsInAverageArea(startLevel, endLevel, layerIndex, upperLayerBorders, lowerLayerBorders)){
				// Uses the layer above's grid from the cache, so that layer must have been read
				// earlier in this loop. Example: above 2 m with value 10, this 4 m with value 16,
				// endLevel 1 m under the upper border: (6 / 3 * 1.5 + 10) * 1 = 13.
				float valLayerAbove = gridCache.get(layerIndex - 1)[gridCellIndex];
				double heightLayerAbove = upperLayerBorders[layerIndex - 1] - lowerLayerBorders[layerIndex - 1];
				double heightWholeLayer = upperLayerBorders[layerIndex] - lowerLayerBorders[layerIndex];
				double heightInLayer = upperLayerBorders[layerIndex] - endLevel;
				sum += ((valLayer - valLayerAbove) / ((heightLayerAbove + heightWholeLayer)*0.5D) * ((heightLayerAbove + heightInLayer)*0.5D) + valLayerAbove)*heightInLayer;
				weight += heightInLayer;
			} else if(VerticalAverageUtils.averageAreaIsWithinOneLayer(startLevel, endLevel, layerIndex, upperLayerBorders, lowerLayerBorders)){
				// When the whole range lies inside one layer, that layer's value is returned
				// unweighted, with weight 1.
				sum += valLayer;
				weight += 1;
				result[0] = weight;
				result[1] = sum;
				return;
			}
		}
		result[0] = weight;
		result[1] = sum;
	}

	private static boolean waterBedLevelHigherThenEndOfAverageArea(float endLevel, float waterBedLevel) {
		return !Float.isNaN(waterBedLevel) && waterBedLevel > endLevel;
	}

	private static boolean waterBedLevelHigherThenStartOfAverageArea(float startLevel, float waterBedLevel) {
		return !Float.isNaN(waterBedLevel) && waterBedLevel > startLevel;
	}

	@Override
	public void setFunctionComplexType(StatisticsVerticalAverageGridZLayerComplexType functionComplexType) throws
	                                                                                                             Exception {
		// Missing or unparsable depths fall back to the given default NaN. Both depths are read
		// before the borders.
		startDepth = CastorUtils.parseFloat(functionComplexType.getStartDepth(), Float.NaN, "name", ConfigFile.NONE);
		endDepth = CastorUtils.parseFloat(functionComplexType.getEndDepth(), Float.NaN, "name", ConfigFile.NONE);
		this.ignoreWaterBedLevel = functionComplexType.getIgnoreWaterBedLevel();
		this.startAndEndDepthIndependentOfWaterLevel = functionComplexType.getStartAndEndDepthIndependentOfWaterLevel();
		// N configured borders give N-1 layers. Example: borders 0, -2, -5 give upper {0, -2} and
		// lower {-2, -5}.
		upperLayerBorders = new double[functionComplexType.getZLayerBorderCount() - 1];
		lowerLayerBorders = new double[functionComplexType.getZLayerBorderCount() - 1];
		for (int i = 0; i < functionComplexType.getZLayerBorderCount(); i++) {
			if (i != functionComplexType.getZLayerBorderCount() - 1) {
				upperLayerBorders[i] = CastorUtils.parseDouble(functionComplexType.getZLayerBorder(i),
				                                               Double.NaN,
				                                               "name",
				                                               ConfigFile.NONE
				);
			}
			if (i != 0) {
				lowerLayerBorders[i - 1] = CastorUtils.parseDouble(functionComplexType.getZLayerBorder(i),
				                                                   Double.NaN,
				                                                   "name",
				                                                   ConfigFile.NONE
				);
				// Each lower border must be strictly below its upper border. Equal or rising
				// borders stop configuration with an error.
				if (lowerLayerBorders[i - 1] >= upperLayerBorders[i - 1]) {
					throw new Exception(
							"Config.Error: layer borders need to be configured in decreasing value.");
				}
			}
		}
	}

	@Override
	public InputOutputMap createInputOutputMap(FunctionBaseComplexType functionComplexType) {
		StatisticsVerticalAverageGridZLayerComplexType functionComplexTypeStatic = (StatisticsVerticalAverageGridZLayerComplexType) functionComplexType;
		// Maps the configured layer inputs, the optional water-level reference and the output
		// variable to this function's annotated fields.
		return VerticalAverageUtils.getInputOutputMap(functionComplexTypeStatic.getInput(),
				functionComplexTypeStatic.getWaterLevelReference(),
				functionComplexTypeStatic.getOutputVariable()
		);
	}

	@Override
	public void getMatchingInputHeaders(List<FewsTimeSeriesHeaders> inputHeaders,
			FewsTimeSeriesHeaders[] candidateInputHeaders,
			Location ignoredLocation) {
		// Every candidate header is accepted; the location argument plays no part.
		inputHeaders.addAll(Arrays.asList(candidateInputHeaders));
	}


	@Override
	public InputDataLoadingType.Type getInputDataLoadingType() {
		// Tells the module to load input data for the headers supplied by getMatchingInputHeaders.
		return Type.PROVIDED_HEADERS;
	}
}
