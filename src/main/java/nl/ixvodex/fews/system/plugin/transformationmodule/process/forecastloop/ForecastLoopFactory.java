/*
 * Splits a transformation's input and output time series headers into one set per forecast, so the
 * transformation can run once for each loop index. The constructor first groups each input
 * variable's headers into series that differ only in forecast time, then picks the loop count. For
 * each loop index it selects one forecast per series and copies the first output variable's
 * headers with that forecast's external forecast time. Callers read getForecastCount, then
 * getInputHeaders and getOutputHeaders for each index below it. Only the constructor writes the
 * arrays.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.forecastloop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastLoopFactory
{

	private static final Logger log = LogManager.getLogger();

	/**
	 * Indexed by loop index, then output variable; in forecast loop mode each row's entry 0 holds
	 * the output headers.
	 */
	private final FewsTimeSeriesHeaders[][] allOutputHeadersPerVariablePerLoop;
	/**
	 * Indexed by loop index, then input variable; when the function does not loop over input,
	 * every row is the constructor's inputHeaders array.
	 */
	private FewsTimeSeriesHeaders[][] allInputHeadersPerVariablePerLoop;
	/**
	 * Stays null when no forecast loop is set up, which getForecastCount treats as a single loop.
	 */
	private ForecastLoopFunction forecastLoopFunction;

	/**
	 * Without a loop the arrays have length 1, so the result is 1; a forecast loop function that
	 * does not loop over input also gives 1, although one row per forecast is built.
	 */
	public int getForecastCount()
	{
		if (forecastLoopFunction != null && !forecastLoopFunction.isLoopOverInput()) return 1;
		return allOutputHeadersPerVariablePerLoop.length;
	}

	public ForecastLoopFactory(final Function function, final FewsTimeSeriesHeaders[] outputHeaders, final FewsTimeSeriesHeaders[] inputHeaders,
			final boolean[] keepAllForecasts, final String[] inputVariableIds)
			throws Exception
	{
		// Not a forecast loop function, or its search period is NEVER: a single loop that passes
		// the given headers through unchanged.
		if (!(function instanceof ForecastLoopFunction) || ((ForecastLoopFunction) function).getForecastLoopSearchPeriod() == Period.NEVER)
		{
			allOutputHeadersPerVariablePerLoop = new FewsTimeSeriesHeaders[1][];
			allOutputHeadersPerVariablePerLoop[0] = outputHeaders;

			allInputHeadersPerVariablePerLoop = new FewsTimeSeriesHeaders[1][];
			allInputHeadersPerVariablePerLoop[0] = inputHeaders;

			return;
		}

		final FewsTimeSeriesHeaders firstOutputHeaders = outputHeaders[0];

		// Only the first header of the first output variable is checked; output headers are later
		// rebuilt with a new external forecast time, which needs this type.
		if (!firstOutputHeaders.get(0).getTimeSeriesType().hasExternalForecastTime())
		{
			throw new Exception("forecast loop only allowed for External Forecasting output time series");
		}

		final List<List<FewsTimeSeriesHeaders>> inputHeadersPerVariablePerHeader = orderInputPerVariablePerHeaderMultipleForecasts(inputHeaders);
		forecastLoopFunction = (ForecastLoopFunction) function;
		final int forecastSize = getForecastSize(inputHeadersPerVariablePerHeader, forecastLoopFunction);
		final int outputVariableCount = outputHeaders.length;
		final int inputVariableCount = inputHeaders.length;
		allOutputHeadersPerVariablePerLoop = new FewsTimeSeriesHeaders[forecastSize][outputVariableCount];
		allInputHeadersPerVariablePerLoop = new FewsTimeSeriesHeaders[forecastSize][inputVariableCount];
		final String forecastElementId = forecastLoopFunction.getInputElementIdForOutputForecastTime();
		// Chooses the input variable whose forecast times are copied onto the outputs: the one
		// whose id equals getInputElementIdForOutputForecastTime, or variable 0 when that is null.
		final int inputHeaderElementIndex = forecastElementId == null ? 0 : StringArrayUtils.indexOf(inputVariableIds, forecastElementId);

		fillForecastInputOutputHeaders(allOutputHeadersPerVariablePerLoop, allInputHeadersPerVariablePerLoop,
				forecastSize, inputHeadersPerVariablePerHeader, firstOutputHeaders, forecastLoopFunction, keepAllForecasts,
				inputHeaderElementIndex);
		// When not looping over input, Arrays.fill puts the same inputHeaders array in every row,
		// replacing the per forecast selection, while output rows keep their per forecast times.
		if (forecastLoopFunction.isLoopOverInput()) return;
		Arrays.fill(allInputHeadersPerVariablePerLoop, inputHeaders);
	}

	/**
	 * For each loop index the input row is filled first, because that index's output headers take
	 * their forecast times from it.
	 */
	private void fillForecastInputOutputHeaders(final FewsTimeSeriesHeaders[][] outputHeadersPerVariablePerLoop,
			final FewsTimeSeriesHeaders[][] inputHeadersPerVariablePerLoop,
			final int forecastSize, final List<List<FewsTimeSeriesHeaders>> inputHeadersPerVariablePerHeader,
			final FewsTimeSeriesHeaders firstOutputHeaders, final ForecastLoopFunction function,
			final boolean[] keepAllForecasts, final int inputHeaderElementIndex)
	{
		for (int forecastIndex = 0; forecastIndex < forecastSize; forecastIndex++)
		{
			orderForecastInputHeadersPerVariable(inputHeadersPerVariablePerLoop, inputHeadersPerVariablePerHeader,
					forecastIndex, function, keepAllForecasts);
			setOutputHeadersWithSameExternalForecastAsInput(outputHeadersPerVariablePerLoop,
					inputHeadersPerVariablePerLoop[forecastIndex],
					firstOutputHeaders, forecastIndex, inputHeaderElementIndex);
		}
	}

	/**
	 * Writes one FewsTimeSeriesHeaders per input variable into row forecastIndex; keepAllForecasts
	 * is indexed in the same order as inputHeaders.
	 */
	private static void orderForecastInputHeadersPerVariable(final FewsTimeSeriesHeaders[][] inputHeadersPerVariablePerLoop,
			final List<List<FewsTimeSeriesHeaders>> inputHeadersPerVariablePerHeader, final int forecastIndex,
			final ForecastLoopFunction function, final boolean[] keepAllForecasts)
	{
		for (int variableIndex = 0, size = inputHeadersPerVariablePerHeader.size(); variableIndex < size; variableIndex++)
		{
			final List<FewsTimeSeriesHeaders> inputHeadersForVariable = inputHeadersPerVariablePerHeader.get(variableIndex);
			final boolean keepAll = keepAllForecasts[variableIndex];
			final FewsTimeSeriesHeaders headersWithSameForecastForOneVariable = getAllHeadersWithSameForecastForOneVariable(
					forecastIndex, inputHeadersForVariable, inputHeadersForVariable.size(), function, keepAll);
			inputHeadersPerVariablePerLoop[forecastIndex][variableIndex] = headersWithSameForecastForOneVariable;
		}
	}

	/**
	 * Builds one variable's headers for one loop index by taking a header from each group of same
	 * series headers. Non forecast series contribute their first header, keepAll contributes the
	 * whole group, and a group with too few forecasts contributes nothing. Example: groups of
	 * sizes 3 and 2 at forecastIndex 2 give only the third header of the first group.
	 */
	private static FewsTimeSeriesHeaders getAllHeadersWithSameForecastForOneVariable(
			final int forecastIndex, final List<FewsTimeSeriesHeaders> inputHeadersForVariable, final int count,
			final ForecastLoopFunction function, final boolean keepAll)
	{
		final FewsTimeSeriesHeaders headersWithSameForecastForOneVariable = new FewsTimeSeriesHeaders(count);
		for (int i = 0; i < count; i++)
		{
			final FewsTimeSeriesHeaders inputHeadersForVariableForForecast = inputHeadersForVariable.get(i);
			final FewsTimeSeriesHeader representativeHeader = inputHeadersForVariableForForecast.get(0);
			if (!representativeHeader.getTimeSeriesType().isForecast())
			{
				headersWithSameForecastForOneVariable.add(representativeHeader);
				continue;
			}
			if (keepAll)
			{
				headersWithSameForecastForOneVariable.add(inputHeadersForVariableForForecast);
				continue;
			}
			// The group is skipped either way; the warning is only logged when differing forecast
			// counts are not allowed.
			if (forecastIndex >= inputHeadersForVariableForForecast.size())
			{
				if (!function.allowDifferentNumberOfInputForecasts())
					log.warn("Not enough forecasts in forecastLoop available for location " + representativeHeader.getLocationName()
							+ " (" + representativeHeader.getLocationId() + ") with parameter "
							+ representativeHeader.getParameterName() + " (" + representativeHeader.getParameterId()
							+ ").\n"
							+ "When forecast loop is used for transformation all forecast input variables should have the same "
							+ "number of forecasts, for each location. This restriction does not apply to non forecast input.");
				continue;
			}
			headersWithSameForecastForOneVariable.add(inputHeadersForVariableForForecast.get(forecastIndex));
		}
		return headersWithSameForecastForOneVariable;
	}

	/**
	 * Headers belong to the same group when class, ensemble member, original location, location
	 * and time series set match; forecast time is not compared. h1 must not be null.
	 */
	private static boolean headersForecastLoopEqualsIgnoreForecastTime(final FewsTimeSeriesHeader h1, final FewsTimeSeriesHeader h2)
	{
		if (h1 == h2) return true;
		if (h2 == null) return false;
		if (h1.getClass() != h2.getClass()) return false;
		if (!h1.getEnsembleMember().equals(h2.getEnsembleMember())) return false;
		if (!h1.getOriginalLocation().fastEquals(h2.getOriginalLocation())) return false;
		if (!h1.getLocation().fastEquals(h2.getLocation())) return false;
		return h1.getTimeSeriesSet().equals(h2.getTimeSeriesSet());
	}

	/**
	 * Splits each input variable's headers into groups of consecutive headers equal apart from
	 * forecast time. Only neighbours are compared, so all forecasts of one series must be listed
	 * together. Example: A@t1, A@t2, B@t1, B@t2 gives [A@t1, A@t2] and [B@t1, B@t2], while A@t1,
	 * B@t1, A@t2 gives three groups of one.
	 */
	private static List<List<FewsTimeSeriesHeaders>> orderInputPerVariablePerHeaderMultipleForecasts(
			final FewsTimeSeriesHeaders[] inputHeaders)
	{
		final List<List<FewsTimeSeriesHeaders>> inputHeadersPerVariablePerHeader = new ArrayList<List<FewsTimeSeriesHeaders>>(
				inputHeaders.length);
		for (final FewsTimeSeriesHeaders inputHeader : inputHeaders)
		{
			final List<FewsTimeSeriesHeaders> inputHeadersPerHeaderForVariable = new ArrayList<>();
			FewsTimeSeriesHeaders lastInputHeaders = FewsTimeSeriesHeaders.NONE;
			for (int i = 0, size = inputHeader.size(); i < size; i++)
			{
				final FewsTimeSeriesHeader header = inputHeader.get(i);
				// Each header is compared with the current group's first header; a mismatch starts
				// a new group.
				if (lastInputHeaders.isEmpty()
						|| !headersForecastLoopEqualsIgnoreForecastTime(lastInputHeaders.get(0), header))
				{
					final FewsTimeSeriesHeaders newHeader = new FewsTimeSeriesHeaders(header);
					inputHeadersPerHeaderForVariable.add(newHeader);
					lastInputHeaders = newHeader;
					continue;
				}
				lastInputHeaders.add(header);
			}
			inputHeadersPerVariablePerHeader.add(inputHeadersPerHeaderForVariable);
		}
		return inputHeadersPerVariablePerHeader;
	}

	/**
	 * Fills output row forecastIndex, variable 0, with copies of the first output variable's
	 * headers carrying external forecast times from the selected input variable.
	 */
	private void setOutputHeadersWithSameExternalForecastAsInput(final FewsTimeSeriesHeaders[][] outputHeadersPerVariablePerLoop,
			final FewsTimeSeriesHeaders[] inputHeadersForForecast, final FewsTimeSeriesHeaders firstOutputHeaders,
			final int forecastIndex, final int inputHeaderElementIndex)
	{
		final FewsTimeSeriesHeaders inputHeaders = inputHeadersForForecast[inputHeaderElementIndex];
		if (inputHeaders.isEmpty())
		{
			// No input header was selected for this index, for example when every group of the
			// chosen variable is shorter; this loop gets an empty output set.
			outputHeadersPerVariablePerLoop[forecastIndex][0] = new FewsTimeSeriesHeaders(0);
			return;
		}
		// All output headers take the forecast time of the first selected input header. The
		// LinkedHashSet removes duplicate copies and keeps their order.
		if (!forecastLoopFunction.allowDifferentNumberOfInputForecasts())
		{
			final long forecastTime = inputHeaders.get(0).getForecastTime();
			final Set<FewsTimeSeriesHeader> set = new LinkedHashSet<FewsTimeSeriesHeader>();
			for (int i = 0; i < firstOutputHeaders.size(); i++)
				set.add(firstOutputHeaders.get(i).createCopyNewExternalForecastTime(forecastTime));
			outputHeadersPerVariablePerLoop[forecastIndex][0] = new FewsTimeSeriesHeaders(set);
			return;
		}

		// With differing forecast counts each input header may have its own forecast time, so
		// output headers are matched by location id. If output headers share a location id the
		// last one is used, and input locations without an output header are dropped.
		final Map<String, FewsTimeSeriesHeader> locationId2Head = new HashMap<String, FewsTimeSeriesHeader>();
		for (int i = 0; i < firstOutputHeaders.size(); i++)
		{
			final FewsTimeSeriesHeader head = firstOutputHeaders.get(i);
			locationId2Head.put(head.getLocationId(), head);
		}

		final Set<FewsTimeSeriesHeader> set = new LinkedHashSet<FewsTimeSeriesHeader>();
		for (int i = 0; i < inputHeaders.size(); i++)
		{
			final FewsTimeSeriesHeader head = inputHeaders.get(i);
			final long forecastTime = head.getForecastTime();
			final FewsTimeSeriesHeader firstOutputHead = locationId2Head.get(head.getLocationId());
			if (firstOutputHead != null) set.add(firstOutputHead.createCopyNewExternalForecastTime(forecastTime));
		}
		outputHeadersPerVariablePerLoop[forecastIndex][0] = new FewsTimeSeriesHeaders(set);
	}

	/**
	 * With equal counts required, the loop count is the size of the first group of the first input
	 * variable; otherwise it is the largest group over all variables, so groups of sizes 3, 2 and
	 * 4 give 4.
	 */
	private static int getForecastSize(final List<List<FewsTimeSeriesHeaders>> inputHeadersPerVariablePerHeader,
			final ForecastLoopFunction function)
	{
		assert !inputHeadersPerVariablePerHeader.isEmpty();
		if (!function.allowDifferentNumberOfInputForecasts())
		{
			final List<FewsTimeSeriesHeaders> firstInputVariableHeaders = inputHeadersPerVariablePerHeader.get(0);
			assert !firstInputVariableHeaders.isEmpty();
			return firstInputVariableHeaders.get(0).size();
		}
		int max = 0;
		for (int i = 0; i < inputHeadersPerVariablePerHeader.size(); i++)
		{
			final List<FewsTimeSeriesHeaders> inputHeadersPerVariable = inputHeadersPerVariablePerHeader.get(i);
			for (int j = 0; j < inputHeadersPerVariable.size(); j++)
			{
				final FewsTimeSeriesHeaders inputHeadersForVariableForForecast = inputHeadersPerVariable.get(j);
				final int sizeForVariable = inputHeadersForVariableForForecast.size();
				if (sizeForVariable > max) max = sizeForVariable;
			}
		}
		return max;
	}

	/**
	 * loopIndex must be below the number of built rows, otherwise ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public FewsTimeSeriesHeaders[] getOutputHeaders(final int loopIndex)
	{
		return allOutputHeadersPerVariablePerLoop[loopIndex];
	}

	/**
	 * Returns the stored row itself; when input is not looped, every index returns the same array.
	 */
	public FewsTimeSeriesHeaders[] getInputHeaders(final int loopIndex)
	{
		return allInputHeadersPerVariablePerLoop[loopIndex];
	}

}
