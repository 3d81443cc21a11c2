package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceIndicatorUtils
{
    private static final Logger log = LogManager.getLogger();

    private PerformanceIndicatorUtils()
    {
    }

    /**
     * Get the maximum length of input Locations
     *
     * @param locations object or array of Locations objects
     * @return maximum length of Location array; set length equal 1 if locations contains a String (location)
     */
    public static int getMaxLocations( ArrayList locations )
    {
        // An empty list gives 0, and entries that are neither Locations nor String are ignored.
        int locationLen = 0;
        int locationsSize = locations.size();

        for ( int iLocation=0; iLocation<locationsSize; iLocation++ )
        {
            if ( locations.get( iLocation ) instanceof Locations )
            {
                Locations locs = (Locations) locations.get( iLocation );
                if( locationLen < locs.size() )
                {
                    locationLen = locs.size();
                }
            }
            else if ( locations.get( iLocation ) instanceof String )
            {
                // A String entry sets the result to 1 at that point, and later Locations entries
                // can still raise it.
                locationLen = 1;
            }
        }

        return locationLen;
    }

    /**
     * Get the different locations from the input Locations
     *
     * @param locations object or array of Locations objects
     * @return the Location objects, each location of a Locations object only once
     */
    public static Location[] getLocations( ArrayList locations )
    {
        ArrayList allLocations = new ArrayList();
        for ( int iLocation = 0, locationsSize = locations.size(); iLocation<locationsSize; iLocation++ )
        {
            if ( locations.get( iLocation ) instanceof Locations )
            {
                Locations locs = (Locations) locations.get( iLocation );
                for ( int jLocation = 0, locsSize = locs.size(); jLocation<locsSize; jLocation++ )
                {
                    Location location = ( (Location) locs.get( jLocation ) );
                    // Each Location is added only once, by equals, across all Locations entries.
                    // A String entry is a variable id and names no Location, so it adds none.
                    if ( !allLocations.contains( location ) )
                    {
                        allLocations.add( location );
                    }
                }
            }
            else if ( locations.get( iLocation ) instanceof String )
            {
                // a variable id names no Location, so it adds none
            }
        }

        return (Location[]) allLocations.toArray( new Location[allLocations.size()] );
    }

    /**
     * PRE: All TimeSeriesArrays within timeSeriesArrays have a FewsTimeSeriesHeader header
     * return all TimeSeriesArrays which are linked to the given location
     *
     * @param timeSeriesArrays the input time series
     * @param location         the location to select on
     * @return the time series arrays of the given location
     */
    public static TimeSeriesArrays getTimeSeriesArraysPerLocation( final TimeSeriesArrays timeSeriesArrays,
                                                                   final Location location )
    {
        TimeSeriesArrays result = new TimeSeriesArrays( FewsTimeSeriesHeader.class, 1 );

        for ( int i = 0, size = timeSeriesArrays.size(); i < size; i++ )
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );
            // A header that is not a FewsTimeSeriesHeader fails this cast. The result is empty
            // when no array matches the location.
            if ( ( (FewsTimeSeriesHeader) timeSeriesArray.getHeader() ).getLocation().fastEquals( location ) )
            {
                result.add( timeSeriesArray );
            }
        }
        return result;
    }

    /**
     * Same as the four argument variant with isRTE set to false.
     */
    static TimeSeriesArray getFloatArrayPerLocation( final TimeSeriesArrays timeSeriesArrays, final int locationLen, Location location )
    {
        return getFloatArrayPerLocation( timeSeriesArrays, locationLen, location, false );
    }

    /**
     * Return the TimeSeriesArray with the input times series arrays and given location.
     * It assumes that time series array have only one location each or 1 time series comprising all the locations
     *
     * @param timeSeriesArrays  the input time series
     * @param locationLen       length of the locations objects array
     * @param location          the Location object related to which the time series array is required
     * @param isRTE             when true, the number of arrays need not match locationLen
     * @return resultTs         the TimeSeriesArray related to the given Location
     */
    static TimeSeriesArray getFloatArrayPerLocation( final TimeSeriesArrays timeSeriesArrays, final int locationLen, Location location, boolean isRTE )
    {
        TimeSeriesArray timeSeriesArray = null;

        if ( timeSeriesArrays == null )
        {
            return null;
        }
        // A single array is returned for any location, which covers one series holding all
        // locations.
        if ( timeSeriesArrays.size() == 1 )
        {
            return timeSeriesArrays.get( 0 );
        }
        // A count that differs from the number of locations yields null unless isRTE is set. The
        // loop then returns null when no header matches the location.
        if ( timeSeriesArrays.size() != locationLen && !isRTE )
        {
            return null;
        }
        for ( int i = 0, length = timeSeriesArrays.size(); i < length; i++ )
        {
            timeSeriesArray = timeSeriesArrays.get( i );
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if ( header.getLocation().fastEquals( location ) )
            {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * Return an array of forecast start time indexes for the given input time series arrays
     *
     * @param timeSeriesArrays input time series array
     */
    public static ArrayList<Long> getStartTimeIndexforForecasts( final TimeSeriesArrays timeSeriesArrays )
    {
        ArrayList<Long> forecastStartIndexes = new ArrayList<Long>();

        for ( int i = 0, length = timeSeriesArrays.size(); i < length; i++ )
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );
            if ( !timeSeriesArray.isEmpty() && timeSeriesArray.countNonMissingValues() > 0 ) // only time series with values
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                final long forecastStartTime = header.getForecastTime();
                int forecastStartIndex = timeSeriesArray.indexOfTime( forecastStartTime );
                // Without an exact match at the forecast time, the first later time is used. A
                // historical series with nothing later falls back to index 0. Otherwise the index
                // stays negative and is still added, so the list stays aligned with the input.
                if ( forecastStartIndex < 0 )
                {
                    forecastStartIndex = timeSeriesArray.firstIndexAfterTime( forecastStartTime );
                    if ( forecastStartIndex < 0 && header.isHistorical() )
                    {
                        forecastStartIndex = 0;
                    }
                    if ( forecastStartIndex < 0 )
                    {
                        log.warn( "Forecast Start Time (or External Forecast Time) '%s' not found in Timeseries '%s'",
                                new Date( forecastStartTime ), header );
                    }
                    else if ( log.isDebugEnabled() && !header.isHistorical() )
                    {
                        log.debug(
                                "Forecast Start Time (or External Forecast Time) '%s' not found in Timeseries '%s', hence using the next valid time!",
                                new Date( forecastStartTime ), header );
                    }

                }
                forecastStartIndexes.add( (long) forecastStartIndex );
            }
            else
            {
                // This keeps one entry per input array so that positions line up. -1 marks arrays
                // that are empty or entirely missing.
                forecastStartIndexes.add( -1L );
            }
        }
        return forecastStartIndexes;

    }

    public static HashMap<FewsTimeSeriesHeader, Long> getStartTimeIndexforForecasts( final TimeSeriesArrays timeSeriesArrays, // ignores ensemble members
                                                                                             boolean ici )
    {
        HashMap<FewsTimeSeriesHeader, Long> forecastStartIndexes = new HashMap<FewsTimeSeriesHeader, Long>();

        for ( int i = 0, length = timeSeriesArrays.size(); i < length; i++ )
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TaskRunDescriptor tr = header.getTaskRunDescriptor();
            String ensembleId = header.getEnsembleId();
            final long forecastStartTime = header.getForecastTime();
            int forecastStartIndex = timeSeriesArray.indexOfTime( forecastStartTime );
            if ( forecastStartIndex < 0 )
            {
                forecastStartIndex = timeSeriesArray.firstIndexAfterTime( forecastStartTime ); // find first value after forecast start time
                if ( forecastStartIndex < 0 )
                {
                    log.warn( "Forecast Start Time (or External Forecast Time) ' %s ' not found in TimeSeries '%s'",
                            new Date( forecastStartTime ), header );
                }
                else
                {
                    log.debug(
                            "Forecast Start Time (or External Forecast Time) ' %tc ' not found in TimeSeries '%s',"
                                    + " hence using the next valid time!", forecastStartTime, header );
                }
            }
            if ( forecastStartIndex >= 0 )
            {
                // The map is keyed by header, and headers whose forecast time lies after the last
                // value get no entry. Callers must handle a missing key rather than expect -1.
                forecastStartIndexes.put( header, (long) forecastStartIndex ); // only time series with a valid forecast start index are present in HashMap
            }

            // Every later array with the same task run and ensemble id advances i by one, so the
            // outer loop skips that many arrays. The skip is by count, not by position, and only
            // the first array reached of each task run and ensemble gets an entry.
            for ( int j = i + 1; j < length; j++ )
            {
                header = (FewsTimeSeriesHeader) timeSeriesArrays.get( j ).getHeader();
                TaskRunDescriptor trNext = header.getTaskRunDescriptor();
                String ensembleIdNext = header.getEnsembleMember().getEnsembleId();
                if ( tr.fastEquals( trNext ) && ensembleId.equals( ensembleIdNext ) )
                {
                    i += 1; // next ensemble
                }
            }
        }
        return forecastStartIndexes;
    }

    /**
     * Return an array of forecast start time indexes for the given input
     * timeseries arrays
     *
     * @param timeSeriesArrays -
     *            input time series array
     * @return An array of start time indexes for each of the forecast in input time
     *         series array, -1 for time series without values
     */
    public static ArrayList<Long> getForecastStartTimeIndexforExtForecasts(
            final TimeSeriesArrays timeSeriesArrays )
    {
        ArrayList<Long> forecastStartIndexes = new ArrayList<Long>();

        for ( int i = 0, length = timeSeriesArrays.size(); i < length; i++ )
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );

            if ( timeSeriesArray.countNonMissingValues() <= 0 )
            {
                forecastStartIndexes.add( -1L );
                continue;
            }

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // There is no fallback to a later time here. A forecast time that is not exactly in
            // the series yields a negative index in the list.
            forecastStartIndexes.add( (long) timeSeriesArray.indexOfTime( header.getForecastTime() ) );
        }
        return forecastStartIndexes;
    }

    /**
     * Return an array of positions of all forecasts which are within the period and start before
     * the period end, from the forecasts array.
     *
     * @param exFtswValidOutputs external forecast timeseries arrays
     * @param period the selection period
     * @return array of positions of forecasts in the external forecast array
     */
    public static ArrayList<Long> getAllExtForecastsInPeriod( TimeSeriesArrays exFtswValidOutputs,
                                                                  Period period )
    {
        ArrayList<Long> validForecastsIndexes = new ArrayList<Long>();
        // The loop walks from last to first, so the returned positions are in descending order.
        // Arrays without any non-missing value are never listed.
        for ( int i = exFtswValidOutputs.size() - 1; i >= 0; i-- )
        {
            TimeSeriesArray tsArray = exFtswValidOutputs.get( i );
            if ( tsArray.countNonMissingValues() <= 0 )
            {
                continue;
            }

            long forecastTime = ( (FewsTimeSeriesHeader) tsArray.getHeader() ).getForecastTime();
            // The end check excludes a forecast time equal to the period end.
            if ( period.contains( forecastTime ) && period.getEndTime() > forecastTime )
            {
                validForecastsIndexes.add( (long) i );
            }
        }

        return validForecastsIndexes;
    }

    /**
     * Checks whether the simulated value equals the threshold value, the threshold time lies within
     * {@code lookBackUSeconds} seconds of {@code startTime} and the value is one of the given threshold ids.
     *
     * @param simulatedTsArray the simulated time series
     * @param simulatedTime index in the simulated time series
     * @param thresholdTss the threshold time series
     * @param thresholdFloatArrayIndex index in the threshold time series
     * @param startTime time of interest for threshold exceedances
     * @param lookBackUSeconds allowed time difference in seconds
     * @param exceedanceThresholdId the accepted threshold ids
     * @return the threshold time, or Long.MIN_VALUE if not found
     */
    public static long checkForThresholdId( final TimeSeriesArray simulatedTsArray,
                                            final int simulatedTime,
                                            final TimeSeriesArray thresholdTss,
                                            final int thresholdFloatArrayIndex,
                                            final long startTime,
                                            final long lookBackUSeconds,
                                            final ArrayList<Integer> exceedanceThresholdId )
    {
        long firstExceedTime = Long.MIN_VALUE;
        // The values are compared with exact equality, and the value is then cast to int to look
        // up the id. For example, a value of 2.0 matches threshold id 2.
        if ( simulatedTsArray.getValue( simulatedTime ) == thresholdTss.getValue( thresholdFloatArrayIndex ) ) // same exceedance threshold
        {
            // The window is symmetric because of abs, and lookBackUSeconds is converted from
            // seconds to milliseconds. For example, 3600 gives 3,600,000 ms on either side of
            // startTime.
            if ( Math.abs( thresholdTss.getTime( thresholdFloatArrayIndex ) - startTime ) <= ( lookBackUSeconds * 1000 ) // look back window
                    && exceedanceThresholdId
                    .contains( (int) ( simulatedTsArray.getValue( simulatedTime ) ) ) ) // select by threshold id
            {
                firstExceedTime = thresholdTss.getTime( thresholdFloatArrayIndex ); // return threshold time
            }
        }
        return firstExceedTime;
    }

    /**
     * Get the period from properties file by the input key.
     * It converts seconds to milliseconds and sets negative previous period start together with the positive next period end.
     * It throws an exception if the period does not exceed one minute.
     *
     * @param key entry in properties file containing the period in seconds
     * @param indicatorSet the data set holding the additional criteria
     * @param indicatorSetId id used in the error message
     * @return The relative period in milliseconds
     */
    public static RelativePeriod getRelativePeriod( String key,
                                                    PerformanceIndicatorDataSet indicatorSet, String indicatorSetId)
    {
        long period = Long.parseLong( (String) indicatorSet.getAdditionalCriteriasValue( key ) );
        // The configured value is in seconds. For example, "3600" gives a span of 3,600,000 ms and
        // a period from -3,600,000 to +3,600,000 relative to the reference time. A value of 60
        // seconds or less throws, and a non-numeric value makes parseLong throw
        // NumberFormatException.
        long span = period * 1000;
        if ( span <= 60000L )
        {
            throw new IllegalArgumentException( "performanceIndicatorSet " + indicatorSetId + ", "
                    + key + " = " + span
                    + ", however it should be <= TimeUnit.MINUTE_MILLIS" );
        }
        return new RelativePeriod( -span, span );
    }

    /**
     * Determine whether any of the supplied time series arrays is not of the main ensemble only
     *
     * @param input     The input time series arrays
     * @return The boolean value of either the input has multiple ensembles or not
     */
    public static boolean containsEnsembles( TimeSeriesArrays input )
    {
        for ( TimeSeriesArray tsArray : input.toArray() )
        {
            // The method returns true at the first array whose ensemble id differs from the main
            // ensemble id. An empty input gives false.
            if ( !Ensemble.ONLY_MAIN.getEnsembleId().equals( tsArray.getHeader().getEnsembleId() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the supplied time series arrays in the input have a common TimeSeriesType
     *
     * @param input     The input time series arrays
     * @return The common TimeSeriesType integer value
     */
    public static int getCommonType( TimeSeriesArrays input )
    {
        TimeSeriesArray[] tsArrays = input.toArray();
        if ( tsArrays.length == 0 )
        {
            return -1;
        }

        TimeSeriesType timeSeriesType = ( (FewsTimeSeriesHeader) tsArrays[0].getHeader() ).getTimeSeriesType();
        // Simulated forecasting, simulated historical and external forecasting series count as
        // type 1, and all other types count as 0.
        final int compareType =
                ( timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING || timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL
                        || timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ) ? 1 : 0;

        for ( int i = 1, len = tsArrays.length; i < len; i++ )
        {
            final TimeSeriesType tsType = ( (FewsTimeSeriesHeader) tsArrays[i].getHeader() ).getTimeSeriesType();

            final int currentTsType =
                    ( tsType == TimeSeriesType.SIMULATED_FORECASTING || tsType == TimeSeriesType.SIMULATED_HISTORICAL
                            || tsType == TimeSeriesType.EXTERNAL_FORECASTING ) ? 1 : 0;
            // Mixing the two groups yields -1, the same result as an empty input.
            if ( compareType != currentTsType )
            {
                return -1;
            }
        }
        return compareType;
    }

    /**
     * Create instance of Period from forecast selection period. Applies state selection
     * from the task run descriptor, as it is specified at run-time, not
     * in configuration file. Specifically checks whether the operator requests any
     * overrulable start/end time of forecast selection period.
     *
     * @param pdefCt the configured forecast selection period
     * @param td the task run descriptor
     * @param configFile the config file, used for error reporting
     * @return the forecast selection period
     * @throws Exception
     */
    static Period createForecastSelectionPeriod( RelativePeriodComplexType pdefCt,
                                                 TaskRunDescriptor td,
                                                 ConfigFile configFile ) throws Exception
    {
        RelativePeriod forecastSelectionPeriod = CastorUtils.createRelativePeriodFromCastor( pdefCt,
                "forecastSelectionPeriod", configFile );
        StateSelection stateSelection = td.getRunTime().getTaskProperties().getStateSelection();
        long timeZero = td.getTime0();
        // Without a state selection, the configured period is used unchanged and the overrulable
        // flags are never read.
        if ( stateSelection == StateSelection.NONE )
        {
            return forecastSelectionPeriod.getPeriod( timeZero );
        }

        boolean startOverrulable = CastorUtils.parseBoolean( pdefCt.getStartOverrulable(), false,
                "startOverrulable", configFile );
        boolean endOverrulable = CastorUtils.parseBoolean( pdefCt.getEndOverrulable(), false,
                "endOverrulable", configFile );
        if ( !startOverrulable && !endOverrulable )
        {
            return forecastSelectionPeriod.getPeriod( timeZero );
        }
        // Check for ColdStateSelection
        if ( stateSelection instanceof ColdStateSelection && startOverrulable )
        {
            // check for a new operator defined value for ColdStateTime
            long coldTime = stateSelection.getColdStateTime( timeZero );
            return new RelativePeriod( coldTime - timeZero, forecastSelectionPeriod.getRelativeEndTime() ).getPeriod( timeZero );
        }

        // Calculate RelativeForecast period.
        RelativePeriod warmStateSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod();
        long startTime =
                startOverrulable ? warmStateSearchPeriod.getRelativeStartTime() : forecastSelectionPeriod
                        .getRelativeStartTime();
        long endTime =
                endOverrulable ? warmStateSearchPeriod.getRelativeEndTime() : forecastSelectionPeriod.getRelativeEndTime();
        forecastSelectionPeriod = new RelativePeriod( startTime, endTime );
        return forecastSelectionPeriod.getPeriod( timeZero );
    }

    /**
     * Create {@code Period} with the time zero offset. Time zero is in milliseconds, the offsets are in time steps. <br>
     * if startOffset is -1 and endOffset is 0, it creates Period as new Period(step.previousTime(t0,1),step.nextTime(t0,0)) <br>
     * if startOffset is 0 and endOffset is 1, it creates Period as new Period(step.nextTime(t0,0),step.nextTime(t0,1)) <br>
     * if startOffset is -1 and endOffset is -1, it creates Period as new Period(step.previousTime(t0,1),step.previousTime(t0,1)) <br>
     * if startOffset is 1 and endOffset is 1, it creates Period as new Period(step.nextTime(t0,1),step.nextTime(t0,1)) <br>
     * if startOffset is -1 and endOffset is 2, it creates Period as new Period(step.previousTime(t0,1),step.nextTime(t0,2)) <br>
     *
     * @param timeZero the time zero in milliseconds
     * @param startOffset number of time steps for the start
     * @param endOffset number of time steps for the end
     * @param timeStep the time step
     * @return the created period
     */
    static Period createPeriodFromTimeZeroOffset( long timeZero, int startOffset, int endOffset, TimeStep timeStep )
    {
        // Rejecting start > end leaves three cases: both offsets non-negative, both negative, or a
        // negative start with a non-negative end. The third branch covers only that last case.
        if(startOffset > endOffset)
        {
            throw new IllegalArgumentException("startOffset > endOffset");
        }
        if ( startOffset >= 0 && endOffset >= 0 )
        {
            return Period.create( timeStep.nextTime( timeZero, startOffset ), timeStep.nextTime( timeZero, endOffset ) );
        }
        else if ( startOffset < 0 && endOffset < 0 )
        {
            // previousTime takes a positive count, so the negative offsets are negated. For
            // example, startOffset -2 becomes previousTime(t0, 2).
            return Period.create( timeStep.previousTime( timeZero, -startOffset ), timeStep.previousTime( timeZero, -endOffset ) );
        }
        else
        {
            return Period.create( timeStep.previousTime( timeZero, -startOffset ), timeStep.nextTime( timeZero, endOffset ) );
        }
    }

    /**
     * Remove completely missing from all TimeSeriesArrays in the input Map.
     *
     * @param rteMap the time series arrays to clean up
     */
    static void removeCompletelyMissingOutputArrays( Map<String, TimeSeriesArrays> rteMap )
    {
        for ( TimeSeriesArrays arr : rteMap.values() )
        {
            // This changes the TimeSeriesArrays held in the map in place.
            arr.removeCompletelyMissing();
        }
    }
}
