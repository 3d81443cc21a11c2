/*
 * Builds an output grid series by taking, at each time of a scalar index series, the grid from the
 * input grid series whose header carries that ensemble member index. calculate first validates the
 * fields, then keys the input grid series by ensemble member index. For each non-NaN index value
 * it looks up that series and picks a coverage at the index time, or the series' first coverage
 * when exact time matching is off. It reads the coverage values and stores them in the output at
 * the index time. The matching flag comes from setFunctionComplexType and stays false if that is
 * never called.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SelectionGridEnsembleMemberIndexComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectionGridEnsembleMemberIndexFunction implements Calculation, FunctionComplexTypeConsumer, MatchingInputHeadersProvider, InputDataLoadingType
{
	/**
	 * Scalar series whose values select an ensemble member per time step; NaN values produce no
	 * output at that time.
	 */
	@Input TimeSeriesArray inputEnsembleIndices = null;
	/**
	 * One grid series per ensemble member; each header's ensemble member index is the lookup key
	 * for a series.
	 */
	@Input TimeSeriesArray[] inputTimeSeriesGrids = null;
	@Output TimeSeriesArray output = null;
	private static final Logger log = LogManager.getLogger();
	/**
	 * When true, a grid is used only if its series has a coverage at exactly the index time; when
	 * false, a missing time falls back to the series' first coverage.
	 */
	private boolean matchInputAndOutputGridTimes = false;

	@Override
	public void calculate() throws Exception
	{
		checkIfInputAndOutputTypesAreCorrect();
		final Map<Integer, TimeSeriesArray> orderedGridMap = sortInputGridsByEnsembleMemberIndex(inputTimeSeriesGrids);
		// Output times come only from the index series, so grid times absent from it are never
		// written.
		for(int i = 0; i < inputEnsembleIndices.size(); i++)
		{
			if (!Float.isNaN(inputEnsembleIndices.getValue(i)))
			{
				final long timeOfIndex = inputEnsembleIndices.getTime(i);
				// The float is truncated toward zero, so an index value of 2.7 selects member 2.
				final int ensembleMemberIndex = (int) inputEnsembleIndices.getValue(i);
				// A null result means no input grid series carries this member index.
				final TimeSeriesArray currentGrid = orderedGridMap.get(ensembleMemberIndex);
				if(currentGrid == null)
				{
					log.warn("Invalid ensemble member index found : %s. There is no time series available for this index. Skipping this timestep.", ensembleMemberIndex);
					continue;
				}
				Coverage coverage = getCorrespondingCoverage(timeOfIndex, currentGrid, matchInputAndOutputGridTimes);
				if (coverage == null)
				{
					if(matchInputAndOutputGridTimes) log.debug("No coverage available for ensemble member index %s at the required output time. Skipping current time step.", ensembleMemberIndex);
					else log.debug("No coverage available for ensemble member index %s. Skipping current time step.", ensembleMemberIndex);
					continue;
				}
				final float[] valuesToSelect = new float[coverage.getValues().size()];
				coverage.read(valuesToSelect);
				// The geometry comes from the selected grid series, so each output time can carry
				// the geometry of a different member.
				output.putOriginal(timeOfIndex, valuesToSelect, currentGrid.getRequiredGeometry());
			}
		}
	}

	/**
	 * indexOfTime returns a negative number when the series has no entry at exactly this time. For
	 * example, with an index at 06:00 and a grid series holding only 00:00 and 12:00, this returns
	 * null when exact time is required, and otherwise the coverage at index 0. The result can
	 * still be null if the series has no coverage there.
	 */
	private static Coverage getCorrespondingCoverage(final long timeOfIndex, final TimeSeriesArray currentGrid, final boolean exactTimeRequired)
	{
		int indexOfCorrespondingCoverage = currentGrid.indexOfTime(timeOfIndex);
		if (indexOfCorrespondingCoverage < 0 && exactTimeRequired) return null;
		else  if(indexOfCorrespondingCoverage < 0 ) indexOfCorrespondingCoverage = 0;
		return currentGrid.getCoverage(indexOfCorrespondingCoverage);
	}

	private  void checkIfInputAndOutputTypesAreCorrect() throws Exception
	{
		// Rejects missing fields and an empty grid array before any lookup.
		if(inputEnsembleIndices == null || inputTimeSeriesGrids == null || inputTimeSeriesGrids.length == 0 || output == null)
		{
			throw new Exception("Incorrect initialisation of EnsembleMemberLookupFunction, input and output cannot be null.");
		}
		if(!(inputEnsembleIndices.getType() == TimeSeriesArray.Type.SCALAR))
		{
			throw new Exception("Config.Error: Variable inputEnsembleIndices for EnsembleMemberLookupFunction should be scalar time series array.");
		}
		// Only the first grid series is type-checked; the output must also be a coverage series.
		if(!(inputTimeSeriesGrids[0].getType() == TimeSeriesArray.Type.COVERAGE) || !(output.getType() == TimeSeriesArray.Type.COVERAGE) )
		{
			throw new Exception("Config.Error: Variable inputTimeSeriesGrid and output for EnsembleMemberLookupFunction should be scalar time series array.");
		}
	}

	/**
	 * Collectors.toMap throws IllegalStateException when two grid series share an ensemble member
	 * index.
	 */
	private static Map<Integer, TimeSeriesArray>sortInputGridsByEnsembleMemberIndex(TimeSeriesArray[] inputTimeSeriesGrids)
	{
		return Arrays.stream(inputTimeSeriesGrids)
				.collect(Collectors.toMap(x-> x.getHeader().getEnsembleMemberIndex(), x -> x));
	}

	@Override
	public void setFunctionComplexType(final FunctionBaseComplexType functionBaseComplexType) throws Exception
	{
		// The cast throws ClassCastException if another function's configuration is passed in.
		final SelectionGridEnsembleMemberIndexComplexType selectionGridEnsembleMemberIndexComplexType = (SelectionGridEnsembleMemberIndexComplexType) functionBaseComplexType;
		matchInputAndOutputGridTimes = selectionGridEnsembleMemberIndexComplexType.getMatchInputAndOutputGridTimes();
	}

	@Override
	public void getMatchingInputHeaders(final List<FewsTimeSeriesHeaders> matchingInputHeaders,
										FewsTimeSeriesHeaders[] allInputHeadersWithoutForecastLoopArrays,
										Location location)
	{
		// All input headers are accepted without filtering by location.
		matchingInputHeaders.addAll(Arrays.asList(allInputHeadersWithoutForecastLoopArrays));
	}

	@Override
	public Type getInputDataLoadingType()
	{
		return Type.PROVIDED_HEADERS;
	}
}
