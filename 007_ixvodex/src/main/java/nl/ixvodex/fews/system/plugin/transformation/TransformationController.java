/*
 * Runs configured transformation sets against time series read from a data store and writes the
 * results back. Both entry points, run and initialTransformation, build a TimeSeriesView and hand
 * it to transform, which processes each transformation set in turn. For each set, output variables
 * are read first and give the period used to read the inputs. Forecast time is then copied from
 * inputs to outputs, and the set is dispatched by its configured choice to one transformator or to
 * the statistics routine. Input and output maps and lists are created per set and filled in place
 * by every step, then flagged and written back.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.AggregationComplexType;
import nl.ixvodex.fews.castor.ArithmeticFunctionComplexType;
import nl.ixvodex.fews.castor.DisaggregationComplexType;
import nl.ixvodex.fews.castor.HarmonicComponentComplexType;
import nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.StatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.StatisticalMethodsComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.statistics.DescriptiveStatistics;
import nl.ixvodex.fews.system.plugin.transformation.statistics.Statistics;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStepType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class TransformationController extends DeprecatedAbstractWorkflowPlugin {
    private static final Logger log = LogManager.getLogger();
    public static final String ANYTYPE = "any";

    /**
     * Builds the aggregation transformator from its Castor configuration and applies it once;
     * results land in the output map and lists passed in, so the caller writes them afterwards.
     */
    private void transformAggregateFunction(String transformationId,
                                            AggregationComplexType aggregate,
                                            HashMap inputSeries,
                                            ArrayList inputVariableIds,
                                            ArrayList inputTimeSeries,
                                            HashMap outputSeries,
                                            ArrayList outputVariableIds,
                                            ArrayList outputTimeSeries)
            throws WorkflowPluginException {
        AggregateTransformator.createFromCastor(transformationId, aggregate).
                transform(inputSeries, inputVariableIds, inputTimeSeries,
                        outputSeries, outputVariableIds, outputTimeSeries);
    }

    /**
     * Same pattern as the aggregate path but for disaggregation; the caller's output collections
     * are filled in place and nothing is returned.
     */
    private void transformDisaggregateFunction(String transformationId,
                                               DisaggregationComplexType disaggregate,
                                               HashMap inputSeries,
                                               ArrayList inputVariableIds,
                                               ArrayList inputTimeSeries,
                                               HashMap outputSeries,
                                               ArrayList outputVariableIds,
                                               ArrayList outputTimeSeries)
            throws WorkflowPluginException {
        DisaggregateTransformator.createFromCastor(transformationId, disaggregate).
                transform(inputSeries, inputVariableIds, inputTimeSeries,
                        outputSeries, outputVariableIds, outputTimeSeries);
    }

    /**
     * Unlike aggregation, the transformator also needs the region configuration and the set-level
     * log level, which may be null when the configuration has none.
     */
    private void transformHydroMeteoFunction(String transformationId,
                                             HydroMeteoFunctionComplexType hydroMeteoFunction,
                                             HashMap inputSeries,
                                             ArrayList inputVariableIds,
                                             ArrayList inputTimeSeries,
                                             HashMap outputSeries,
                                             ArrayList outputVariableIds,
                                             ArrayList outputTimeSeries,
                                             DeprecatedRatingCurves ratingCurves,
                                             LogLevelEnumStringType logLevel)
            throws WorkflowPluginException, ValidationException {
        HydroMeteoTransformator hydroMeteo = HydroMeteoTransformator.
                createFromCastor(transformationId, hydroMeteoFunction,
                        getRegionConfig(), logLevel);
        // Time zero must be set before transform is called, because it is taken from the task run
        // descriptor rather than from the Castor configuration.
        hydroMeteo.setTime0(getTaskRunDescriptor().getTime0());
        // Rating curves are handed to transform separately, taken by the caller from the region
        // configuration's deprecated rating curves.
        hydroMeteo.transform(inputSeries, inputVariableIds, inputTimeSeries,
                outputSeries, outputVariableIds, outputTimeSeries, ratingCurves);
    }

    /**
     * Builds a rule-based transformator with the region configuration, gives it the run's time
     * zero, then transforms; any exception from either step propagates unchanged.
     */
    private void transformRuleBasedFunction(String transformationId,
                                            RuleBasedTransformationComplexType ruleBased,
                                            HashMap inputSeries,
                                            ArrayList inputVariableIds,
                                            ArrayList inputTimeSeries,
                                            HashMap outputSeries,
                                            ArrayList outputVariableIds,
                                            ArrayList outputTimeSeries)
            throws Exception {
        RuleBasedTransformator ruleBasedTransformator = RuleBasedTransformator.
                createFromCastor(transformationId, ruleBased,
                        getRegionConfig());
        ruleBasedTransformator.setTime0(getTaskRunDescriptor().getTime0());
        ruleBasedTransformator.transform(inputSeries, inputVariableIds,
                inputTimeSeries, outputSeries, outputVariableIds,
                outputTimeSeries);
    }

    /**
     * Runs every statistical function of one statistics block. Each function reads one input
     * variable and writes one output variable, both looked up in the maps by id. Seasons are
     * shared by all functions of the block. A function with no input series is skipped, while
     * missing output variables, empty output, mismatched series types or unsupported functions
     * abort the whole block with an exception.
     */
    private void statisticalFunction(String transformationId,
                                     StatisticalMethodsComplexType type,
                                     HashMap inputSeries,
                                     ArrayList inputVariableIds,
                                     ArrayList inputTimeSeries,
                                     HashMap outputSeries,
                                     ArrayList outputVariableIds,
                                     ArrayList outputTimeSeries)
            throws WorkflowPluginException {
        // Seasons are converted once for the whole block; a validation failure on any one of them
        // aborts before any function runs.
        SeasonComplexType[] seasonsArray = type.getSeason();
        Season[] seasons = new Season[seasonsArray.length];
        for (int i = 0; i < seasonsArray.length; i++) {
            try {
                seasons[i] = CastorUtils.createSeasonFromCastor(seasonsArray[i]);
            } catch (ValidationException e) {
                throw new WorkflowPluginException(" Error reading Seasons from XML fle");
            }
        }
        StatisticalFunctionComplexType[] statisticalFunctionComplexTypes = type.getFunction();
        // Both counts come from the lists, not from a single variable, so the check applies to the
        // whole block. For example, 3 output locations against 2 input locations throws before any
        // statistics are computed.
        int nLocations = TransformationUtils.getMaxLocations(outputTimeSeries);
        int nInputLocations = TransformationUtils.getMaxLocations(inputTimeSeries);
        if (nInputLocations != nLocations) {
            throw new IllegalArgumentException(" Statistics Function : number of Locations for output as well as for input must be the same");
        }
        if (log.isDebugEnabled()) {
            log.debug("Starting " + (isEnsemble() ? "Ensemble" : "") + " Statistics Function with id - " + transformationId);
        }
        for (int iFunction = 0; iFunction < statisticalFunctionComplexTypes.length; iFunction++) {
            StatisticalFunctionComplexType statisticalFunctionComplexType = statisticalFunctionComplexTypes[iFunction];
            String statisticsFunction = statisticalFunctionComplexType.getFunction().toString();
            boolean isBlockFunction = statisticalFunctionComplexType.getIsBlockFunction();
            boolean calculatePerSeason = statisticalFunctionComplexType.getSeasonal();
            // Block mode and seasons exclude each other; when seasons exist the flag is cleared
            // for this function only and a warning is logged.
            if (seasons.length > 0 && isBlockFunction) {
                isBlockFunction = false;
                log.warn(" Block Function functionality is switched off because Seasons are defined for Transformation - " + transformationId);
            }

            // A combined result over seasons needs seasons, so without any the function is forced
            // to per-season mode. For example, seasonal=false with zero seasons ends with
            // calculatePerSeason=true.
            if (!calculatePerSeason && seasons.length <= 0) {
                calculatePerSeason = true;
                log.warn(" Combined result for seasons not possible because Seasons are not defined for Transformation - " + transformationId);
            }

            String inputVariableId = statisticalFunctionComplexType.getInputVariableId();
            if (!inputSeries.containsKey(inputVariableId)) {
                throw new WorkflowPluginException("Input Time Series does not contain Variable " + inputVariableId);
            }
            TimeSeriesArrays timeSeries = (TimeSeriesArrays) inputSeries.get(inputVariableId);
            // An empty input is not an error: the function is skipped and the loop moves on to the
            // next one, whereas an empty output below throws.
            if (timeSeries.isEmpty()) {
                if (log.isInfoEnabled()) {
                    log.info("No Input Time Series available for " + inputVariableId);
                }
                continue;
            }
            String outputVariableId = statisticalFunctionComplexType.getOutputVariableId();
            if (!outputSeries.containsKey(outputVariableId)) {
                throw new WorkflowPluginException("Output Time Series does not contain Variable " + outputVariableId + " for Statistics Function Type " + statisticsFunction);
            }
            TimeSeriesArrays outputTimeSerie = (TimeSeriesArrays) outputSeries.get(outputVariableId);
            if (outputTimeSerie.isEmpty()) {
                throw new WorkflowPluginException("No Output Time Series available for " + outputVariableId);
            }
            // Only the first input and first output series are compared, so the rule assumes all
            // series within one variable share a type.
            if (timeSeries.get(0).getType() != outputTimeSerie.get(0).getType()) {
                throw new WorkflowPluginException("Output Time Series should be of same Type as Input Time Series");
            }

            // Only logs warnings about seasons with no data or overlapping seasons; it never stops
            // the run.
            validateSeasons(seasons, timeSeries);

            Statistics stats = null;
            // Descriptive statistics is the only implementation, so stats stays null for any other
            // function name and the check below rejects it.
            if (isDescriptiveStatistics(statisticsFunction)) {
                stats = new DescriptiveStatistics(statisticsFunction, isBlockFunction, isEnsemble(), calculatePerSeason, getTaskRunDescriptor().getTime0());
                // Percentile functions need a value from the configuration, passed on as is.
                if (isPercentile(statisticsFunction)) {
                    if (!statisticalFunctionComplexType.hasValue()) {
                        throw new WorkflowPluginException("Percentile value required for Statistics Function Type " + statisticsFunction);
                    } else {
                        ((DescriptiveStatistics) stats).setPercentile(statisticalFunctionComplexType.getValue());
                    }
                }
                // The quartile value is cast to int, so a configured 2.7 becomes quartile 2.
                if (isQuartile(statisticsFunction)) {
                    if (!statisticalFunctionComplexType.hasValue()) {
                        throw new WorkflowPluginException("Quartile value required for Statistics Function Type " + statisticsFunction);
                    } else {
                        ((DescriptiveStatistics) stats).setQuartile((int) statisticalFunctionComplexType.getValue());
                    }
                }
            }
            if (stats == null) {
                throw new WorkflowPluginException
                        ("Statistical Function " + statisticsFunction + "not supported");
            }
            // The configuration attribute is inverted: ignoreMissing=true sets
            // allowMissingValues=false. Without the attribute, the Statistics default is left
            // untouched.
            if (statisticalFunctionComplexType.hasIgnoreMissing()) {
                stats.setAllowMissingValues(!statisticalFunctionComplexType.getIgnoreMissing());
            }

            // One stats object is reused for every season. setPeriods replaces the periods before
            // each run, and seasons that fall outside the input period are skipped.
            if (seasons.length > 0) {
                for (Season season : seasons) {
                    Period[] periods = season.getContainingPeriods(timeSeries.getPeriod());
                    if (periods != null && periods.length > 0) {
                        ((DescriptiveStatistics) stats).setPeriods(periods);
                        setupStatisticsRun(stats, timeSeries, outputTimeSerie);
                    }
                }
            } else {
                setupStatisticsRun(stats, timeSeries, outputTimeSerie);
            }
        }
    }

    /**
     * In ensemble mode, all members for one location are evaluated together and written to the
     * first output series found for that location; locations without output are warned about and
     * skipped. Otherwise each input series is evaluated alone against the output matched by
     * original location.
     */
    private void setupStatisticsRun(Statistics stats, TimeSeriesArrays timeSeries, TimeSeriesArrays outputTimeSerie) {
        if (log.isDebugEnabled()) {
            log.debug("Starting " + (stats.isEnsemble() ? "Ensemble" : "") + " Statistics Function - " + stats.getStatisticsFunction());
        }
        if (stats.isEnsemble()) {
            Locations locations = getLocationList(timeSeries);
            int maxLocations = locations.size();
            for (int iLocation = 0; iLocation < maxLocations; iLocation++) {
                Location location = locations.get(iLocation);
                TimeSeriesArrays subTimeSeries = getTimeSeriesPerLocation(timeSeries, location);
                TimeSeriesArrays outputTimeSeries = getTimeSeriesPerLocation(outputTimeSerie, location);
                if (outputTimeSeries.isEmpty()) {
                    log.warn("No output Series found for location " + location);
                    continue;
                }
                stats.evaluateStats(subTimeSeries, outputTimeSeries.get(0));
            }
        } else {
            for (int iSerie = 0; iSerie < timeSeries.size(); iSerie++) {
                TimeSeriesArray inputTimeSerie = timeSeries.get(iSerie);
                stats.evaluateStats(inputTimeSerie, matchOutputToInput(inputTimeSerie, outputTimeSerie));
            }
        }
    }

    /**
     * Collects the series whose header location equals the given one, keeping input order. When
     * headers are plain Strings there are no locations to compare, so an empty set is returned.
     * The first series is read for its header class, so the input must not be empty.
     */
    private TimeSeriesArrays getTimeSeriesPerLocation(TimeSeriesArrays timeSeries, Location location) {
        Class stringClass = "".getClass();
        Class headerClass = timeSeries.get(0).getHeader().getClass();
        TimeSeriesArrays subTimeSeries = new TimeSeriesArrays(
                headerClass, 1);
        if (headerClass.equals(stringClass)) {
            return subTimeSeries;
        }
        for (int iSerie = 0; iSerie < timeSeries.size(); iSerie++) {
            TimeSeriesArray serie = timeSeries.get(iSerie);
            if (location.equals(((FewsTimeSeriesHeader) serie.getHeader()).getLocation())) {
                subTimeSeries.add(serie);
            }
        }
        return subTimeSeries;
    }

    /**
     * Builds the distinct locations of the series in first-seen order, using a linear contains
     * check. For example, headers at A, B, A give [A, B]. String headers yield null.
     */
    private Locations getLocationList(TimeSeriesArrays timeSeries) {
        Class stringClass = "".getClass();
        Class headerClass = timeSeries.get(0).getHeader().getClass();
        TimeSeriesArrays subTimeSeries = new TimeSeriesArrays(headerClass, 1);
        if (headerClass.equals(stringClass)) {
            return null;
        }

        ArrayList<Location> locationList = new ArrayList<Location>();
        for (int iSerie = 0; iSerie < timeSeries.size(); iSerie++) {
            Location location = ((FewsTimeSeriesHeader) timeSeries.get(iSerie).getHeader()).getLocation();
            if (!locationList.contains(location)) {
                locationList.add(location);
            }
        }
        return LocationUtils.asList(locationList);
    }

    /**
     * Pairs an input with the output that has the same original location and returns the first
     * such output. With String headers the first output is used. When no output matches, a
     * RuntimeException carrying the location is thrown.
     */
    private TimeSeriesArray matchOutputToInput(TimeSeriesArray input, TimeSeriesArrays outputs) {
        Class stringClass = "".getClass();
        if (input.getHeader().getClass().equals(stringClass)) {
            return outputs.get(0);
        }
        Location location = ((FewsTimeSeriesHeader) input.getHeader()).getOriginalLocation();
        for (int iSerie = 0; iSerie < outputs.size(); iSerie++) {
            TimeSeriesArray timeSeries = outputs.get(iSerie);
            Location originalLocation = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getOriginalLocation();
            if (originalLocation.equals(location)) {
                return timeSeries;
            }
        }
        throw new RuntimeException("No outputtimeseries found for location " + location);
    }

    /**
     * True for both exceedance and non-exceedance percentiles, since both need a percentile value.
     */
    private boolean isPercentile(String stringFunction) {
        return stringFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString());
    }

    /**
     * Quartile is the only function that reads its value as a whole number.
     */
    private boolean isQuartile(String stringFunction) {
        return stringFunction.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString());
    }

    /**
     * Matches the function name against the enum's string forms. Every function listed here,
     * including percentiles, quartile and R-squared, is handled by DescriptiveStatistics.
     */
    private boolean isDescriptiveStatistics(String stringFunction) {
        return stringFunction.equals(StatisticalFunctionsEnumStringType.MAX.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.MIN.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.SUM.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.COUNT.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.MEAN.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.MEDIAN.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.KURTOSIS.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.SKEWNESS.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.STANDARDDEVIATION.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.VARIANCE.toString())
                || stringFunction.equals(StatisticalFunctionsEnumStringType.RSQUARED.toString());
    }

    /**
     * Reports problems without throwing. It first warns about each season with no period inside
     * the data period, then checks every ordered pair of distinct seasons. For pair (i, j), only
     * the first two periods of season j within the data are tested against season i. With 3
     * seasons that is 6 ordered pairs, so one overlap can be reported twice, once in each
     * direction.
     */
    private void validateSeasons(Season[] seasons, TimeSeriesArrays timeSeries) {
        if (seasons.length <= 0) {
            return;
        }
        for (Season season : seasons) {
            Period[] periods = season.getContainingPeriods(timeSeries.getPeriod());
            if (periods == null || periods.length == 0) {
                log.warn(" No valid data found within the given season " + season);
            }
        }
        for (int iSeason = 0; iSeason < seasons.length; iSeason++) {
            for (int jSeason = 0; jSeason < seasons.length; jSeason++) {
                if (jSeason == iSeason) {
                    continue;
                }
                Period[] periods = seasons[jSeason].getContainingPeriods(timeSeries.getPeriod());
                if (periods != null && periods.length > 0) {
                    if (seasons[iSeason].isAnyTimeCommon(periods[0])) {
                        log.warn(" Seasons " + seasons[iSeason] + " and " + seasons[jSeason] + " overlap");
                    } else if (periods.length > 1 && seasons[iSeason].isAnyTimeCommon(periods[1])) {
                        log.warn(" Seasons " + seasons[iSeason] + " and " + seasons[jSeason] + " overlap");
                    }
                }
            }
        }

    }

    /**
     * Transposes a list of statistic series into per-member series. Input is N arrays of M points
     * each, and output is M arrays of N points each. Point iStat of output array iEnsemble holds
     * stats[iStat] value iEnsemble, placed at that point's time plus iStat time steps. For
     * example, with 3 hourly arrays of 4 points, output array 1 gets stats[0], stats[1] and
     * stats[2] at index 1 on times t1, t1+1h and t1+2h.
     */
    public TimeSeriesArrays ensembleTimeSeriesTransform(TimeSeriesArrays stats) throws WorkflowPluginException {
        int nEnsembles = stats.get(0).size();
        // At least two points are required, and the regular step below reads getTime(1).
        if (nEnsembles <= 1) {
            throw new WorkflowPluginException("To perform ensemble stats the number of time series data points must be greater than 1.");
        }
        // The step is the gap between the first two times of the first array, or 1 for irregular
        // series so each statistic is shifted by one unit.
        long timeStep = stats.get(0).getTimeStep().getType() == TimeStepType.IRREGULAR ? 1l : stats.get(0).getTime(1) - stats.get(0).getTime(0);
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(stats.getHeaderClass(), nEnsembles);
        for (int iE = 0; iE < nEnsembles; iE++) {
            // Coverage data is rejected inside the loop, so the check stops the run on the first
            // member before any arrays are filled.
            if (!stats.containsCoverages()) {
                TimeSeriesArray firstOriginalArray = stats.get(0);
                // Every output array copies the header and time step of the first statistic array
                // and is sized for one point per statistic.
                TimeSeriesArray timeSeriesArray = new TimeSeriesArray(firstOriginalArray.getHeader(), firstOriginalArray.getTimeStep(), stats.size());
                timeSeriesArrays.add(timeSeriesArray);
            } else {
                throw new WorkflowPluginException("The input times series must be simple scalar series to process statistics.");
            }
        }
        for (int iEnsemble = 0; iEnsemble < timeSeriesArrays.size(); iEnsemble++) {
            TimeSeriesArray currentEnsemble = timeSeriesArrays.get(iEnsemble);
            int nStats = stats.size();
            for (int iStat = 0; iStat < nStats; iStat++) {
                TimeSeriesArray timeSeriesArrayStat = stats.get(iStat);
                long time = timeSeriesArrayStat.getTime(iEnsemble) + iStat * timeStep;
                double newValue = timeSeriesArrayStat.getValue(iEnsemble);
                currentEnsemble.putValue(time, newValue);
            }
        }
        return timeSeriesArrays;
    }

    /**
     * init must come first, because getConfigFile, getRegionConfig and getTaskRunDescriptor used
     * afterwards depend on it. The view is scoped to the module instance and ensemble of this run.
     */
    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile configFile)
            throws Exception {
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
        TransformationSetsComplexType transformationSets = (TransformationSetsComplexType) getConfigFile().unmarshal(TransformationSetsComplexType.class, taskRunDescriptor);
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        transform(timeSeriesView, getRegionConfig(), transformationSets);
    }

    /**
     * Entry point that skips init: it checks its arguments, stores the task run and ensemble
     * itself, and takes the region configuration from the task run's runtime. The view here is
     * built from the task run and its time zero only.
     */
    public void initialTransformation(
            TransformationSetsComplexType transformationSets
            , DataStore dataStore
            , TaskRunDescriptor taskRunDescriptor
            , Ensemble ensemble
    )
            throws Exception {
        if (dataStore == null) {
            throw new IllegalArgumentException("datastore is null");
        }
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("taskRunDescriptor is null");
        }
        if (ensemble == null) {
            throw new IllegalArgumentException("ensembleMember is null");
        }
        setTaskRunDescriptor(taskRunDescriptor);
        setEnsemble(ensemble);
        RegionConfig config = getTaskRunDescriptor()
                .getRunTime()
                .getRegionConfig();
        TimeSeriesView timeSeriesView = dataStore
                .createTimeSeriesView(taskRunDescriptor
                        , taskRunDescriptor.getTime0()
                );
        transform(timeSeriesView, config, transformationSets);
    }

    /**
     * Processes one transformation set end to end: read outputs, read inputs, settle the period,
     * copy forecast time, run exactly one kind of transformation, then flag and write outputs.
     */
    private void transformTransformationSet(TimeSeriesView timeSeriesView,
                                            RegionConfig regionConfig,
                                            TransformationSetComplexType transformationSet,
                                            LogLevelEnumStringType logLevel)
            throws Exception {
        String transformationId = transformationSet.getTransformationId();
        HashMap outputSeries = new HashMap();
        ArrayList outputVariableIds = new ArrayList();
        ArrayList outputTimeSeries = new ArrayList();
        // Outputs are read before inputs because the period they return bounds the input read.
        Period period = getOutputVariables(timeSeriesView, transformationSet.getOutputVariable(), regionConfig, outputSeries, outputVariableIds, outputTimeSeries);
        HashMap inputSeries = new HashMap();
        ArrayList inputVariableIds = new ArrayList();
        ArrayList inputTimeSeries = new ArrayList();
        getInputVariables(timeSeriesView, transformationSet, regionConfig, inputSeries, inputVariableIds, inputTimeSeries, period);
        // Period.NEVER from the outputs means the period comes from the inputs instead. The
        // outputs are only stretched to it when that period is bounded, so not NEVER and not
        // ANY_TIME.
        if (period == Period.NEVER) {
            period = TransformationUtils.getPeriod(inputSeries);
            if (period != Period.NEVER && period != Period.ANY_TIME) {
                TransformationUtils.ensurePeriod(outputSeries, period);
            }
        }
        // Forecast time is copied before any transformation runs, so transformators already see it
        // on the outputs.
        setForecastTime(inputSeries, outputSeries);
        // The first branch that matches wins, in this order: arithmetic, aggregate, disaggregate,
        // hydro-meteo, rule-based, statistics. Arithmetic and hydro-meteo may hold several
        // functions, applied one after another on the same maps, so later functions see earlier
        // results.
        if (transformationSet.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0) {
            for (Enumeration e = transformationSet.getTransformationSetComplexTypeChoice().enumerateArithmeticFunction(); e.hasMoreElements(); ) {
                ArithmeticFunctionComplexType arithmeticFunction = (ArithmeticFunctionComplexType) e.nextElement();
                ArithmeticFunctionTransformator arithmeticFunctionTransformator = ArithmeticFunctionTransformator.
                        createFromCastor(transformationId, arithmeticFunction, regionConfig);
                arithmeticFunctionTransformator.transform(inputSeries, inputVariableIds, inputTimeSeries,
                        outputSeries, outputVariableIds, outputTimeSeries);
            }
        } else if (transformationSet.getTransformationSetComplexTypeChoice().getAggregate() != null) {
            AggregationComplexType aggregate = transformationSet.getTransformationSetComplexTypeChoice().getAggregate();
            transformAggregateFunction(transformationId, aggregate, inputSeries, inputVariableIds,
                    inputTimeSeries, outputSeries, outputVariableIds, outputTimeSeries);
        } else if (transformationSet.getTransformationSetComplexTypeChoice().getDisaggregate() != null) {
            DisaggregationComplexType disaggregate = transformationSet.getTransformationSetComplexTypeChoice().getDisaggregate();
            transformDisaggregateFunction(transformationId, disaggregate, inputSeries, inputVariableIds,
                    inputTimeSeries, outputSeries, outputVariableIds, outputTimeSeries);
        } else if (transformationSet.getTransformationSetComplexTypeChoice().getHydroMeteoFunctionCount() > 0) {
            for (Enumeration e = transformationSet.getTransformationSetComplexTypeChoice().
                    enumerateHydroMeteoFunction(); e.hasMoreElements(); ) {
                HydroMeteoFunctionComplexType hydroMeteoFunction = (HydroMeteoFunctionComplexType) e.nextElement();
                transformHydroMeteoFunction(transformationId, hydroMeteoFunction, inputSeries, inputVariableIds,
                        inputTimeSeries, outputSeries, outputVariableIds, outputTimeSeries,
                        regionConfig.getDeprecatedRatingCurves(), logLevel);
            }
        } else if (transformationSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null) {
            RuleBasedTransformationComplexType ruleBased = transformationSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation();
            transformRuleBasedFunction(transformationId, ruleBased, inputSeries, inputVariableIds,
                    inputTimeSeries, outputSeries, outputVariableIds, outputTimeSeries);
        } else if (transformationSet.getTransformationSetComplexTypeChoice().getStatistics() != null) {
            StatisticalMethodsComplexType statistics = transformationSet.getTransformationSetComplexTypeChoice().getStatistics();
            statisticalFunction(transformationId, statistics, inputSeries, inputVariableIds,
                    inputTimeSeries, outputSeries, outputVariableIds, outputTimeSeries);
        } else {
            throw new WorkflowPluginException("Transformation type not supported at present");
        }
        // Writing happens only after the chosen transformation completes; an exception before this
        // point leaves this set's outputs unwritten.
        writeOutputVariables(timeSeriesView, transformationSet, outputSeries);
    }

    /**
     * Sets run in configuration order with the same view and log level. An exception in one set
     * stops all sets after it.
     */
    private void transform(TimeSeriesView timeSeriesView,
                           RegionConfig regionConfig,
                           TransformationSetsComplexType transformationSets)
            throws Exception {
        LogLevelEnumStringType logLevel = null;
        if (transformationSets.getLogLevel() != null) {
            logLevel = transformationSets.getLogLevel();
        }
        for (Enumeration e = transformationSets.enumerateTransformationSet(); e.hasMoreElements(); ) {
            TransformationSetComplexType transformationSet = (TransformationSetComplexType) e.nextElement();
            transformTransformationSet(timeSeriesView, regionConfig, transformationSet, logLevel);
        }
    }

    /**
     * Takes the largest forecast time among input series whose time series type has an external
     * forecast time, then stamps it on every output series of such a type. If no input qualifies,
     * Long.MIN_VALUE is written. Map values that are not TimeSeriesArrays, such as harmonic
     * component arrays, are skipped. On the output side the header is cast without an instanceof
     * check.
     */
    private void setForecastTime(HashMap inputSeries, HashMap outputSeries) {
        long forecastTime = Long.MIN_VALUE;
        for (Object value : inputSeries.values()) {
            if (value instanceof TimeSeriesArrays) {
                TimeSeriesArrays tsa = (TimeSeriesArrays) value;
                for (int idx = 0, size = tsa.size(); idx < size; idx++) {
                    TimeSeriesArray ts = tsa.get(idx);
                    if (ts.getHeader() instanceof FewsTimeSeriesHeader &&
                            ((FewsTimeSeriesHeader) ts.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
                        long ft = ts.getForecastTime();
                        if (ft > forecastTime) {
                            forecastTime = ft;
                        }
                    }
                }
            }
        }
        for (Object value : outputSeries.values()) {
            if (value instanceof TimeSeriesArrays) {
                TimeSeriesArrays tsa = (TimeSeriesArrays) value;
                for (int idx = 0, size = tsa.size(); idx < size; idx++) {
                    TimeSeriesArray ts = tsa.get(idx);
                    if (((FewsTimeSeriesHeader) ts.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
                        ts.setForecastTime(forecastTime);
                    }
                }
            }
        }
    }

    /**
     * Flags are updated before writing, and output variables are then written in configuration
     * order from the filled output map.
     */
    private void writeOutputVariables(TimeSeriesView timeSeriesView,
                                      TransformationSetComplexType transformationSet,
                                      HashMap outputSeries)
            throws ValidationException, DataStoreException {
        updateFlags(outputSeries);
        for (Enumeration e = transformationSet.enumerateOutputVariable(); e.hasMoreElements(); ) {
            VariableComplexType outputVariable = (VariableComplexType) e.nextElement();
            writeOutputTimeSeries(outputVariable, outputSeries, timeSeriesView);
        }
    }

    /**
     * Casts every output map value to TimeSeriesArrays, so the output map must hold only series
     * collections.
     */
    private void updateFlags(HashMap outputSeries) {
        for (TimeSeriesArrays tsas : (Collection<TimeSeriesArrays>) outputSeries.values()) {
            updateFlags(tsas);
        }
    }

    /**
     * A series has all its values flagged as original only when it holds at least one non-missing
     * value and its set's mode is ADD_ORIGINALS. A fully missing series is left unflagged.
     */
    private void updateFlags(TimeSeriesArrays tsas) {
        for (int i = 0, n = tsas.size(); i < n; i++) {
            TimeSeriesArray tsa = tsas.get(i);
            if (tsa.containsNonMissingValue() && ((FewsTimeSeriesHeader) tsa.getHeader()).
                    getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.ADD_ORIGINALS) {
                TimeSeriesUtils.flagValuesAsOriginal(tsa, 0, tsa.size());
            }
        }
    }

    private void getInputVariables(TimeSeriesView timeSeriesView,
                                   TransformationSetComplexType transformationSet,
                                   RegionConfig regionConfig,
                                   HashMap inputSeries,
                                   ArrayList inputVariableIds,
                                   ArrayList inputTimeSeries,
                                   Period period)
            throws ValidationException, DataStoreException,
            WorkflowPluginException {
        VariableComplexType[] inputVariables = transformationSet.getInputVariable();
        // When the overload reports true, harmonic components are not read at all.
        if (getInputVariables(timeSeriesView, inputVariables, regionConfig, inputSeries,
                inputVariableIds, inputTimeSeries, period, null,
                false)) {
            return;
        }
        // Each variable with harmonic components stores its names, amplitudes and phases under
        // fixed keys. A second such variable therefore overwrites the first one's arrays.
        for (int idx = 0; idx < inputVariables.length; idx++) {
            VariableComplexType variable = inputVariables[idx];
            if (variable.getVariableComplexTypeSequence2() != null) {
                // An absent variable id falls back to an empty id, and the same id is added to
                // both lists, so the input series list may hold a plain id here instead of a
                // series.
                String variableId = "";
                if (variable.getVariableId() != null) {
                    variableId = variable.getVariableId();
                }
                HarmonicComponentComplexType[] hcs = variable.getVariableComplexTypeSequence2().getComponent();
                int n = hcs.length;
                float[] amplitudes = new float[n];
                float[] phases = new float[n];
                String[] names = new String[n];
                for (int i = 0; i < n; i++) {
                    HarmonicComponentComplexType hc = hcs[i];
                    amplitudes[i] = hc.getAmplitude();
                    phases[i] = hc.getPhase();
                    names[i] = hc.getName().toString();
                }
                inputSeries.put("names", names);
                inputSeries.put("amplitudes", amplitudes);
                inputSeries.put("phases", phases);
                inputVariableIds.add(variableId);
                inputTimeSeries.add(variableId);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
