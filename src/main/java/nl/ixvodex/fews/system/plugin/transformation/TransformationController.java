/*
 * Runs configured time-series transformations: each transformation set read from configuration has
 * its output variables loaded first, then its inputs, which are limited to the output period when
 * there is one. The set is then dispatched to exactly one transformation kind (arithmetic,
 * aggregation, disaggregation, hydro-meteo, rule-based or statistics), and the results are written
 * back through the time series view. Data moves between steps in shared hash maps keyed by
 * variable id, holding TimeSeriesArrays, plus parallel parameter and location lists. The
 * transformators read from and fill these maps. The external forecast time is copied from inputs
 * to outputs before transforming, and original-value flags are set just before writing.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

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
import nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.statistics.DescriptiveStatistics;
import nl.ixvodex.fews.system.plugin.transformation.statistics.Statistics;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStepType;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TransformationController extends AbstractWorkflowPlugin
{
    private static final Logger log = Logger.getLogger(TransformationController.class);
    public static final String ANYTYPE = "any";

    /**
     * Builds an aggregation transformator from its configuration element and applies it to the
     * shared maps; the results must end up in the arrays held by seriesOutputArrays, because
     * writeOutputVariables later stores exactly those arrays.
     */
    private void transformAggregateFunction(String id, AggregationComplexType functionComplexType, HashMap seriesInputArrays, ArrayList inputParameters, ArrayList inputLocations, HashMap seriesOutputArrays, ArrayList outputParameters, ArrayList outputLocations) throws WorkflowPluginException
    {
        AggregateTransformator aggregateTransformator = AggregateTransformator.createFromCastor(id, functionComplexType);
        aggregateTransformator.transform(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);
    }

    /**
     * Same pattern as the aggregate case: the disaggregation transformator is built from
     * configuration and fills the output arrays from the input arrays.
     */
    private void transformDisaggregateFunction(String id, DisaggregationComplexType functionComplexType, HashMap seriesInputArrays, ArrayList inputParameters, ArrayList inputLocations, HashMap seriesOutputArrays, ArrayList outputParameters, ArrayList outputLocations) throws WorkflowPluginException
    {
        DisaggregateTransformator disaggregateTransformator = DisaggregateTransformator.createFromCastor(id, functionComplexType);
        disaggregateTransformator.transform(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);
    }

    /**
     * Unlike aggregation, this transformator also needs the region configuration at creation, the
     * task run's time zero and the deprecated rating curves of the region, which are passed
     * straight through to transform.
     */
    private void transformHydroMeteoFunction(String id, HydroMeteoFunctionComplexType functionComplexType, HashMap seriesInputArrays, ArrayList inputParameters, ArrayList inputLocations, HashMap seriesOutputArrays, ArrayList outputParameters, ArrayList outputLocations, DeprecatedRatingCurves deprecatedRatingCurves) throws WorkflowPluginException
    {
        HydroMeteoTransformator hydroMeteoTransformator = HydroMeteoTransformator.createFromCastor(id, functionComplexType, getRegionConfig());
        // Time zero is set after creation and before transform, so the transformator works
        // relative to the same forecast time as the task run.
        hydroMeteoTransformator.setTime0(getTaskRunDescriptor().getTime0());
        hydroMeteoTransformator.transform(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations, deprecatedRatingCurves);
   }

    private void transformRuleBasedFunction(String id, RuleBasedTransformationComplexType functionComplexType, HashMap seriesInputArrays, ArrayList inputParameters, ArrayList inputLocations, HashMap seriesOutputArrays, ArrayList outputParameters, ArrayList outputLocations) throws WorkflowPluginException
    {
        // Rule-based transformations get the region configuration and, on the next line, the run's
        // time zero, both before transform is called.
        RuleBasedTransformator ruleBasedTransformator = RuleBasedTransformator.createFromCastor(id, functionComplexType, getRegionConfig());
        ruleBasedTransformator.setTime0(getTaskRunDescriptor().getTime0());
        ruleBasedTransformator.transform(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);
   }

    /**
     * Turns the configured seasons into Season objects, checks that input and output carry the
     * same maximum number of locations, then handles each configured statistical function in turn.
     * Each function names an input and output variable that must exist, be non-empty and share a
     * series type. A DescriptiveStatistics evaluator is built and run once over the whole input,
     * or once per season that overlaps the input period.
     */
    private void statisticalFunction(String transformationId, StatisticalMethodsComplexType statisticalMethodsComplexType, HashMap seriesInputArrays, ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException
    {
        SeasonComplexType[] seasonComplexTypes = statisticalMethodsComplexType.getSeason();
        // An empty season list is valid and selects the non-seasonal path further down.
        Season[] seasons = new Season[seasonComplexTypes.length];
        for (int n = 0; n < seasonComplexTypes.length; n++)
        {
            try
            {
                seasons[n] = CastorUtils.createSeasonFromCastor(seasonComplexTypes[n]);
            }
            catch (ValidationException e)
            {
                // Any season that fails validation aborts the whole statistics transformation
                // before any function is evaluated.
                throw new WorkflowPluginException(" Error reading Seasons from XML fle");
            }
        }
        StatisticalFunctionComplexType[] functionComplexTypes = statisticalMethodsComplexType.getFunction();
        // Check the Number of Output and Input Locations
        int maxLocationsOut = TransformationUtils.getMaxLocations(outputLocationsList);
        // Both counts come from the location lists filled while reading variables; for example 3
        // input locations against 2 output locations throws here as an unchecked
        // IllegalArgumentException rather than a WorkflowPluginException.
        int maxLocationsIn = TransformationUtils.getMaxLocations(inputLocationsList);
        if (maxLocationsIn != maxLocationsOut)
        {
            throw new IllegalArgumentException(" Statistics Function : number of Locations for output as well as for input must be the same");
        }

        log.info("Starting " + (isEnsemble()? "Ensemble" : "") +" Statistics Function with id - " + transformationId);
        for (int iFunction = 0; iFunction < functionComplexTypes.length; iFunction++)
        {
            StatisticalFunctionComplexType functionComplexType = functionComplexTypes[iFunction];
            String statisticsFunction = functionComplexType.getFunction().toString();
            boolean isBlockFunction = functionComplexType.getIsBlockFunction();
            boolean seasonal = functionComplexType.getSeasonal();
            // Seasons and block functions exclude each other: with at least one season configured,
            // a block function is silently treated as a normal one and only a warning is logged.
            if ((seasons.length > 0) && isBlockFunction)
            {
                isBlockFunction = false;
                log.warn(" Block Function functionality is switched off because Seasons are defined for Transformation - " + transformationId);

            }
            // A combined (non-seasonal) result needs seasons to combine, so seasonal=false with
            // zero seasons is turned into seasonal=true; the flag is only forced to true, never to
            // false.
            if ((!seasonal) && (seasons.length <= 0))
            {
                seasonal = true;
                log.warn(" Combined result for seasons not possible because Seasons are not defined for Transformation - " + transformationId);
            }
            String variableId = functionComplexType.getInputVariableId();
            if (!seriesInputArrays.containsKey(variableId))
            {
                throw new WorkflowPluginException("Input Time Series does not contain Variable " + variableId);
            }
            TimeSeriesArrays inputTimeSeriesArrays = (TimeSeriesArrays) seriesInputArrays.get(variableId);
            if (inputTimeSeriesArrays.isEmpty())
            {
                throw new WorkflowPluginException("No Input Time Series available for " + variableId);
            }
            String outputVariableId = functionComplexType.getOutputVariableId();
            if (!seriesOutputArrays.containsKey(outputVariableId))
            {
                throw new WorkflowPluginException("Output Time Series does not contain Variable " + variableId + " for Statistics Function Type " + statisticsFunction);
            }
            TimeSeriesArrays outputTimeSeriesArrays = (TimeSeriesArrays) seriesOutputArrays.get(outputVariableId);
            if (outputTimeSeriesArrays.isEmpty())
            {
                throw new WorkflowPluginException("No Output Time Series available for " + outputVariableId);
            }
            // Only the first series of each side is compared, so the type check assumes every
            // series within one variable has the same type.
            if (!(inputTimeSeriesArrays.get(0).getType() == outputTimeSeriesArrays.get(0).getType()))
            {
                throw new WorkflowPluginException("Output Time Series should be of same Type as Input Time Series");
            }

            // Only logs warnings about empty or overlapping seasons; it never stops the run.
            validateSeasons(seasons, inputTimeSeriesArrays);

            Statistics statistics = null;

            // Only the fourteen names accepted by isDescriptiveStatistics produce an evaluator;
            // any other function leaves statistics null and is rejected just below.
            if (isDescriptiveStatistics(statisticsFunction))
            {
                 statistics = new DescriptiveStatistics(statisticsFunction, isBlockFunction, isEnsemble(), seasonal, getTaskRunDescriptor().getTime0());
                 // Both percentile variants require the configured value, which becomes the
                 // percentile to compute.
                 if (isPercentile(statisticsFunction))
                 {
                     if (!functionComplexType.hasValue())
                     {
                         throw new WorkflowPluginException("Percentile value required for Statistics Function Type " + statisticsFunction);
                     }
                     DescriptiveStatistics descriptiveStatistics = (DescriptiveStatistics) statistics;
                     descriptiveStatistics.setPercentile(functionComplexType.getValue());
                 }
                 if (isQuartile(statisticsFunction))
                 {
                     if (!functionComplexType.hasValue())
                     {
                         throw new WorkflowPluginException("Quartile value required for Statistics Function Type " + statisticsFunction);
                     }
                     DescriptiveStatistics descriptiveStatistics = (DescriptiveStatistics)statistics;
                     // The configured value is truncated to an int, so 3.0 selects quartile 3 and
                     // 2.7 selects quartile 2.
                     descriptiveStatistics.setQuartile((int) functionComplexType.getValue());
                 }
            }

            if (statistics == null)
            {
                throw new WorkflowPluginException("Statistical Function " + statisticsFunction + "not supported");
            }

            // The flag is only applied when present in the configuration; otherwise the evaluator
            // keeps its own default. It is inverted: ignoreMissing=true means missing values are
            // not allowed.
            if (functionComplexType.hasIgnoreMissing())
            {
                boolean ignoreMissing = functionComplexType.getIgnoreMissing();
                statistics.setAllowMissingValues(!ignoreMissing);
            }

            // Match Input and output timeseries accordingly
            // Distinguish ensemble time series

            if (seasons.length > 0)
            {
                // The same evaluator is reused for every season: its periods are replaced and a
                // full run is started, so the output series are evaluated once per season that has
                // at least one period inside the input period; seasons without any are skipped.
                for(Season season : seasons)
                {
                    Period[] periods = season.getContainingPeriods(inputTimeSeriesArrays.getPeriod());
                    if ((periods != null) && (periods.length > 0))
                    {
                        DescriptiveStatistics descriptiveStatistics = (DescriptiveStatistics)statistics;
                        descriptiveStatistics.setPeriods(periods);
                        setupStatisticsRun(statistics, inputTimeSeriesArrays, outputTimeSeriesArrays);
                    }
                }
            }
            else
            {
                setupStatisticsRun(statistics, inputTimeSeriesArrays, outputTimeSeriesArrays);
            }

        }
    }

    /**
     * Pairs input series with output series and lets the evaluator fill each output. In ensemble
     * mode all members at one location form one input group; otherwise every input series is
     * evaluated on its own against the output at the same location.
     */
    private void setupStatisticsRun(Statistics statistics, TimeSeriesArrays inputTimeSeries, TimeSeriesArrays outputTimeSeries)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Starting " + (statistics.isEnsemble()? "Ensemble" : "") +" Statistics Function - " + statistics.getStatisticsFunction());
        }
        // Ensemble members share a location, so grouping by location collects the members of one
        // location and writes one statistic into the first output series found for that location.
        if (statistics.isEnsemble())
        {
            // Create a new timeseriesarrays for each location if it is an ensemble of timeseries
            Locations locationList = getLocationList(inputTimeSeries);
            // A null location list, returned when headers are plain strings, means no location is
            // iterated and nothing is evaluated in ensemble mode.
            int n = locationList == null ? 0 : locationList.size();
            for (int iLocation=0; iLocation<n; ++iLocation)
            {
                Location location = locationList.get(iLocation);
                TimeSeriesArrays curInputTimeSeries = getTimeSeriesPerLocation(inputTimeSeries, location);
                TimeSeriesArrays curOutputTimeSeriesArray = getTimeSeriesPerLocation(outputTimeSeries, location);
                // A location without an output series is skipped with a warning instead of failing
                // the run.
                if (curOutputTimeSeriesArray.isEmpty())
                {
                    log.warn("No output Series found for location " + location);
                }
                else
                {
                    TimeSeriesArray curOutputTimeSeries = curOutputTimeSeriesArray.get(0);
                    statistics.evaluateStats(curInputTimeSeries, curOutputTimeSeries);

                }
            }

        }
        else
        {
            // One evaluateStats call per input series; matchOutputToInput throws when no output
            // shares the input's location id.
            for (int i = 0; i < inputTimeSeries.size(); ++i)
            {
                TimeSeriesArray curInputTimeSeries = inputTimeSeries.get(i);
                TimeSeriesArray curOutputTimeSeries = matchOutputToInput(curInputTimeSeries, outputTimeSeries);
                statistics.evaluateStats(curInputTimeSeries, curOutputTimeSeries);
            }
        }
    }

    /**
     * Returns a new TimeSeriesArrays holding the series of inputTimeSeries whose header location
     * equals the given location. The header class of the first series decides the header class of
     * the result, so the input must be non-empty. With String headers no location exists and an
     * empty collection is returned.
     */
    private TimeSeriesArrays getTimeSeriesPerLocation(TimeSeriesArrays inputTimeSeries, Location location)
    {
        String sampleString = "";
        Class stringClass = sampleString.getClass();
        Object headerKey = inputTimeSeries.get(0).getHeader();
        TimeSeriesArrays outputTimeSeries = null;
        Class keyClass = headerKey.getClass();
        outputTimeSeries = new TimeSeriesArrays(keyClass, 1);
        // String headers carry no location, so the empty result makes the ensemble caller log "No
        // output Series found" for that location.
        if (keyClass.equals(stringClass))
        {
            return outputTimeSeries;
        }
        // Use header for comparison
        for (int i = 0; i < inputTimeSeries.size(); ++i)
        {
            TimeSeriesArray curTimeSeries = inputTimeSeries.get(i);
            FewsTimeSeriesHeader inputTimeSeriesHeader = (FewsTimeSeriesHeader)curTimeSeries.getHeader();
            if (location.equals(inputTimeSeriesHeader.getLocation()))
            {
                outputTimeSeries.add(curTimeSeries);
            }
        }
        return outputTimeSeries;
    }

    /**
     * Collects the distinct header locations of the input series in first-seen order, for example
     * headers at A, B, A give [A, B]; returns null when headers are plain strings. The first
     * series is read, so the input must be non-empty.
     */
    private Locations getLocationList(TimeSeriesArrays inputTimeSeries)
    {
        String sampleString = "";
        Class stringClass = sampleString.getClass();
        Object headerKey = inputTimeSeries.get(0).getHeader();
        TimeSeriesArrays outputTimeSeries = null;
        Class keyClass = headerKey.getClass();
        outputTimeSeries = new TimeSeriesArrays(keyClass, 1);
        if (keyClass.equals(stringClass))
        {
            return null;
        }
        // Using ArrayList instead of Locations, since we do not know for sure that locations list contain only distinct elements
        ArrayList<Location> locations = new ArrayList<Location>();
        // Use header for comparison
        for (int i = 0; i < inputTimeSeries.size(); ++i)
        {
            TimeSeriesArray curTimeSeries = inputTimeSeries.get(i);
            FewsTimeSeriesHeader inputTimeSeriesHeader = (FewsTimeSeriesHeader)curTimeSeries.getHeader();
            Location location = inputTimeSeriesHeader.getLocation();
            // contains uses Location equality, keeping each location once even when many ensemble
            // members share it.
            if (!locations.contains(location))
            {
                locations.add(location);
            }
        }

        return LocationUtils.asList(locations);
    }

    /**
     * Finds the output series for one input series by comparing location ids of the headers; the
     * first output with an equal id wins.
     */
    private TimeSeriesArray matchOutputToInput(TimeSeriesArray inputTimeSeries, TimeSeriesArrays outputTimeSeries)
    {
        String sampleString = "";
        Class stringClass = sampleString.getClass();
        Object headerKey = inputTimeSeries.getHeader();
        Class keyClass = headerKey.getClass();
        if (keyClass.equals(stringClass))
        {
            // With String headers there is nothing to compare, so every input series maps to the
            // first output series.
            return outputTimeSeries.get(0);
        }
        FewsTimeSeriesHeader inputTimeSeriesHeader = (FewsTimeSeriesHeader) inputTimeSeries.getHeader();
        Location inputTimeSeriesLocation = inputTimeSeriesHeader.getLocation();     // could be null !!
        for (int i = 0; i < outputTimeSeries.size(); ++i)
        {
            TimeSeriesArray curOutputTimeSeriesArray = outputTimeSeries.get(i);
            FewsTimeSeriesHeader curOutputTimeSeriesHeader = (FewsTimeSeriesHeader)curOutputTimeSeriesArray.getHeader();
            Location curOutputTimeSeriesLocation = curOutputTimeSeriesHeader.getLocation();
            if (curOutputTimeSeriesLocation.getId().equals(inputTimeSeriesLocation.getId()))    //both can be null !!
            {
                return curOutputTimeSeriesArray;
            }
        }
        // An unchecked exception, so it passes through statisticalFunction and is not wrapped by
        // run, which converts only ValidationException.
        throw new RuntimeException("No outputtimeseries found for location " + inputTimeSeriesLocation);
    }

    private boolean isPercentile(String statisticsFunction)
    {
         // Both exceedance and non-exceedance percentiles take their percentage from the same
         // configured value.
         return statisticsFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString());
    }

    private boolean isQuartile(String statisticsFunction)
    {
        return statisticsFunction.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString());
    }

    private boolean isDescriptiveStatistics(String statisticsFunction)
    {
        // Compared by the enum's string form because statisticalFunction holds the function as a
        // string.
        if (statisticsFunction.equals(StatisticalFunctionsEnumStringType.MAX.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.MIN.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.SUM.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.COUNT.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.MEAN.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.MEDIAN.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.KURTOSIS.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.SKEWNESS.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.STANDARDDEVIATION.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILEEXCEEDENCE.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.PERCENTILENONEXCEEDENCE.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.QUARTILE.toString()) ||
            statisticsFunction.equals(StatisticalFunctionsEnumStringType.VARIANCE.toString()) || statisticsFunction.equals(StatisticalFunctionsEnumStringType.RSQUARED.toString()))
        {
            return true;
        }
        return false;
     }

    /**
     * Logs a warning for every season with no period inside the input period, and for every pair
     * of seasons that share time; it never throws or changes the seasons.
     */
    private void validateSeasons(Season[] seasons, TimeSeriesArrays inputTimeSeriesArrays)
    {
        if (seasons.length > 0)
        {
            for(Season season : seasons)
            {
                Period[] periods = season.getContainingPeriods(inputTimeSeriesArrays.getPeriod());
                if ((periods == null) || (periods.length ==0))
                {
                    log.warn(" No valid data found within the given season " + season);
                }
            }
            // Every ordered pair (k, m) with k != m is checked, so three seasons give six checks
            // and an overlapping pair can be reported twice.
            for(int k=0; k<seasons.length; ++k)
            {
                for(int m=0; m<seasons.length; ++m)
                {
                    if (m!= k)
                    {
                        Period[] periods = seasons[m].getContainingPeriods(inputTimeSeriesArrays.getPeriod());
                        if ((periods != null) && (periods.length > 0))
                        {
                            // Only the first two containing periods of season m are tested against
                            // season k; later periods of a long input period are not checked.
                            if (seasons[k].isAnyTimeCommon(periods[0]) || ((periods.length > 1)&&(seasons[k].isAnyTimeCommon(periods[1]))))
                            {
                                    log.warn(" Seasons " + seasons[k] + " and " + seasons[m] + " overlap");
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Transposes an ensemble: m member series of N steps become N series of m values each. Value j
     * of step i is placed at the member's time i plus j*dt, so all members get distinct times
     * within one series. For example, 4 members with steps t0, t0+dt, t0+2*dt give 3 series; the
     * first holds values at t0, t0+dt, t0+2*dt and t0+3*dt. Every member must have at least as
     * many steps as the first.
     */
    public TimeSeriesArrays ensembleTimeSeriesTransform(TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException
    {
        int numTimeSteps = timeSeriesArrays.get(0).size();
        long dt;
        // dt is taken from the first two times of the first member, so at least two steps are
        // required.
        if (numTimeSteps <=1)
        {
            throw new WorkflowPluginException("To perform ensemble stats the number of time series data points must be greater than 1.");
        }
        // Irregular series have no fixed step, so an offset of 1 keeps member times distinct and
        // increasing.
        if (timeSeriesArrays.get(0).getTimeStep().getType() == TimeStepType.IRREGULAR) dt = 1;
        else dt = timeSeriesArrays.get(0).getTime(1) - timeSeriesArrays.get(0).getTime(0);
        TimeSeriesArrays transformedInputTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), numTimeSteps);
        // Create transsformed TimeSeriesArrays
        for (int i=0; i<numTimeSteps; ++i)
        {
            if (timeSeriesArrays.containsCoverages())
            {
                throw new WorkflowPluginException("The input times series must be simple scalar series to process statistics.");
            }
            // Every new series copies header and time step from the first member and is sized for
            // one value per member.
            TimeSeriesArray curTimeSeriesArray = timeSeriesArrays.get(0);
            TimeSeriesArray curTransTimeSeriesArray = new TimeSeriesArray(curTimeSeriesArray.getHeader(),curTimeSeriesArray.getTimeStep(), timeSeriesArrays.size());
            transformedInputTimeSeriesArrays.add(curTransTimeSeriesArray);
        }

        for (int i=0; i<transformedInputTimeSeriesArrays.size(); ++i)
        {
            TimeSeriesArray curTransformedTimeSeriesArray = transformedInputTimeSeriesArrays.get(i);
            int m = timeSeriesArrays.size();
            for (int j=0; j<m; ++j)
            {
                TimeSeriesArray curInputTimeSeriesArray = timeSeriesArrays.get(j);
                long curTime = curInputTimeSeriesArray.getTime(i) + j*dt;
                float curValue = curInputTimeSeriesArray.getValue(i);
                curTransformedTimeSeriesArray.putValue(curTime,curValue);
            }
        }
        timeSeriesArrays = transformedInputTimeSeriesArrays;
        return transformedInputTimeSeriesArrays;
    }

    /**
     * Plugin entry point: initialises the base plugin first, since getConfigFile and
     * getRegionConfig depend on it, then unmarshals the transformation sets for this task run and
     * runs them against a view bound to the run, module instance and ensemble.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException
    {
        try
        {
            super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

            TransformationSetsComplexType setsComplexType = getConfigFile().unmarshal(TransformationSetsComplexType.class, taskRunDescriptor);
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            transform(timeSeriesView, getRegionConfig(), setsComplexType);
        }
        catch (ValidationException e)
        {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Second entry point that takes the configuration ready-made and skips super.init; it only
     * sets the task run descriptor and ensemble. The region configuration comes from the
     * descriptor, and the view is built from the system activity and time zero instead of a module
     * instance. Null arguments fail fast with IllegalArgumentException.
     */
    public void initialTransformation(TransformationSetsComplexType setsComplexType, DataStore dataStore, TaskRunDescriptor taskRunDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException
    {
        if (dataStore == null)
        {
            throw new IllegalArgumentException("datastore is null");
        }
        if (taskRunDescriptor == null)
        {
            throw new IllegalArgumentException("taskRunDescriptor is null");
        }
        if (ensemble == null)
        {
            throw new IllegalArgumentException("ensembleMember is null");
        }
        try
        {
            setTaskRunDescriptor(taskRunDescriptor);
            setEnsemble(ensemble);

            RegionConfig regionConfig = getTaskRunDescriptor().getRegionConfig();
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0());
            transform(timeSeriesView, regionConfig, setsComplexType);
        }
        catch (ValidationException e)
        {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Processes one transformation set in a fixed order: read outputs, read inputs, fix periods,
     * copy the forecast time, run the one configured transformation kind, then flag and write the
     * outputs. The hash maps and lists created here are local to the set, so nothing carries over
     * between sets.
     */
    private void transformTransformationSet(TimeSeriesView timeSeriesView, RegionConfig regionConfig, TransformationSetComplexType setComplexType) throws ValidationException, DataStoreException, WorkflowPluginException
    {
        String transformationId = setComplexType.getTransformationId();
        HashMap seriesOutputArrays = new HashMap();
        ArrayList outputParametersList = new ArrayList();
        ArrayList outputLocationsList = new ArrayList();
        // Outputs are read first because the returned period bounds which input data is read.
        Period viewPeriod = getOutputVariables(timeSeriesView, setComplexType.getOutputVariable(), regionConfig, seriesOutputArrays, outputParametersList, outputLocationsList);
        HashMap seriesInputArrays = new HashMap();
        ArrayList inputParametersList = new ArrayList();
        ArrayList inputLocationsList = new ArrayList();
        getInputVariables(timeSeriesView, setComplexType, regionConfig, seriesInputArrays, inputParametersList, inputLocationsList, viewPeriod);
        // When the outputs define no period, the outputs are stretched to the period spanned by
        // the inputs so the transformation has room to write.
        if (viewPeriod == Period.NEVER)
        {
            Period inputPeriod = TransformationUtils.getPeriod(seriesInputArrays);
            TransformationUtils.ensurePeriod(seriesOutputArrays, inputPeriod);
        }
        // Runs before the transformation, so transformators already see the forecast time on the
        // output arrays.
        setForecastTime(seriesInputArrays, seriesOutputArrays);

        // The configuration choice is treated as exclusive: only the first kind found in this
        // order is executed. Arithmetic and hydro-meteo may hold several functions, which are
        // applied one after another against the same maps.
        if (setComplexType.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0)
        {
            Enumeration i = setComplexType.getTransformationSetComplexTypeChoice().enumerateArithmeticFunction();
            while (i.hasMoreElements())
            {
                ArithmeticFunctionComplexType functionComplexType = (ArithmeticFunctionComplexType) i.nextElement();
                Transformator transformator = ArithmeticFunctionTransformator.createFromCastor(transformationId, functionComplexType, regionConfig);
                transformator.transform(seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
            }
        }
        else if (setComplexType.getTransformationSetComplexTypeChoice().getAggregate() != null)
        {
            transformAggregateFunction(transformationId, setComplexType.getTransformationSetComplexTypeChoice().getAggregate(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }
        else if (setComplexType.getTransformationSetComplexTypeChoice().getDisaggregate() != null)
        {
            transformDisaggregateFunction(transformationId, setComplexType.getTransformationSetComplexTypeChoice().getDisaggregate(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }
        else if (setComplexType.getTransformationSetComplexTypeChoice().getHydroMeteoFunctionCount() > 0)
        {
            Enumeration i = setComplexType.getTransformationSetComplexTypeChoice().enumerateHydroMeteoFunction();
            while (i.hasMoreElements())
            {
                HydroMeteoFunctionComplexType functionComplexType = (HydroMeteoFunctionComplexType) i.nextElement();
                transformHydroMeteoFunction(transformationId, functionComplexType, seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList, regionConfig.getDeprecatedRatingCurves());
            }
        }
        else if (setComplexType.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null)
        {
            transformRuleBasedFunction(transformationId, setComplexType.getTransformationSetComplexTypeChoice().getRuleBasedTransformation(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }
        else if (setComplexType.getTransformationSetComplexTypeChoice().getStatistics() != null)
        {
            statisticalFunction(transformationId, setComplexType.getTransformationSetComplexTypeChoice().getStatistics(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
        }
        else
        {
            // Sets with none of these kinds fail before anything is written.
            throw new WorkflowPluginException("Transformation type not supported at present");
        }
        writeOutputVariables(timeSeriesView, setComplexType, regionConfig, seriesOutputArrays);
    }

    private void transform(TimeSeriesView timeSeriesView, RegionConfig regionConfig, TransformationSetsComplexType setsComplexType)throws ValidationException, DataStoreException, WorkflowPluginException
    {
        // Sets run one after another in configuration order; an exception stops all later sets
        // while earlier sets are already written.
        Enumeration transformationSet = setsComplexType.enumerateTransformationSet();
        while (transformationSet.hasMoreElements())
        {
            TransformationSetComplexType setComplexType = (TransformationSetComplexType) transformationSet.nextElement();
            transformTransformationSet(timeSeriesView, regionConfig, setComplexType);
        }
    }

    /**
     * Finds the latest forecast time among input series of external-forecasting type and puts it
     * on every external-forecasting output series. Without such inputs the value stays
     * Long.MIN_VALUE and is still set on those outputs.
     */
    private void setForecastTime(HashMap seriesInputArrays, HashMap seriesOutputArrays)
    {
        //Determine max ForecastTime of input arrays
        long externalForecastTime = Long.MIN_VALUE;
        Iterator iterator = seriesInputArrays.values().iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            // The input map can also hold plain arrays, such as the harmonic component arrays put
            // by getInputVariables, which are skipped here.
            if (obj instanceof TimeSeriesArrays)
            {
                TimeSeriesArrays arrays = (TimeSeriesArrays) obj;
                for (int i = 0, n = arrays.size(); i < n; i++)
                {
                    TimeSeriesArray array = arrays.get(i);
                    // Input headers are type-checked before the cast, while output headers below
                    // are cast directly, so every output series must carry a FewsTimeSeriesHeader.
                    if (array.getHeader() instanceof FewsTimeSeriesHeader)
                    {
                        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                        if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                        {
                            if (array.getForecastTime() > externalForecastTime)
                            {
                                externalForecastTime = array.getForecastTime();
                            }
                        }
                    }
                }
            }
        }
        //Set max forecast time on output arrays
        iterator = seriesOutputArrays.values().iterator();
        while (iterator.hasNext())
        {
            Object obj = iterator.next();
            if (obj instanceof TimeSeriesArrays)
            {
                TimeSeriesArrays arrays = (TimeSeriesArrays) obj;
                for (int i = 0, n = arrays.size(); i < n; i++)
                {
                    TimeSeriesArray array = arrays.get(i);
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                    if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                    {
                        array.setForecastTime(externalForecastTime);
                    }
                }
            }
        }
    }

    /**
     * Flags are updated on every output array before any variable is written, so each write sees
     * final flags.
     */
    private void writeOutputVariables(TimeSeriesView timeSeriesView, TransformationSetComplexType setComplexType, RegionConfig regionConfig, HashMap seriesOutputArrays)throws ValidationException, DataStoreException
    {
        updateFlags(seriesOutputArrays);
        Enumeration outputDataSet = setComplexType.enumerateOutputVariable();
        while (outputDataSet.hasMoreElements())
        {
            VariableComplexType variableComplexType = (VariableComplexType)outputDataSet.nextElement();
            writeOutputTimeSeries(variableComplexType, regionConfig, seriesOutputArrays, timeSeriesView);
        }
    }
    
    /**
     * Every value of the map is cast to TimeSeriesArrays, so this is only used on the output map,
     * which holds nothing else.
     */
    private void updateFlags(HashMap seriesArrays)
    {
        Iterator iterator = seriesArrays.values().iterator();
        while (iterator.hasNext())
        {
            TimeSeriesArrays arrays = (TimeSeriesArrays)iterator.next();
            updateFlags(arrays);
        }
    }

    private void updateFlags(TimeSeriesArrays timeSeriesArrays)
    {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            // Series with only missing values keep their flags; the others are flagged as original
            // over their whole range when their set is in ADD_ORIGINALS mode.
            if (timeSeriesArray.containsNonMissingValue())
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                if (header.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.ADD_ORIGINALS)
                {
                    TimeSeriesUtils.flagValuesAsOriginal(timeSeriesArray, 0, timeSeriesArray.size());
                }
            }
        }
    }

    /**
     * Reads the configured input variables through the overload; when that returns false, each
     * input variable with a harmonic component sequence is stored as three parallel arrays instead
     * of a time series.
     */
    private void getInputVariables(TimeSeriesView timeSeriesView, TransformationSetComplexType setComplexType, RegionConfig regionConfig, HashMap seriesInputArrays, ArrayList inputParametersList, ArrayList inputLocationsList, Period viewPeriod)throws ValidationException, DataStoreException, WorkflowPluginException
    {
        VariableComplexType[] variableComplexTypes = setComplexType.getInputVariable();

        if (!getInputVariables(timeSeriesView, variableComplexTypes, regionConfig, seriesInputArrays, inputParametersList, inputLocationsList, viewPeriod, false))
        {
            for (int iVariable = 0; iVariable < variableComplexTypes.length; iVariable++)
            {
                VariableComplexType variableComplexType = variableComplexTypes[iVariable];
                if (variableComplexType.getVariableComplexTypeSequence2() != null)
                {
                    String variableId = "";
                    if (variableComplexType.getVariableId() != null)
                    {
                        variableId = variableComplexType.getVariableId();
                    }             

                    HarmonicComponentComplexType[] components = variableComplexType.getVariableComplexTypeSequence2().getComponent();
                    int count = components.length;
                    float[] amplitude = new float[count];
                    float[] phase = new float[count];
                    String[] cmpname = new String[count];
                    // Index i refers to the same component in all three arrays, so amplitude[i],
                    // phase[i] and cmpname[i] describe one harmonic component.
                    for (int i = 0; i < count; i++)
                    {
                        amplitude[i] = components[i].getAmplitude();
                        phase[i] = components[i].getPhase();
                        cmpname[i]= components[i].getName().toString();
                    }
                    // Fixed keys are used, so a later harmonic variable replaces the arrays stored
                    // for an earlier one in the same set.
                    seriesInputArrays.put("names" , cmpname);
                    seriesInputArrays.put("amplitudes" , amplitude);
                    seriesInputArrays.put("phases" , phase);
                    // The id is added to both lists, keeping one parameter entry and one location
                    // entry per input variable.
                    inputParametersList.add(variableId);
                    inputLocationsList.add(variableId);
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
