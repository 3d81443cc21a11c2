/*
 * Runs a single-time function at every output time in the run period. It first checks that the
 * function is a single-time Calculation that does not use multiple forecasts, and validates time
 * steps and value types. It then builds the list of times, groups them into coefficient sets,
 * initialises the function once and creates an InputOutputHandler around the input and output
 * series. For each coefficient set it passes the set to the function. For each time in the set it
 * optionally loads rating curves, reads input, gets the number of calculations, runs calculate()
 * that many times between beforeCalculation and afterCalculation, and writes the output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurvesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.CopyCommentsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**Transformation runner for single time functions that implement Calculation, optionally using CoefficientSets 
 * and/or RatingCurves. Functions that use multiple forecasts are not supported.
 */
public class SingleTimeMultiValueTransformationRunner implements TransformationRunner {
	private final static Logger log = LogManager.getLogger();

	@Override
	public void runTransformation(TimeSeriesArray referenceTimeSeries,
		TimeSeriesArrays[] inputTimeSeriesArraysList,
		TimeSeriesArray[] outputTimeSeriesArrays, 
		CoefficientSetReader coefficientsReader, Function function, 
		Period runPeriod, int runIndex, Variable[] inputVariableList, 
		Variable[] outputVariableList, TaskRunDescriptor taskRunDescriptor, 
		RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader, 
		CustomFlagSources customFlagSourcesList, TimeStep relativeViewPeriod) throws Exception {

		// This check comes before the cast to Calculation further down.
		if (!(function instanceof Calculation)) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " can only handle functions "+
				"that implement interface " + Calculation.class.getSimpleName());
		}

		if (TransformationModuleUtils.determineFunctionType(function) != FunctionType.SINGLE_TIME) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle " + function.getClass().getSimpleName());
		}
		Calculation calculation = (Calculation) function;

		if (function instanceof MultipleForecastsInputFunction) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle functions that implement "+MultipleForecastsInputFunction.class.getSimpleName());
		}

		// Series from all input arrays are flattened into one list, which the handler receives
		// together with inputVariableList.
		TimeSeriesArray[] inputTimeSeriesList = TransformationModuleUtils.toSingleList(inputTimeSeriesArraysList);

		// Validations
		TransformationRunnerUtils.validateTimeSteps(outputTimeSeriesArrays, referenceTimeSeries);
		TransformationRunnerUtils.validateValueTypeScalarCoverageOrScalarMap(inputTimeSeriesList, outputTimeSeriesArrays, referenceTimeSeries);

		TimeSeriesArray firstOutputTimeSeries = outputTimeSeriesArrays[0];
		// Times are generated on the first output series. An empty run period ends the run without
		// writing anything.
		long[] times = TransformationRunnerUtils.createTimesForRunPeriod(firstOutputTimeSeries, runPeriod);
		if (times.length == 0) {
			return;
		}
		
		// Initialize coefficient sets
		ArrayList coefficientSets = TransformationRunnerUtils.createCoefficientSetList(times, runPeriod, referenceTimeSeries, 
				coefficientsReader, firstOutputTimeSeries, taskRunDescriptor);
		// A null coefficient set list also ends the run without output.
		if (coefficientSets == null) {
			return;
		}
		// Initialize function
		if (log.isDebugEnabled()) {
			log.debug("Starting initialization of function:"); // $NON-NLS-1$
		}
		// Init is called once before all calculations.
		if (calculation instanceof Initializable) {
			((Initializable) calculation).init();
		}
		
		// Each of the three options is true only if the function implements the matching interface
		// and its method returns true.
		InputOutputHandler handler = InputOutputHandlerFactory.create(inputTimeSeriesList, outputTimeSeriesArrays, inputVariableList,
			outputVariableList, calculation, calculation instanceof UseUnreliableInputValueFunction &&
				((UseUnreliableInputValueFunction)calculation).useUnreliables(),
			calculation instanceof UsePreviousOutputValueFunction &&
				((UsePreviousOutputValueFunction)calculation).usePreviousOutputValue(),
			calculation instanceof CopyCommentsProvider &&
				((CopyCommentsProvider)calculation).copyComments());

		// Offset between positions in times and indexes in the output series. For example, if
		// times[0] sits at output index 9, then time i = 3 is written at index 12.
		int firstResultIndex = firstOutputTimeSeries.indexOfTime(times[0]);
		// Iterate over coefficient sets.
		for (Iterator it = coefficientSets.iterator(); it.hasNext();) {
			// The start and end indexes refer to positions in times, and the end index is
			// inclusive.
			CoefficientSet coefficientSet = (CoefficientSet) it.next();
			//iStartIndex is the index of the first time with this coefficient set.
			int iStartIndex = coefficientSet.getStartIndex();
			//iEndIndex is the index of the last time with this coefficient set.
			int iEndIndex = coefficientSet.getEndIndex();
			// Set coefficient set.
			if (calculation instanceof CoefficientSetConsumer) {
				((CoefficientSetConsumer) calculation).setCoefficientSet(coefficientSet.getCoefficientSetComplexType());
			}
			if (coefficientSet != null && coefficientSet.getCoefficientSetComplexType() != null) {
				if (log.isDebugEnabled())
					log.debug("Valid Coefficient Set : " + coefficientSet);
			}
			// Start calculations for each time in this coefficientSet.
			if (log.isDebugEnabled()) {
				log.debug("Starting calculations."); // $NON-NLS-1$
			}
			for (int i = iStartIndex; i <= iEndIndex; i++) {
				long time = times[i];
				int resultIndex = i + firstResultIndex; //resultIndex => output index!
				if (calculation instanceof RatingCurvesConsumer) {
					// Rating curves are fetched for each time unless the region config uses the
					// deprecated format, in which case an error is thrown.
					if (!(
						(taskRunDescriptor != null) && (taskRunDescriptor.getRunTime().getRegionConfig().getDeprecatedRatingCurves() != DeprecatedRatingCurves.NONE))) {
						RatingCurve[] ratingCurves = ratingCurveReader.retrieveRatingCurve(time);
						if (ratingCurves == null) {
							// A null result ends the whole run, not just this time step, so later
							// times get no output.
							return;
						}
						((RatingCurvesConsumer) calculation).setRatingCurves(ratingCurves);
					} else {
						throw ConfigFile.NONE.error("Use the pi_ratingcurves.xsd instead of the obsolete ratingCurves.xsd in the regionConfig/ratingCurves.xml"); // $NON-NLS-1$
					}
				}
				// This flag is passed to writeOutput as allInputsMissing.
				boolean[] allDeleted = new boolean[] {true};
				boolean hasInput = handler.readInput(time, allDeleted);
				// A function without inputs runs at every time. With inputs, a time for which
				// readInput returns false is skipped.
				if (inputTimeSeriesList.length > 0 && !hasInput) {
					continue;
				}
				int calculationCount = handler.getCalculationCount(firstOutputTimeSeries);
				if (calculationCount == 0) {
					// A count of 0 skips the time without writing output.
					continue;
				}
				// Output buffers are sized to the count before the first calculation fills them.
				handler.prepareOutputAdapter(calculationCount, firstOutputTimeSeries, time);
				handler.beforeFirstCalculation(resultIndex, time);
				// Start calculations.
				for (int calculationIndex = 0; calculationIndex < calculationCount; calculationIndex++) {
					// Interruption is checked every 100 calculations, at indexes 0, 100, 200 and
					// so on.
					if ((calculationIndex % 100) == 0) {
						ThreadUtils.checkInterrupted();
					}
					handler.beforeCalculation(calculationIndex);
					// Execute the current calculation.
					calculation.calculate();
					handler.afterCalculation(calculationIndex);
				}
				// Output is written once per time, after all calculations for that time.
				handler.writeOutput(resultIndex, time, runIndex, allDeleted[0], inputTimeSeriesList);
			}
		}
	}
}
