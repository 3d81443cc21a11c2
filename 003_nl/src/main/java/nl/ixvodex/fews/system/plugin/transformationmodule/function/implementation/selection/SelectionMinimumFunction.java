/*
 * Picks, for a scalar series or for each grid cell of a coverage series, the time steps holding
 * the n lowest values, and writes only those to the output. calculate dispatches on the input
 * type. Scalar input is limited to the run period and handed to a time series utility. Coverage
 * input is scanned in two passes: first each cell collects a sorted map from value to the time
 * indexes where that value occurs, then each map is turned into time index to value. The grid path
 * then writes one full grid per input time, with NaN wherever that time is not among the cell's
 * selected minimums.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SelectionMinimumComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Selects the n lowest values of the input time series, for scalar series as well as per grid cell.
 */
public class SelectionMinimumFunction implements Calculation, TransformationRunPeriodConsumer,
FunctionComplexTypeConsumer, Initializable {

private static final Logger log = LogManager.getLogger();
@Input
TimeSeriesArray input = null;
@Output
TimeSeriesArray output = null;
/**
 * Stays null unless setTransformationRunPeriod is called; calculateScalar then scans the whole
 * input.
 */
private Period runPeriod = null;
/**
 * Taken from the first non-null coverage and reused for the per-cell map count and for every
 * output write.
 */
private Geometry geometry = null;
/**
 * The n of "n lowest"; stays 1 unless the configuration supplies a positive count.
 */
private int numberOfLowestMinimumToOutput = 1;

@Override
public void setTransformationRunPeriod(Period transformationRunPeriod) {
this.runPeriod = transformationRunPeriod;
}

@Override
public void init() throws Exception {
// Scalar input requires an output with a non-regular time step.
if (output.getTimeStep().isRegular() && input.getType().equals(TimeSeriesArray.Type.SCALAR)) {
	throw new Exception("Output time series for SelectionMinimum transformation has invalid time step. Please change the time step of the output time series to regular time step.");
}
// Grid input may write to an irregular output, or to a regular one only if its time step equals
// the input's.
if (output.getTimeStep().isRegular() && input.getType().equals(TimeSeriesArray.Type.COVERAGE) &&
		!input.getTimeStep().equals(output.getTimeStep())) {
	throw new Exception("Output time series for SelectionMinimum grid transformation has invalid time step. Please make sure that the output is either irregular or has the same timeStep as the input.");
}
}

@Override
public void calculate()
throws Exception {
if (input.getType().equals(TimeSeriesArray.Type.SCALAR)) {
	calculateScalar();
} else if (input.getType().equals(TimeSeriesArray.Type.COVERAGE)) {
	calculateGrid();
} else {
	log.warn("Unsupported input type of SelectMinimumFunction: {}", input.getType());
}
}

private void calculateGrid()
throws Exception {

// Null comes back when every coverage was null, since the per-cell list is only created on the
// first non-null coverage.
List<TreeMap<Float, List<Integer>>> valuesAndTimeIndexesPerCell = collectMinValuesAndOccurrenceTimeIndexesPerGridCell();
if (valuesAndTimeIndexesPerCell == null || valuesAndTimeIndexesPerCell.isEmpty()) {
	log.info("SelectionMinimum transformation: no data found in input time series. " + input.getHeader());
	return;
}
// One map per cell from time index to selected value, so each time step can be looked up directly
// below.
List<HashMap<Integer, Float>> minimumValuesPerTimeCellWithHighestPriority = sortMinimumsByTimeIndexPerGridCell(valuesAndTimeIndexesPerCell);

for (int timeIndex = 0 ; timeIndex < input.size() ; timeIndex++) {
	int timeIndexForLambda = timeIndex;
	// The list has one map per geometry cell, so the array is filled exactly, and cells not
	// selected at this time get NaN.
	Float[] currentValues = minimumValuesPerTimeCellWithHighestPriority.stream().map(m -> m.getOrDefault(timeIndexForLambda, Float.NaN)).collect(Collectors.toList()).toArray(new Float[geometry.size()]);
	float[] values = FloatArrayUtils.unbox(currentValues);
	output.putValue(input.getTime(timeIndex), values, geometry);
	output.flush();
}
}

/**
 * Example with n = 2 and one cell reading 5, 3, 5, 1: {5:[0]}, then {3:[1], 5:[0]}, then {3:[1],
 * 5:[0,2]} because 5 already exists, then 1 evicts the largest key, giving {1:[3], 3:[1]}.
 */
private List<TreeMap<Float, List<Integer>>> collectMinValuesAndOccurrenceTimeIndexesPerGridCell()
throws IOException {
List<TreeMap<Float, List<Integer>>> minValuesAndOccurrenceTimesPerCell = null;

for (int timeIndex = 0; timeIndex < input.size(); timeIndex++) {
	final Coverage coverage = input.getCoverage(timeIndex);
	// Missing coverages are skipped, so geometry comes from the first one present.
	if (coverage == null) {
		continue;
	}
	if (geometry == null) {
		geometry = coverage.getGeometry();
	}
	if (minValuesAndOccurrenceTimesPerCell == null) {
		minValuesAndOccurrenceTimesPerCell = initMinValuesAndOccurrenceTimes(geometry.size());
	}
	float[] values = new float[geometry.size()];
	coverage.read(values);
	for (int cellIndex = 0; cellIndex < values.length; cellIndex++) {
		// NaN cells never enter a map and so never become a minimum.
		if (Float.isNaN(values[cellIndex])) {
			continue;
		}
		final TreeMap<Float, List<Integer>> existingMinValuesWithOccurrenceTimes = minValuesAndOccurrenceTimesPerCell.get(cellIndex);
		final float currentValue = values[cellIndex];
		// An equal value is checked first so repeats add a time index instead of taking a new
		// slot; a cell can therefore hold more than n time indexes.
		if (currentValueIsExistingMinimumValue(currentValue, existingMinValuesWithOccurrenceTimes)) {
			addTimeOccurrenceToMinValue(currentValue, timeIndex, existingMinValuesWithOccurrenceTimes);
		}
		else if (!requestedNumberOfMinsFound(existingMinValuesWithOccurrenceTimes)) {
			// While fewer than n distinct values are held, any value is accepted.
			addNewMinimum(timeIndex, existingMinValuesWithOccurrenceTimes, currentValue);
		}
		else if (currentValueLowerThanExistingMin(existingMinValuesWithOccurrenceTimes, currentValue)) {
			// Removes the largest key together with all its time indexes before the lower value
			// takes its place.
			existingMinValuesWithOccurrenceTimes.remove(existingMinValuesWithOccurrenceTimes.lastEntry().getKey());
			addNewMinimum(timeIndex, existingMinValuesWithOccurrenceTimes, currentValue);
		}
	}
}
return minValuesAndOccurrenceTimesPerCell;
}

private static void addTimeOccurrenceToMinValue(float currentValue, int index, TreeMap<Float, List<Integer>> existingMinValuesWithOccurrenceTimes) {
 	existingMinValuesWithOccurrenceTimes.get(currentValue).add(index);
}

private static boolean currentValueIsExistingMinimumValue(float currentValue, TreeMap<Float, List<Integer>> existingMinValuesWithOccurrenceTimes) {
	return existingMinValuesWithOccurrenceTimes.containsKey(currentValue);
}

private boolean requestedNumberOfMinsFound(TreeMap<Float, List<Integer>> existingMinValuesWithOccurrenceTimes) {
	return existingMinValuesWithOccurrenceTimes.size() == numberOfLowestMinimumToOutput;
}

private static void addNewMinimum(int t, TreeMap<Float, List<Integer>> minValuesAndOccurrenceTimes, float currentValue) {
	final List<Integer> listWithTimeIndex = new ArrayList<>();
	listWithTimeIndex.add(t);
	minValuesAndOccurrenceTimes.put(currentValue, listWithTimeIndex);
}

private static boolean currentValueLowerThanExistingMin(TreeMap<Float, List<Integer>> minValuesAndOccurrenceTimes, float val) {
	return val < minValuesAndOccurrenceTimes.lastEntry().getKey();
}

private static List<TreeMap<Float, List<Integer>>> initMinValuesAndOccurrenceTimes(int size) {
	return IntStream.range(0, size).mapToObj(i -> new TreeMap<Float, List<Integer>>()).collect(Collectors.toList());
}

/**
 * The TreeMap is iterated in ascending value order, so the lowest values and, within one value,
 * the earliest recorded times fill the n slots first; the remaining occurrences are dropped. For
 * {1:[3], 3:[1,4]} with n = 2 the result is {3→1, 1→3}.
 */
private List<HashMap<Integer, Float>> sortMinimumsByTimeIndexPerGridCell(List<TreeMap<Float, List<Integer>>> existingMinValuesWithOccurrenceTimes) {
	return existingMinValuesWithOccurrenceTimes.stream().map(m -> {
		HashMap<Integer, Float> timeIndexToValueForOutput = new HashMap<>();
		for (Map.Entry<Float, List<Integer>> minValueAndTimeIndexes : m.entrySet()) {
			minValueAndTimeIndexes.getValue().forEach(t -> {
				if (timeIndexToValueForOutput.size() < numberOfLowestMinimumToOutput) {
					timeIndexToValueForOutput.put(t, minValueAndTimeIndexes.getKey());
				}
			});

		}
		return timeIndexToValueForOutput;
	}).collect(Collectors.toList());
}

private void calculateScalar() {
	int from = 0;
	int count = input.size();
	// If either run period bound has no matching index, the range falls back to the whole series.
	if (runPeriod != null) {
		from = input.firstIndexAfterOrAtTime(runPeriod.getStartTime());
		int untillInput = input.lastIndexBeforeOrAtTime(runPeriod.getEndTime());
		if (from >= 0 && untillInput >= 0) {
			// Example: a start index of 4 and an end index of 9 give a count of 6.
			count = untillInput - from + 1;
		} else {
			from = 0;
			log.info("Run period not valid for input time series " + input.getHeader());
		}
	}
	// The utility returns the selected indices within [from, from + count); each one is copied
	// with its original time and value.
	int[] indicesOfLowestValues = TimeSeriesUtils.indicesOfSmallestReliablesOrDoubtfuls(input, from, count, numberOfLowestMinimumToOutput);
	if (indicesOfLowestValues.length == 0) {
		log.info("SelectionMinimum transformation: no minimum value found for input time series."
				+ input.getHeader());
		return;
	}
	Arrays.stream(indicesOfLowestValues).forEach(index ->
			output.putValue(input.getTime(index), input.getValue(index)));
}

@Override
public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
	SelectionMinimumComplexType selectNumberOfLowestMinimumFunction = (SelectionMinimumComplexType) functionComplexType;
	// Zero or negative counts keep the previous value, which is 1 by default.
	if (selectNumberOfLowestMinimumFunction.getSelectNumberOfLowestMin() > 0) {
		numberOfLowestMinimumToOutput = selectNumberOfLowestMinimumFunction.getSelectNumberOfLowestMin();
	}

}
}
