/*
 * Selects the N highest values from the input, with N defaulting to 1 and set from configuration.
 * For a scalar input, calculateScalar restricts the search to the transformation run period when
 * one was given, and writes each chosen value at its own time. For a grid input, calculateGrid
 * keeps, per cell, up to N distinct highest values with the time indexes where they occur. It then
 * inverts this into time index to value, limited to N entries per cell, and writes one grid per
 * input time, with NaN in every cell not selected at that time. init checks that the output time
 * step can hold these results.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SelectionMaximumComplexType;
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

public class SelectionMaximumFunction implements Calculation, TransformationRunPeriodConsumer, FunctionComplexTypeConsumer, Initializable
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Either a scalar or a coverage series; calculate chooses the path by its type.
	 */
	@Input TimeSeriesArray input = null;
	@Output TimeSeriesArray output = null;
	/**
	 * Used only by the scalar path; null means the whole input series is searched.
	 */
	private Period runPeriod = null;
	/**
	 * Taken from the first non-null coverage and used for every later read and write.
	 */
	private Geometry geometry = null;
	/**
	 * Stays 1 unless a positive value is configured.
	 */
	private int numberOfHighestMaximumToOutput = 1;

	@Override
	public void setTransformationRunPeriod(Period period)
	{
		this.runPeriod = period;
	}

	@Override
	public void init() throws Exception
	{
		// The scalar path writes values at whatever times the maxima occur, so a regular output is
		// rejected. The grid path writes at every input time, so a regular output must share the
		// input time step.
		if(output.getTimeStep().isRegular() && input.getType().equals(TimeSeriesArray.Type.SCALAR))
		{
			throw new Exception("Output time series for SelectionMaximum transformation has invalid time step. Please change the time step of the output time series to irregular time step.");
		}
		if (output.getTimeStep().isRegular() && input.getType().equals(TimeSeriesArray.Type.COVERAGE) && !input.getTimeStep().equals(output.getTimeStep()))
		{
			throw new Exception("Output time series for SelectionMaximum grid transformation has invalid time step. Please make sure that the output is either irregular or has the same timeStep as the input.");
		}
	}

	@Override
	public void calculate() throws Exception
	{
		// Any other input type only logs and leaves the output empty.
		if (input.getType().equals(TimeSeriesArray.Type.SCALAR))
		{
			calculateScalar();
		} else if (input.getType().equals(TimeSeriesArray.Type.COVERAGE))
		{
			calculateGrid();
		} else
		{
			log.warn("Unsupported input type of SelectMinimumFunction: %s", input.getType());
		}
	}

	private void calculateGrid() throws Exception
	{
		final List<TreeMap<Float, List<Integer>>> maximumValuesAndOccurrenceTimeIndexesPerGridCell = collectMaxValuesAndOccurrenceTimeIndexesPerGridCell();
		// A null list means the input held no coverage at all.
		if(maximumValuesAndOccurrenceTimeIndexesPerGridCell == null || maximumValuesAndOccurrenceTimeIndexesPerGridCell.isEmpty())
		{
			log.info("SelectionMaximum transformation: no data found in input time series. " + input.getHeader());
			return;
		}
		final List<HashMap<Integer, Float>> maxValueWithCorrespondingTimeIndexesPerGridCell =
				sortMaximumsByTimeIndexPerGridCell(maximumValuesAndOccurrenceTimeIndexesPerGridCell);

		// Every input time gets a grid, even when all of its cells are NaN.
		for(int timeIndex = 0; timeIndex < input.size(); timeIndex++)
		{
			final int finalTimeIndex = timeIndex;
			// For each cell, in cell order, takes the value selected for this time index or NaN.
			// For example, with N = 1 and cell 0 peaking at 5.0 at time index 3, cell 0 is 5.0 in
			// the grid at index 3 and NaN in all others.
			float[] maxOccurrenceAtThisTimePerGridCell = FloatArrayUtils.unbox(maxValueWithCorrespondingTimeIndexesPerGridCell.stream()
					.map(x -> x.getOrDefault(finalTimeIndex, Float.NaN)).collect(Collectors.toList())
					.toArray(new Float[geometry.size()]));
			output.putValue(input.getTime(timeIndex), maxOccurrenceAtThisTimePerGridCell, geometry);
			output.flush();
		}
	}

	/**
	 * Each cell's map is ordered from highest to lowest value. A value already kept gains another
	 * time index, a new value is added while fewer than N are kept, and otherwise it replaces the
	 * lowest kept value only if it is higher. For example, with N = 2 and values 4, 7, 4, 9 at
	 * indexes 0 to 3, the map ends as {9:[3], 7:[1]}.
	 */
	private List<TreeMap<Float, List<Integer>>> collectMaxValuesAndOccurrenceTimeIndexesPerGridCell() throws IOException
	{
		List<TreeMap<Float, List<Integer>>> maximumValuesAndOccurrenceTimesPerGridCell = null;
		for(int timeIndex = 0; timeIndex < input.size(); timeIndex++)
		{
			final Coverage coverage = input.getCoverage(timeIndex);
			if (coverage != null)
			{
				if (geometry == null) geometry = coverage.getGeometry();
				if (maximumValuesAndOccurrenceTimesPerGridCell == null) maximumValuesAndOccurrenceTimesPerGridCell = initMaxValuesAndOccurrenceTimes(geometry.size());

				// Every coverage is read into an array sized by the geometry of the first
				// coverage.
				float[] values = new float[geometry.size()];
				coverage.read(values);
				for(int i = 0; i < values.length; i++)
				{
					// NaN cells are ignored, so a cell with only NaN keeps an empty map and is NaN
					// at every output time.
					if(!Float.isNaN(values[i]))
					{
						final TreeMap<Float, List<Integer>> maximumValuesAndOccurrenceTimesAtThisGridCell = maximumValuesAndOccurrenceTimesPerGridCell.get(i);
						final float currentGridCellValue = values[i];
						if(currentValueIsExistingMaximumValue(currentGridCellValue, maximumValuesAndOccurrenceTimesAtThisGridCell))
						{
							addTimeOccurrenceToMaxValue(currentGridCellValue, timeIndex, maximumValuesAndOccurrenceTimesAtThisGridCell);
						} else if(!requestedNumberOfMaxsFound(maximumValuesAndOccurrenceTimesAtThisGridCell))
						{
							addNewMaximum(timeIndex, maximumValuesAndOccurrenceTimesAtThisGridCell, currentGridCellValue);
						} else if (currentValueHigherThanExistingMax(maximumValuesAndOccurrenceTimesAtThisGridCell, currentGridCellValue))
						{
							// Under reverse ordering, lastEntry holds the lowest value still kept.
							maximumValuesAndOccurrenceTimesAtThisGridCell.remove(maximumValuesAndOccurrenceTimesAtThisGridCell.lastEntry().getKey());
							addNewMaximum(timeIndex, maximumValuesAndOccurrenceTimesAtThisGridCell, currentGridCellValue);
						}
					}
				}
			}
		}
		return maximumValuesAndOccurrenceTimesPerGridCell;
	}

	private static void addTimeOccurrenceToMaxValue(float currentValue, int timeIndex, TreeMap<Float, List<Integer>> gridCellMap)
	{
		gridCellMap.get(currentValue).add(timeIndex);
	}

	private static boolean currentValueIsExistingMaximumValue(float currentGridCellValue, TreeMap<Float, List<Integer>> gridCellMap)
	{
		return gridCellMap.containsKey(currentGridCellValue);
	}

	/**
	 * The map grows one entry at a time, and eviction keeps its size, so it never exceeds N and
	 * equality marks it as full.
	 */
	private boolean requestedNumberOfMaxsFound(TreeMap<Float, List<Integer>> maximumValuesAndOccurrenceTimesAtThisGridCell)
	{
		return maximumValuesAndOccurrenceTimesAtThisGridCell.size() == numberOfHighestMaximumToOutput;
	}

	private static void addNewMaximum(int timeIndex, TreeMap<Float, List<Integer>> maximumValuesAndOccurrenceTimesAtThisGridCell, float currentGridCellValue)
	{
		List<Integer> time = new ArrayList<>();
		time.add(timeIndex);
		maximumValuesAndOccurrenceTimesAtThisGridCell.put(currentGridCellValue, time);
	}

	private static boolean currentValueHigherThanExistingMax(TreeMap<Float, List<Integer>> maximumValuesAndOccurrenceTimesAtThisGridCell, float currentGridCellValue)
	{
		// Compares against the lowest kept value, not the highest.
		return currentGridCellValue > maximumValuesAndOccurrenceTimesAtThisGridCell.lastEntry().getKey();
	}

	private static List<TreeMap<Float, List<Integer>>> initMaxValuesAndOccurrenceTimes(int gridCellSize)
	{
		// Reverse ordering makes iteration and firstKey run from the highest value down.
		return IntStream.range(0, gridCellSize)
				.mapToObj(val -> new TreeMap<Float, List<Integer>>(Collections.reverseOrder()))
				.collect(Collectors.toList());
	}

	/**
	 * Walks each cell's values from highest down and records occurrence times until N times are
	 * held, so ties can crowd out lower values. For example, with N = 2, {9:[3,5], 7:[1]} becomes
	 * {3:9, 5:9}, and 7 is dropped.
	 */
	private List<HashMap<Integer, Float>> sortMaximumsByTimeIndexPerGridCell(List<TreeMap<Float, List<Integer>>> maximumValuesAndOccurrenceTimesPerGridCell)
	{
		return maximumValuesAndOccurrenceTimesPerGridCell.stream().map(x -> {
			final HashMap<Integer, Float> timeIndexWithItsMaxValueForThisGridCell = new HashMap<>();
			for(Map.Entry<Float, List<Integer>> maximumValueWithItsOccurrenceTime : x.entrySet())
			{
				maximumValueWithItsOccurrenceTime.getValue().forEach(time ->
																	 {
																		 if(timeIndexWithItsMaxValueForThisGridCell.size() < numberOfHighestMaximumToOutput)
																		 {
																			 timeIndexWithItsMaxValueForThisGridCell.put(time, maximumValueWithItsOccurrenceTime.getKey());
																		 }
																	 });
			}
			return timeIndexWithItsMaxValueForThisGridCell;
		}).collect(Collectors.toList());
	}

	private void calculateScalar()
	{
		// Without a run period the whole series is searched.
		int firstIndex = 0;
		int length = input.size();
		if(runPeriod!=null)
		{
			firstIndex = input.firstIndexAfterOrAtTime(runPeriod.getStartTime());
			int lastIndex = input.lastIndexBeforeOrAtTime(runPeriod.getEndTime());
			// For 10 input values with the run period covering indexes 2 to 6, firstIndex is 2 and
			// length is 5.
			if (firstIndex >= 0 && lastIndex >= 0 )
			{
				length = lastIndex - firstIndex + 1;
			}
			else
			{
				// If either bound is not found, the search falls back to the whole series.
				firstIndex = 0;
				log.info("Run period not valid for input time series"+input.getHeader());
			}
		}

		// TimeSeriesUtils picks up to N positions within the window; an empty result means no
		// value qualified.
		int[] maxTimeStepIndexes = TimeSeriesUtils.indicesOfLargestReliablesOrDoubtfuls(input, firstIndex, length, numberOfHighestMaximumToOutput);
		if(maxTimeStepIndexes.length==0)
		{
			log.info("SelectionMaximum transformation: no maximum value found for input time series "+input.getHeader());
			return;
		}
		// Each selected value keeps its own time, which is why init requires an irregular output
		// for scalar input.
		Arrays.stream(maxTimeStepIndexes).forEach(position -> output.putValue(input.getTime(position), input.getValue(position)));
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType castorComplexFunctionTypetype) throws Exception{
		final SelectionMaximumComplexType minimumComplexType =
				(SelectionMaximumComplexType) castorComplexFunctionTypetype;
		// A zero or negative configured count keeps the default of 1.
		if(minimumComplexType.getSelectNumberOfHighestMax() > 0){
			numberOfHighestMaximumToOutput = minimumComplexType.getSelectNumberOfHighestMax();
		}
	}

}
