/*
 * Builds time series statistical function objects from a function type and configuration values,
 * after checking that the configuration fits the type. The widest
 * createTimeSeriesStatisticalFunction overload holds all the logic, and the two shorter overloads
 * fill the options they lack with defaults and delegate to it.
 * canCreateTimeSeriesStatisticalFunction runs the same check helpers without building anything and
 * turns any RuntimeException into false, so callers can test a configuration first. The helpers
 * throw RuntimeException when a type is given a sample count, time span or time step it cannot
 * use.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.BoxPlotFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.DoubleMassCurveFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ElevationFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.EnsemblePercentileExceedenceFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.FrequencyDistributionFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.GaussianCurveFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.HistoricalScatterPlotFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.HistoricalShowPeaksAboveFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.InteractionScatterPlotFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.PrincipalComponentAnalaysisFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ScatterPlotFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ShowPeaksAboveFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.AccumulationAggregationFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.AccumulationIntervalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.AggregationFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.CumulativeFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.DifferencesFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.DurationFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.HistoricalAnalysisFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.LongTermStatisticsPeriodicFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.MovingAverageFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.NormalizedFlowFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.ModelResultEstimator;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.types.GMonthDay;

/**
 * Static utility; the private constructor prevents instances.
 */
public final class TimeSeriesStatisticalFunctionFactory {

    private TimeSeriesStatisticalFunctionFactory() {}
    
    /**
     * Shortest form: passes samples 0, keepMissings false, Parameter.NONE for both parameter sets,
     * null seasons, month days and coloured seasons, and TimeSeriesDisplayOptions.NONE. Because
     * samples is 0 the sample checks always pass here, but the time span and time step checks can
     * still throw.
     */
    public static TimeSeriesStatisticalFunction createTimeSeriesStatisticalFunction(final TimeSeriesStatisticalFunction.FunctionType type,
                                                                                    final long timeSpan, final boolean ignoreMissings, final TimeStep step) {
        return createTimeSeriesStatisticalFunction(type, timeSpan, ignoreMissings, false, step, 0,
                Parameter.NONE, Parameter.NONE, null, null, null, TimeSeriesDisplayOptions.NONE);
    }

    /**
     * Returns true when the full factory would accept these settings for the type, judged only by
     * the sample, time span and time step checks; parameters, seasons and display options are not
     * examined.
     */
    public static boolean canCreateTimeSeriesStatisticalFunction(final TimeSeriesStatisticalFunction.FunctionType type,
                                                                  final long timeSpan, final TimeStep step, final long samples) {
        try {
            // Both switches list the same 28 types, so a type missing from either gives false here
            // and an exception in the factory. A null type makes the switch throw
            // NullPointerException, which the catch turns into false.
            switch (type) {
                case ACCUMULATIONINTERVAL:
                case ACCUMULATIONAGGREGATION:
                case CALENDARAGGREGATION:
                    // Calendar and accumulation types may have a time step or span but no sample
                    // count: samples must be 0.
                    checkSampleDefinition(type, samples);
                    return true;

                case CENTRALMOVINGAVERAGE:
                case MOVINGAVERAGE:
                case RELATIVEAGGREGATION:
                    // Moving averages and relative aggregation need step null and samples 0; for
                    // example MOVINGAVERAGE with samples 5 returns false.
                    checkTimeStepAndSampleDefinition(type, step, samples);
                    return true;

                case FREQUENCYDISTRIBUTION:
                case GAUSSIANCURVE:
                    // These types take neither a time span nor a time step: timeSpan must be 0 and
                    // step null.
                    checkTimeSpanAndTimeStepDefinitions(type, timeSpan, step);
                    return true;

                case CUMULATIVE:
                case DURATIONEXCEEDENCE:
                case DURATIONNONEXCEEDENCE:
                case HISTORICALSHOWPEAKSABOVE:
                case HISTORICALSHOWLOWSBELOW:
                case SHOWPEAKSABOVE:
                case SHOWLOWSBELOW:
                case SCATTERPLOT:
                case HISTORICALSCATTERPLOT:
                case INTERACTIONSCATTERPLOT:
                case PRINCIPALCOMPONENTANALYSIS:
                case PRINCIPALCOMPONENTANALYSISJACKKNIFE:
                case BOXPLOT:
                case DIFFERENCES:
                case DOUBLEMASSCURVE:
                case HISTORICALANALYSIS:
                case ENSEMBLEPERCENTILEEXCEEDENCE:
                case ELEVATION:
                case NORMALIZEDFLOW:
                case LONGTERMPERIODIC:
                    // These types have no configuration check, so they are accepted whatever the
                    // time span, step or samples.
                    return true;
            }

            return false;
        }
        catch (RuntimeException exc) {
            return false;
        }
    }

    /**
     * Middle form for functions that need parameter sets and a sample count: keepMissings stays
     * false, seasons, month days and coloured seasons stay null, and display options are NONE.
     */
    public static TimeSeriesStatisticalFunction createTimeSeriesStatisticalFunction(final TimeSeriesStatisticalFunction.FunctionType type,
                                                                                    final long timeSpan, final boolean ignoreMissings, final TimeStep step, final long samples,
                                                                                    final Parameters parameters, final Parameters secondParameters) {
        return createTimeSeriesStatisticalFunction(type, timeSpan, ignoreMissings, false, step, samples, parameters, secondParameters,
                null, null, null, TimeSeriesDisplayOptions.NONE);

    }

    /**
     * Validates the configuration for the type, then builds the matching function. displayOptions
     * must be non-null for the historical peak and low types and both principal component types,
     * because getDefaultColors is called on it; the shorter overloads supply NONE.
     */
    public static TimeSeriesStatisticalFunction createTimeSeriesStatisticalFunction(final TimeSeriesStatisticalFunction.FunctionType type,
                                                                                    final long timeSpan, final boolean ignoreMissings, final boolean keepMissings, final TimeStep step, final long samples,
                                                                                    final Parameters parameters, final Parameters secondParameters,
                                                                                    final List<Season> seasons, final List<GMonthDay> monthDays,
                                                                                    final List<ColoredSeason> coloredSeasons, final TimeSeriesDisplayOptions displayOptions) {

        TimeSeriesStatisticalFunction function = null;

        // Types whose constructor choice needs more than one line assign function and break to the
        // shared return, while the rest return directly. An unhandled type reaches default and
        // throws, so each new FunctionType needs a case here and in
        // canCreateTimeSeriesStatisticalFunction.
        switch (type) {
            case CALENDARAGGREGATION:
                checkSampleDefinition(type, samples);
                // A configured time step takes precedence: with a step the time span is ignored,
                // otherwise the time span drives the aggregation.
                if(step != null) {
                  function =  new AggregationFunction(type, step, ignoreMissings, keepMissings);
                } else {
                    function = new AggregationFunction(type, timeSpan, ignoreMissings, keepMissings);
                }
                break;
            case MOVINGAVERAGE:
            case CENTRALMOVINGAVERAGE:
                checkTimeStepAndSampleDefinition(type, step, samples);
                // Passes the time span; the step is already required to be null by the check
                // above.
                function = new MovingAverageFunction(type, timeSpan, ignoreMissings);
                break;
            case RELATIVEAGGREGATION:
                checkTimeStepAndSampleDefinition(type, step, samples);
                // ignoreMissings is not forwarded for this type: false is always passed, while
                // keepMissings is passed through.
                function = new AggregationFunction(type, timeSpan, false, keepMissings);
                break;
            case FREQUENCYDISTRIBUTION:
                checkTimeSpanAndTimeStepDefinitions(type, timeSpan, step);
                function = new FrequencyDistributionFunction(type);
                break;
            case GAUSSIANCURVE:
                checkTimeSpanAndTimeStepDefinitions(type, timeSpan, step);
                function = new GaussianCurveFunction(type);
                break;
            case ACCUMULATIONINTERVAL:
                checkSampleDefinition(type, samples);
                // These constructors take only the type, so the function is returned at once.
                return new AccumulationIntervalFunction(type);

            case ACCUMULATIONAGGREGATION:
                checkSampleDefinition(type, samples);
                return new AccumulationAggregationFunction(type);
            case DURATIONEXCEEDENCE:
            case DURATIONNONEXCEEDENCE:
                return new DurationFunction(type, ignoreMissings);
            case CUMULATIVE:
                return new CumulativeFunction(type);
            case HISTORICALSHOWPEAKSABOVE:
            case HISTORICALSHOWLOWSBELOW:
                // coloredSeasons is null when reached through the shorter overloads and is passed
                // on as is.
                return new HistoricalShowPeaksAboveFunction(type, coloredSeasons, displayOptions.getDefaultColors());
            case SHOWPEAKSABOVE:
            case SHOWLOWSBELOW:
                return new ShowPeaksAboveFunction(type, coloredSeasons);
            case SCATTERPLOT:
                return new ScatterPlotFunction(type, coloredSeasons);
            case HISTORICALSCATTERPLOT:
                return new HistoricalScatterPlotFunction(type, coloredSeasons, displayOptions);
            case INTERACTIONSCATTERPLOT:
                return new InteractionScatterPlotFunction(type);
            case PRINCIPALCOMPONENTANALYSIS:
                // Both principal component types use the same class and differ only in the RMSE
                // calculation method passed.
                return new PrincipalComponentAnalaysisFunction(type, parameters, secondParameters, ModelResultEstimator.RmseCalculationMethod.REGULAR, displayOptions.getDefaultColors());
            case PRINCIPALCOMPONENTANALYSISJACKKNIFE:
                return new PrincipalComponentAnalaysisFunction(type, parameters, secondParameters, ModelResultEstimator.RmseCalculationMethod.JACKKNIFE, displayOptions.getDefaultColors());
            case BOXPLOT:
                return new BoxPlotFunction(type);
            case DIFFERENCES:
                return new DifferencesFunction(type);
            case DOUBLEMASSCURVE:
                return new DoubleMassCurveFunction(type);
            case HISTORICALANALYSIS:
                // seasons and monthDays reach only this type in the factory; they are null when
                // called through the shorter overloads.
                return new HistoricalAnalysisFunction(type, seasons, monthDays);
            case ENSEMBLEPERCENTILEEXCEEDENCE:
                return new EnsemblePercentileExceedenceFunction(type);
            case ELEVATION:
                return new ElevationFunction(type);
            case NORMALIZEDFLOW:
                return new NormalizedFlowFunction(type);
            case LONGTERMPERIODIC:
                // Receives the time span and ignoreMissings but has no check, so any time step or
                // sample count is accepted and simply not used.
                return new LongTermStatisticsPeriodicFunction(type, timeSpan, ignoreMissings);
            default:
                    throw new RuntimeException("Function type " + type + " is not handled by the Function Factory, please add this function type to the factory");
        }

        return function;
    }

    /**
     * Accepts only samples equal to 0; any other count, negative ones included, throws.
     */
    private static void checkSampleDefinition(TimeSeriesStatisticalFunction.FunctionType type, long samples) throws RuntimeException {
        if (samples != 0)
            throw new RuntimeException("Function type " + type + " cannot handle samples, please change the configuration of the statisticalFunction.");
    }

    /**
     * timeSpan must be 0; the message names the configuration option movingAccumulationTimeSpan.
     */
    private static void checkTimeSpanDefinition(TimeSeriesStatisticalFunction.FunctionType type, long timeSpan) throws RuntimeException {
        if (timeSpan != 0)
            throw new RuntimeException("Function type " + type + " cannot handle movingAccumulationTimeSpan, please change the configuration of the statisticalFunction.");
    }

    /**
     * step must be null, otherwise the type is rejected.
     */
    private static void checkTimeStepDefinition(TimeSeriesStatisticalFunction.FunctionType type, TimeStep step) throws RuntimeException {
        if (step != null)
            throw new RuntimeException("Function type " + type + " cannot handle timeStep, please change the configuration of the statisticalFunction.");
    }


    /**
     * Checks the time span first, so when both are set the time span message is the one thrown.
     */
    private static void checkTimeSpanAndTimeStepDefinitions(TimeSeriesStatisticalFunction.FunctionType type, long timeSpan, TimeStep step) throws RuntimeException {
        checkTimeSpanDefinition(type, timeSpan);
        checkTimeStepDefinition(type, step);
    }

    /**
     * Checks the step before the sample count, so the step message wins when both are wrong.
     */
    private static void checkTimeStepAndSampleDefinition(TimeSeriesStatisticalFunction.FunctionType type, TimeStep step, final long samples) throws RuntimeException {
        checkTimeStepDefinition(type, step);
        checkSampleDefinition(type, samples);
    }
}
