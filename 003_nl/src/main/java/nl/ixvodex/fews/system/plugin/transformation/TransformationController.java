/*
 * Runs configured transformation sets over stored time series. The entry point is run or
 * initialTransformation: each builds a TimeSeriesView and passes it, with the region config, to
 * transform, which processes each transformation set in configuration order. For every set, output
 * series are gathered before input series, because the output period bounds the inputs read; both
 * land in maps keyed by variable id, with parallel id and name lists. Forecast times are then
 * copied from inputs to outputs, exactly one transformation kind is applied to the shared maps,
 * and the outputs are flagged and written. Statistical functions are evaluated here through
 * DescriptiveStatistics, per season and either per location (ensemble mode) or per input/output
 * pair, relying on the task run descriptor and ensemble set beforehand.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Entry;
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

@Deprecated
public class TransformationController extends DeprecatedAbstractWorkflowPlugin {

    private static final Logger log = LogManager.getLogger();
    public static final String ANYTYPE = "any";

    /**
     * Builds an AggregateTransformator from the castor config and hands it the same input and
     * output maps that writeOutputVariables later writes, so its results reach storage only
     * through outputSeries.
     */
    private void transformAggregateFunction(String transformationId, AggregationComplexType aggregationComplexType,
                                            HashMap inputSeries, ArrayList inputVariableIds, ArrayList inputVariableNames, HashMap outputSeries,
                                            ArrayList outputVariableIds, ArrayList outputVariableNames) throws WorkflowPluginException {
        AggregateTransformator transformator = AggregateTransformator.createFromCastor(transformationId,
                aggregationComplexType);
        transformator.transform(inputSeries, inputVariableIds, inputVariableNames,
                outputSeries, outputVariableIds, outputVariableNames);

    }

    /**
     * Same pattern as the aggregate case: a transformator built from the castor config transforms
     * the shared maps, and nothing is returned.
     */
    private void transformDisaggregateFunction(String transformationId, DisaggregationComplexType disaggregationComplexType,
                                               HashMap inputSeries, ArrayList inputVariableIds, ArrayList inputVariableNames, HashMap outputSeries,
                                               ArrayList outputVariableIds, ArrayList outputVariableNames) throws WorkflowPluginException {
        DisaggregateTransformator transformator = DisaggregateTransformator.createFromCastor(transformationId,
                disaggregationComplexType);
        transformator.transform(inputSeries, inputVariableIds, inputVariableNames,
                outputSeries, outputVariableIds, outputVariableNames);
    }

    /**
     * The transformator gets the region config and the set-level log level, which is null when the
     * sets declare none. It also receives the region's deprecated rating curves on each transform
     * call.
     */
    private void transformHydroMeteoFunction(String transformationId, HydroMeteoFunctionComplexType hydroMeteoFunctionComplexType,
                                             HashMap inputSeries, ArrayList inputVariableIds, ArrayList inputVariableNames, HashMap outputSeries,
                                             ArrayList outputVariableIds, ArrayList outputVariableNames, DeprecatedRatingCurves ratingCurves,
                                             LogLevelEnumStringType logLevelEnumStringType) throws Exception {
        HydroMeteoTransformator transformator =
                HydroMeteoTransformator.createFromCastor(transformationId, hydroMeteoFunctionComplexType,
                        getRegionConfig(), logLevelEnumStringType, nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);
        // Time zero comes from the task run descriptor, so run (via init) or initialTransformation
        // (via setTaskRunDescriptor) must have set it before any transformation set is processed.
        transformator.setTime0(getTaskRunDescriptor().getTime0());
        transformator.transform(inputSeries, inputVariableIds, inputVariableNames,
                outputSeries, outputVariableIds, outputVariableNames, ratingCurves);

    }

    private void transformRuleBasedFunction(String transformationId, RuleBasedTransformationComplexType ruleBasedTransformationComplexType,
                                            HashMap inputSeries, ArrayList inputVariableIds, ArrayList inputVariableNames, HashMap outputSeries,
                                            ArrayList outputVariableIds, ArrayList outputVariableNames) throws Exception {
        RuleBasedTransformator transformator =
                RuleBasedTransformator.createFromCastor(transformationId, ruleBasedTransformationComplexType, getRegionConfig());

        // Time zero is set before transform, as in the hydro-meteo case, and depends on the same
        // earlier setup.
        transformator.setTime0(getTaskRunDescriptor().getTime0());
        transformator.transform(inputSeries, inputVariableIds, inputVariableNames,
                outputSeries, outputVariableIds, outputVariableNames);
    }

    /**
     * Evaluates every configured statistical function against the shared maps. Seasons are parsed
     * once, and the input and output location counts must agree. Then, for each function, the
     * input and output series are looked up, validated and fed to a DescriptiveStatistics run,
     * once per season that has data or once overall when no seasons are configured. An input
     * variable with no series is skipped, but a missing or empty output, a type mismatch, a
     * missing percentile or quartile value, or an unknown function name aborts with an exception.
     */
    private void statisticalFunction(String transformationId, StatisticalMethodsComplexType statisticalMethods,
                                     HashMap inputSeries, ArrayList inputVariableIds, ArrayList inputVariableNames,
                                     HashMap outputSeries, ArrayList outputVariableIds, ArrayList outputVariableNames)
            throws WorkflowPluginException {

        SeasonComplexType[] seasonComplexTypeArrays = statisticalMethods.getSeason();
        Season[] definedSeasons = new Season[seasonComplexTypeArrays.length];
        for (int t = 0; t < seasonComplexTypeArrays.length; t++) {
            try {
                definedSeasons[t] = CastorUtils.createSeasonFromCastor(seasonComplexTypeArrays[t], nl.ixvodex.util.ConfigFile.NONE);
            } catch (Exception e) {
                // Any season that fails to parse is reported with this same message, so the
                // failing season is not identified.
                throw new WorkflowPluginException(" Error reading Seasons from XML fle");
            }
        }
        StatisticalFunctionComplexType[] statisticalFunctions = statisticalMethods.getFunction();

        int maxLocation = TransformationUtils.getMaxLocations(outputVariableNames);
        int inputMaxLocation = TransformationUtils.getMaxLocations(inputVariableNames);

        // Both counts come from TransformationUtils.getMaxLocations applied to the name lists. A
        // mismatch is rejected with IllegalArgumentException, not WorkflowPluginException.
        if (inputMaxLocation != maxLocation)
            throw new IllegalArgumentException(" Statistics Function : number of Locations for output as " +
                    "well as for input must be the same");

        if (log.isDebugEnabled())
            log.debug("Starting " + (isEnsemble() ? "Ensemble" : "") + " Statistics Function with id - "
                    + transformationId);


        for (int l = 0; l < statisticalFunctions.length; l++) {

            StatisticalFunctionComplexType statisticalFunctionComplexType = statisticalFunctions[l];
            String function = statisticalFunctionComplexType.getFunction().toString();
            boolean block = statisticalFunctionComplexType.getIsBlockFunction();
            boolean seasonFlag = statisticalFunctionComplexType.getSeasonal();

            // Block mode and seasons exclude each other. For example, with two seasons configured
            // and isBlockFunction true, block becomes false and a warning is logged for every
            // function of the set.
            if ((seasonComplexTypeArrays.length > 0) && (block)) {
                block = false;
                log.warn(" Block Function functionality is switched off because" +
                        " Seasons are defined for Transformation - " + transformationId);
            }

            // A combined (non-seasonal) result needs seasons to combine. When none are defined,
            // the function is forced back to seasonal mode with a warning.
            if (!seasonFlag && definedSeasons.length <= 0) {
                seasonFlag = true;
                log.warn(" Combined result for seasons not possible" +
                        " because Seasons are not defined for Transformation - " + transformationId);
            }

            //input time series
            String variableId = statisticalFunctionComplexType.getInputVariableId();

            if (!inputSeries.containsKey(variableId))
                throw new WorkflowPluginException("Input Time Series does not contain Variable " + variableId);

            TimeSeriesArrays inputVariables = ((TimeSeriesArrays) inputSeries.get(variableId));

            // An empty input is not an error here: the function is skipped and the next one in the
            // loop is tried.
            if (inputVariables.isEmpty()) {
                if (log.isInfoEnabled())
                    log.info("No Input Time Series available for " + variableId);
                continue;
            }

            String outputId = statisticalFunctionComplexType.getOutputVariableId();

            if (!outputSeries.containsKey(outputId))
                throw new WorkflowPluginException("Output Time Series does not contain Variable " +
                        outputId + " for Statistics Function Type " + function);

            TimeSeriesArrays outputVariables = ((TimeSeriesArrays) outputSeries.get(outputId));

            if (outputVariables.isEmpty())
                throw new WorkflowPluginException("No Output Time Series available for " + outputId);

            // Only the first series of each side is compared, so the check assumes every series
            // under one variable shares a type.
            if (inputVariables.get(0).getType() != outputVariables.get(0).getType())
                throw new WorkflowPluginException("Output Time Series should be of " +
                        "same Type as Input Time Series");

            // validateSeasons only logs warnings, so a season with no data or overlapping seasons
            // never stops the run.
            validateSeasons(definedSeasons, inputVariables);

            Statistics statistics = null;

            if (isDescriptiveStatistics(function)) {
                // Ensemble mode comes from the plugin itself, not from the configuration, and it
                // decides below whether series are grouped by location.
                statistics = new DescriptiveStatistics(function, block, this.isEnsemble(), seasonFlag, getTaskRunDescriptor().getTime0());

                // Both percentile kinds read the configured value. If the value is absent the
                // function fails, instead of falling back to a default.
                if (isPercentile(function)) {
                    if (statisticalFunctionComplexType.hasValue()) {
                        ((DescriptiveStatistics) statistics).setPercentile(statisticalFunctionComplexType.getValue());
                    } else throw new WorkflowPluginException("Percentile value required for Statistics Function Type " + function);
                }
                if (isQuartile(function)) {
                    if (statisticalFunctionComplexType.hasValue()) {
                        ((DescriptiveStatistics) statistics).setQuartile((int) statisticalFunctionComplexType.getValue());
                    } else throw new WorkflowPluginException("Quartile value required for Statistics Function Type " + function);
                }
            }

            // Statistics stays null only when the name failed isDescriptiveStatistics, so this is
            // the unsupported-function exit.
            if (statistics == null)
                throw new WorkflowPluginException("Statistical Function " + function + "not supported");

            if (statisticalFunctionComplexType.hasIgnoreMissing()) {
                // The flag is inverted: ignoreMissing true means missing values are not allowed.
                // When the element is absent, the Statistics default is left untouched.
                statistics.setAllowMissingValues(!statisticalFunctionComplexType.getIgnoreMissing());
            }

            // The same Statistics object is reused across seasons, with its periods replaced
            // before each run. Seasons with no containing period inside the input period are
            // skipped silently here, having been warned about in validateSeasons.
            if (definedSeasons.length > 0) {

                for (Season definedSeason : definedSeasons) {
                    Period[] periods = definedSeason.getContainingPeriods(inputVariables.getPeriod());
                    if ((periods != null) && (periods.length > 0)) {
                        ((DescriptiveStatistics) statistics).setPeriods(periods);
                        setupStatisticsRun(statistics, inputVariables, outputVariables);
                    }
                }
            } else {
                setupStatisticsRun(statistics, inputVariables, outputVariables);
            }
        }

    }

    /**
     * Dispatches one evaluation. In ensemble mode, all input series at a location are evaluated
     * together into the first output series found for that location. Otherwise each input series
     * is evaluated separately into the output matched by matchOutputToInput.
     */
    private void setupStatisticsRun(Statistics statistics, TimeSeriesArrays inputVariables, TimeSeriesArrays
            outputVariables) {

        {
            if (log.isDebugEnabled())
                log.debug("Starting " + (statistics.isEnsemble() ? "Ensemble" : "") + " Statistics Function - " + statistics.getStatisticsFunction());
            if (statistics.isEnsemble()) {
                final Locations locationList = getLocationList(inputVariables);
                // A null list means the first input header was a String, which this class treats
                // as an empty series set, so nothing is evaluated.
                if (locationList == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("No locations were found");
                    }
                    return;
                }

                for (int i = 0, n = locationList.size(); i < n; i++) {
                    final Location location = (Location) locationList.get(i);
                    TimeSeriesArrays inputVariablesPerLocation = getTimeSeriesPerLocation(
                            inputVariables, location);
                    TimeSeriesArrays outputVariablesPerLocation = getTimeSeriesPerLocation(
                            outputVariables, location);
                    // A location present in the input but absent from the output is logged and
                    // skipped, not treated as an error.
                    if (outputVariablesPerLocation.isEmpty()) {
                        log.warn("No output Series found for location " + location);
                    } else {
                        statistics.evaluateStats(inputVariablesPerLocation, outputVariablesPerLocation.get(0));
                    }
                }

            } else {
                for (int i = 0; i < inputVariables.size(); i++) {
                    TimeSeriesArray inputVariable = inputVariables.get(i);
                    // Input position i is passed as a hint, so the common case where outputs are
                    // listed in the same order as inputs avoids a search.
                    final TimeSeriesArray outputVariable = matchOutputToInput(inputVariable, outputVariables, i);
                    statistics.evaluateStats(inputVariable, outputVariable);
                }
            }
        }
    }

    /**
     * Collects, in input order, the arrays whose header location matches the given location; the
     * result takes its header class from the first array. The input must hold at least one array
     * because of get(0). This compares getLocation, whereas matchOutputToInput compares
     * getOriginalLocation.
     */
    private TimeSeriesArrays getTimeSeriesPerLocation(TimeSeriesArrays timeSeriesArrays, Location location) {
        // This is String.class. A String header is how an empty series set is recognised here and
        // in the two methods below.
        Class emptyTimeSeriesSetHeader = "".getClass();
        Class headerClass = timeSeriesArrays.get(0).getHeader().getClass();
        TimeSeriesArrays ts = new TimeSeriesArrays(headerClass, 1);
        if (headerClass.equals(emptyTimeSeriesSetHeader)) {
            return ts;
        }

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray inputArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) inputArray.getHeader();

            if (location.fastEquals((Entry) fewsHeader.getLocation())) {
                ts.add(inputArray);
            }
        }
        return ts;
    }

    /**
     * Returns the distinct header locations in first-seen order. For example, series at locations
     * A, B, A yield the list A, B. It returns null for a String-header (empty) set, and the input
     * must hold at least one array.
     */
    private Locations getLocationList(TimeSeriesArrays timeSeriesArrays) {
        Class emptyTimeSeriesSetHeader = "".getClass();
        Class headerClass = timeSeriesArrays.get(0).getHeader().getClass();
        TimeSeriesArrays ts = new TimeSeriesArrays(headerClass, 1);
        if (headerClass.equals(emptyTimeSeriesSetHeader)) {
            return null;
        }
        final ArrayList<Location> locationList = new ArrayList<Location>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray inputArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) inputArray.getHeader();
            final Location location = fewsHeader.getLocation();
            // Duplicates are detected with List.contains, so this relies on Location.equals,
            // unlike the fastEquals comparisons elsewhere.
            if (!locationList.contains(location)) {
                locationList.add(location);
            }
        }
        return LocationUtils.asList(locationList);
    }

    /**
     * Finds the output series for an input series by original location. The same position is tried
     * first, then all outputs are searched linearly, and a RuntimeException is thrown when no
     * location matches. For example, with inputs at A, B and outputs at B, A, input 0 fails the
     * index check against B and the search returns the output at position 1.
     */
    private TimeSeriesArray matchOutputToInput(TimeSeriesArray inputTimeSeries, TimeSeriesArrays outputTimeSeriesArrays, int index) {
        final Class emptyTimeSeriesSetHeader = "".getClass();
        final Class headerClass = inputTimeSeries.getHeader().getClass();
        // For a String-header (empty) input, the first output is returned without any location
        // check.
        if (headerClass.equals(emptyTimeSeriesSetHeader)) {
            return outputTimeSeriesArrays.get(0);
        }

        final Location inputLocation = ((FewsTimeSeriesHeader) inputTimeSeries.getHeader()).getOriginalLocation();
        // The bounds check guards the positional shortcut when there are fewer outputs than
        // inputs.
        if ((0 <= index && index < outputTimeSeriesArrays.size()
                && ((FewsTimeSeriesHeader) outputTimeSeriesArrays.get(index).getHeader()).getOriginalLocation().fastEquals((Entry) inputLocation))) {
            return outputTimeSeriesArrays.get(index);
        }
        for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
            final TimeSeriesArray outputArray = outputTimeSeriesArrays.get(i);
            if (((FewsTimeSeriesHeader) outputArray.getHeader()).getOriginalLocation().fastEquals((Entry) inputLocation))
                return outputArray;
        }
        throw new RuntimeException("No outputtimeseries found for location " + inputLocation);
    }

    /**
     * Both the exceedance and non-exceedance percentile kinds need a percentile value.
     */
    private boolean isPercentile(String function) {
        return function.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString())
                || function.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString());
    }

    private boolean isQuartile(String function) {
        return function.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString());
    }

    /**
     * Accepts exactly fourteen function names. Any other name leaves statistics null in
     * statisticalFunction and fails as unsupported.
     */
    private boolean isDescriptiveStatistics(String function) {
        return ((function.equals(StatisticalFunctionsEnumStringType.MAX.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.MIN.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.SUM.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.COUNT.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.MEAN.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.MEDIAN.toString())) ||
                (function.equals((StatisticalFunctionsEnumStringType.KURTOSIS.toString()))) ||
                (function.equals((StatisticalFunctionsEnumStringType.SKEWNESS.toString()))) ||
                (function.equals(StatisticalFunctionsEnumStringType.STANDARDDEVIATION.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.VARIANCE.toString())) ||
                (function.equals(StatisticalFunctionsEnumStringType.RSQUARED.toString())));
    }


    /**
     * Only logs warnings and never throws. First it reports each season with no containing period
     * inside the input period. Then, for each ordered pair of distinct seasons, it tests whether
     * season p shares any time with the first or second containing period of season c. Because
     * both orders are checked, an overlapping pair can be reported twice.
     */
    private void validateSeasons(Season[] definedSeasons, TimeSeriesArrays inputVariables) {
        if (definedSeasons.length > 0) {
            for (Season definedSeason : definedSeasons) {
                Period[] periods = definedSeason.getContainingPeriods(inputVariables.getPeriod());
                if ((periods == null) || (periods.length == 0)) {
                    log.warn(" No valid data found within the given season " + definedSeason);
                }
            }

            for (int p = 0; p < definedSeasons.length; p++) {
                for (int c = 0; c < definedSeasons.length; c++) {
                    if (c != p) {
                        Period[] periods = definedSeasons[c].getContainingPeriods(inputVariables.getPeriod());
                        if ((periods != null) && (periods.length > 0)) {
                            if (definedSeasons[p].isAnyTimeCommon(periods[0]) ||
                                    ((periods.length > 1) && (definedSeasons[p].isAnyTimeCommon(periods[1]))))
                                log.warn(" Seasons " + definedSeasons[p] + " and " + definedSeasons[c] + " overlap");
                        }
                    }
                }
            }
        }
    }


    /**
     * Transposes ensemble members by time: the result holds one array per time step, each
     * containing one value per member. Member i's value at step t is stored at that member's time
     * t plus i times step, so members are laid out along a synthetic time axis. Example: three
     * members with regular times 0, 10, 20 give step 10; for t = 1, the values go to times 10, 20
     * and 30. Every member is read at the same indices as the first, so all members are assumed to
     * have at least as many steps.
     */
    public TimeSeriesArrays ensembleTimeSeriesTransform(TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException {

        long step = 0;
        final int numTimeSteps = timeSeriesArrays.get(0).size();
        final int numMembers = timeSeriesArrays.size();

        // At least two points are required because a regular step is derived from the difference
        // between the first two times.
        if (numTimeSteps <= 1)
            throw new WorkflowPluginException("To perform ensemble stats the number of time series data points must be greater than 1.");

        // Irregular series have no step to derive, so the offset between members falls back to 1.
        if (timeSeriesArrays.get(0).getTimeStep().getType() == TimeStepType.IRREGULAR)
            step = 1;
        else
            step = timeSeriesArrays.get(0).getTime(1) - timeSeriesArrays.get(0).getTime(0);

        //Create ensemble time series
        TimeSeriesArrays ensembleTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), numTimeSteps);
        for (int i = 0; i < numTimeSteps; i++) {
            // Coverage input is rejected before any data is copied. The check gives the same
            // answer on every pass of the loop.
            if (timeSeriesArrays.containsCoverages())
                throw new WorkflowPluginException("The input times series must be simple scalar series to process statistics.");

            final TimeSeriesArray firstInputArray = timeSeriesArrays.get(0);
            // Each per-step array reuses the first member's header and time step, with capacity
            // for one value per member.
            ensembleTimeSeriesArrays.add(new TimeSeriesArray(firstInputArray.getHeader(), firstInputArray.getTimeStep(), timeSeriesArrays.size()));
        }

        //Put Data in the ensemble time series
        for (int t = 0; t < ensembleTimeSeriesArrays.size(); t++) {
            final TimeSeriesArray ensemble = ensembleTimeSeriesArrays.get(t);

            for (int i = 0; i < numMembers; i++) {
                final TimeSeriesArray member = timeSeriesArrays.get(i);
                ensemble.putValue(member.getTime(t) + i * step, member.getValue(t));
            }
        }

        return ensembleTimeSeriesArrays;
    }


    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensembleMember,
                    ConfigFile configFile) throws Exception {
        // init must run first, because getConfigFile and getRegionConfig below depend on what it
        // stores.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensembleMember, configFile);
        TransformationSetsComplexType transformationSetsComplexType =
                (TransformationSetsComplexType) getConfigFile().unmarshal(TransformationSetsComplexType.class, taskRunDescriptor);

        // The view is scoped to this module instance and ensemble member, unlike
        // initialTransformation, which builds it from time zero alone.
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensembleMember);
        final RegionConfig regionConfig = getRegionConfig();
        transform(timeSeriesView, regionConfig, transformationSetsComplexType);
    }

    /**
     * Runs caller-supplied transformation sets without a config file. It sets only the task run
     * descriptor and ensemble, which getTaskRunDescriptor and isEnsemble read later. The region
     * config is taken from the descriptor's run time.
     */
    public void initialTransformation(TransformationSetsComplexType transformations, DataStore dataStore, TaskRunDescriptor taskRunDescriptor, Ensemble ensembleMember)
            throws Exception {
        if (dataStore == null)
            throw new IllegalArgumentException("datastore is null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor is null");
        if (ensembleMember == null)
            throw new IllegalArgumentException("ensembleMember is null");
        setTaskRunDescriptor(taskRunDescriptor);
        setEnsemble(ensembleMember);
        RegionConfig regionConfig = getTaskRunDescriptor().getRunTime().getRegionConfig();
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, taskRunDescriptor.getTime0());
        transform(timeSeriesView, regionConfig, transformations);
    }


    /**
     * Processes one set in a fixed order. Outputs are read first so their period can bound the
     * inputs; the output period may then be widened from the inputs; forecast times are copied;
     * one transformation kind is applied; and the outputs are written. Reordering these steps
     * would change what data the transformations and writes see.
     */
    private void transformTransformationSet(TimeSeriesView timeSeriesView,
                                            RegionConfig regionConfig, TransformationSetComplexType transformationSetComplexType,
                                            LogLevelEnumStringType logLevelEnumStringType) throws Exception {

        String transformationId = transformationSetComplexType.getTransformationId();

        HashMap outputSeries = new HashMap();
        ArrayList outputVariableIds = new ArrayList();
        ArrayList outputVariableNames = new ArrayList();
        Period outputPeriod = this.getOutputVariables(timeSeriesView, transformationSetComplexType.getOutputVariable(),
                regionConfig, outputSeries, outputVariableIds, outputVariableNames);

        HashMap inputSeries = new HashMap();
        ArrayList inputVariableIds = new ArrayList();
        ArrayList inputVariableNames = new ArrayList();
        this.getInputVariables(timeSeriesView, transformationSetComplexType,
                regionConfig, inputSeries, inputVariableIds, inputVariableNames, outputPeriod);


        // When outputs fixed no period, they are extended to the inputs' period. For example,
        // inputs spanning a known period P make ensurePeriod cover P, while NEVER or ANY_TIME
        // leaves the outputs untouched.
        if (outputPeriod == Period.NEVER) {
            Period requestedPeriod = TransformationUtils.getPeriod(inputSeries);
            if (requestedPeriod != Period.NEVER && requestedPeriod != Period.ANY_TIME)
                TransformationUtils.ensurePeriod(outputSeries, requestedPeriod);
        }

        setForecastTime(inputSeries, outputSeries);

        // Only the first matching choice runs, in this order: arithmetic, aggregate, disaggregate,
        // hydro-meteo, rule-based, statistics. Each arithmetic function receives the same maps, in
        // configuration order.
        if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0) {
            for (Enumeration en = transformationSetComplexType.getTransformationSetComplexTypeChoice().enumerateArithmeticFunction(); en.hasMoreElements(); ) {
                ArithmeticFunctionComplexType arithmeticFunctionComplexType = (ArithmeticFunctionComplexType) en.nextElement();
                ArithmeticFunctionTransformator arithmeticFunctionTransformator =
                        ArithmeticFunctionTransformator.createFromCastor(transformationId, arithmeticFunctionComplexType, regionConfig);
                arithmeticFunctionTransformator.transform(inputSeries, inputVariableIds, inputVariableNames,
                        outputSeries, outputVariableIds, outputVariableNames);
            }
        }
        else if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getAggregate() != null)
            this.transformAggregateFunction(transformationId, transformationSetComplexType.getTransformationSetComplexTypeChoice().getAggregate(),
                    inputSeries, inputVariableIds, inputVariableNames, outputSeries, outputVariableIds, outputVariableNames);
        else if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getDisaggregate() != null)
            this.transformDisaggregateFunction(transformationId, transformationSetComplexType.getTransformationSetComplexTypeChoice().getDisaggregate(),
                    inputSeries, inputVariableIds, inputVariableNames, outputSeries, outputVariableIds, outputVariableNames);
        else if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getHydroMeteoFunctionCount() > 0) {
            // Each hydro-meteo function in the set is applied in turn to the same maps.
            for (Enumeration en = transformationSetComplexType.getTransformationSetComplexTypeChoice().enumerateHydroMeteoFunction(); en.hasMoreElements(); ) {
                HydroMeteoFunctionComplexType hydroMeteoFunctionComplexType = (HydroMeteoFunctionComplexType) en.nextElement();
                this.transformHydroMeteoFunction(transformationId, hydroMeteoFunctionComplexType, inputSeries, inputVariableIds, inputVariableNames,
                        outputSeries, outputVariableIds, outputVariableNames, regionConfig.getDeprecatedRatingCurves(), logLevelEnumStringType);
            }
        }
        else if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null) {
            this.transformRuleBasedFunction(transformationId, transformationSetComplexType.getTransformationSetComplexTypeChoice().getRuleBasedTransformation(),
                    inputSeries, inputVariableIds, inputVariableNames, outputSeries, outputVariableIds, outputVariableNames);
        }
        else if (transformationSetComplexType.getTransformationSetComplexTypeChoice().getStatistics() != null) {
            this.statisticalFunction(transformationId, transformationSetComplexType.getTransformationSetComplexTypeChoice().getStatistics(),
                    inputSeries, inputVariableIds, inputVariableNames, outputSeries, outputVariableIds, outputVariableNames);
        }
        else {
            // When no known choice is present the set fails before writing, and the exception
            // propagates out of transform, stopping any remaining sets.
            throw new WorkflowPluginException("Transformation type not supported at present");
        }

        writeOutputVariables(timeSeriesView, transformationSetComplexType, outputSeries);
    }

    /**
     * Sets are processed one at a time in configuration order. The log level stays null unless the
     * configuration gives one.
     */
    private void transform(TimeSeriesView timeSeriesView, RegionConfig regionConfig,
                           TransformationSetsComplexType transformations) throws Exception {

        LogLevelEnumStringType logLevelEnumStringType = null;

        if (transformations.getLogLevel() != null) {
            logLevelEnumStringType = transformations.getLogLevel();
        }

        for (Enumeration e = transformations.enumerateTransformationSet(); e.hasMoreElements(); ) {
            transformTransformationSet(timeSeriesView, regionConfig,
                    (TransformationSetComplexType) e.nextElement(), logLevelEnumStringType);
        }
    }

    /**
     * Finds the latest forecast time among input series whose header type has an external forecast
     * time, and stamps it on every output of such a type. For example, inputs at 100 and 200 give
     * outputs 200; if no input qualifies, those outputs receive Long.MIN_VALUE. The instanceof
     * checks skip non-series entries such as the harmonic arrays put into inputSeries.
     */
    private void setForecastTime(HashMap inputSeries, HashMap outputSeries) {
        long forecastTime = Long.MIN_VALUE;
        for (Object o : inputSeries.values()) {
            if (o instanceof TimeSeriesArrays) {
                TimeSeriesArrays variables = (TimeSeriesArrays) o;
                for (int v = 0, variablesSize = variables.size(); v < variablesSize; v++) {
                    TimeSeriesArray timeSeries = variables.get(v);
                    if (timeSeries.getHeader() instanceof FewsTimeSeriesHeader &&
                            ((FewsTimeSeriesHeader) timeSeries.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
                        if (timeSeries.getForecastTime() > forecastTime)
                            forecastTime = timeSeries.getForecastTime();
                    }

                }
            }
        }
        for (Object o : outputSeries.values()) {
            if (o instanceof TimeSeriesArrays) {
                TimeSeriesArrays variables = (TimeSeriesArrays) o;
                for (int v = 0, variablesSize = variables.size(); v < variablesSize; v++) {
                    TimeSeriesArray timeSeries = variables.get(v);
                    // Output headers are cast without an instanceof check, so every output series
                    // is expected to carry a FewsTimeSeriesHeader.
                    if (((FewsTimeSeriesHeader) timeSeries.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
                        timeSeries.setForecastTime(forecastTime);
                    }

                }
            }
        }
    }

    private void writeOutputVariables(TimeSeriesView timeSeriesView, TransformationSetComplexType transformationSetComplexType,
                                      HashMap outputSeries) throws Exception {
        // Flags are updated on every output series before any is written, so the written values
        // carry the original flag where it applies.
        updateFlags(outputSeries);

        //Write all Output Time Series
        for (Enumeration enumeration = transformationSetComplexType.enumerateOutputVariable(); enumeration.hasMoreElements(); ) {
            writeOutputTimeSeries((VariableComplexType) enumeration.nextElement(), outputSeries, timeSeriesView);
        }
    }

    private void updateFlags(HashMap outputSeries) {
        for (Object o : outputSeries.values()) {
            // The cast assumes every value in outputSeries is a TimeSeriesArrays.
            TimeSeriesArrays variables = (TimeSeriesArrays) o;
            updateFlags(variables);
        }
    }

    /**
     * Marks every value, from index 0 to size, as original, but only in series that hold at least
     * one non-missing value and whose set's read/write mode is ADD_ORIGINALS.
     */
    private void updateFlags(TimeSeriesArrays variables) {
        for (int v = 0, n = variables.size(); v < n; v++) {
            TimeSeriesArray timeSeries = variables.get(v);
            if (timeSeries.containsNonMissingValue()) {
                final TimeSeriesReadWriteMode readWriteMode =
                        ((FewsTimeSeriesHeader) timeSeries.getHeader()).getTimeSeriesSet().getReadWriteMode();
                if (readWriteMode == TimeSeriesReadWriteMode.ADD_ORIGINALS) {
                    TimeSeriesUtils.flagValuesAsOriginal(timeSeries, 0, timeSeries.size());
                }
            }
        }
    }

    private void getInputVariables(TimeSeriesView timeSeriesView, TransformationSetComplexType transformationSetComplexType,
                                   RegionConfig regionConfig, HashMap inputSeries, ArrayList inputVariableIds,
                                   ArrayList inputVariableNames, Period period) throws Exception, WorkflowPluginException {
        VariableComplexType[] inputVariables = transformationSetComplexType.getInputVariable();
        // Delegates to the inherited overload. Harmonic components are read only when that call
        // returns false.
        if (!getInputVariables(timeSeriesView, inputVariables, regionConfig, inputSeries, inputVariableIds,
                inputVariableNames, period, null, false)) {
            //Harmonic components are passed as additional input
            for (int t = 0; t < inputVariables.length; t++) {
                VariableComplexType inputVariable = inputVariables[t];
                if (inputVariable.getVariableComplexTypeSequence2() != null) {
                    // An absent variable id is recorded as an empty string in both lists.
                    String variableId = "";
                    if (inputVariable.getVariableId() != null)
                        variableId = inputVariable.getVariableId();

                    HarmonicComponentComplexType[] componentTypes = inputVariable.getVariableComplexTypeSequence2().getComponent();
                    float[] amplitudes = new float[componentTypes.length];
                    float[] phases = new float[componentTypes.length];
                    String[] names = new String[componentTypes.length];

                    // The three arrays are parallel: index j holds the amplitude, phase and name
                    // of the same component.
                    for (int j = 0; j < componentTypes.length; j++) {
                        amplitudes[j] = componentTypes[j].getAmplitude();
                        phases[j] = componentTypes[j].getPhase();
                        names[j] = componentTypes[j].getName().toString();
                    }
                    // The keys are fixed, so when more than one variable declares components, the
                    // last one's arrays replace the earlier ones.
                    inputSeries.put("names", names);
                    inputSeries.put("amplitudes", amplitudes);
                    inputSeries.put("phases", phases);
                    inputVariableIds.add(variableId);
                    inputVariableNames.add(variableId);
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
