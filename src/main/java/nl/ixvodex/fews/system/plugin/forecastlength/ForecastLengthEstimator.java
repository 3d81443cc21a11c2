package nl.ixvodex.fews.system.plugin.forecastlength;

import java.util.Date;

import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * A Workflow Plugin to overrule the last observation time and the end time of a run.
 * The following rules are applied
 * 1. Last observation time is set through external historical timeseries
 * 2. Forecast length is calculated based on user specified min and max forecast length and external forecast time series
 * 2.1 if the minForecastLength is greater than calculated forecast length then set forecast length equal to minForecastLength
 * 2.2 if the maxForecastLength is less than calculated forecast length then set forecast length equal to maxForecastLength
 */
public class ForecastLengthEstimator implements WorkflowPlugin
{
    private static final Logger log = Logger.getLogger( ForecastLengthEstimator.class );

    private TimeSeriesView timeSeriesView = null;
    private ForecastLengthEstimatorComplexType castor = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private Ensemble ensemble = null;

    @Override
    public void run( DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                     Ensemble ensemble )
        throws Exception
    {
        // These fields are kept for the two update steps, which read them instead of taking
        // parameters.
        this.taskRunDescriptor = taskRunDescriptor;
        this.ensemble = ensemble;

        ConfigFile moduleConfigFile = taskRunDescriptor.getTaskRunProperties()
            .getActiveConfigFiles()
            .getActiveModuleConfigFiles()
            .get( moduleInstanceDescriptor );

        // A module without an active config file stops the run before any time series view is
        // created.
        if ( moduleConfigFile == null )
            throw new Exception( "Could not get configuration for " + moduleInstanceDescriptor );

        timeSeriesView = dataStore.createTimeSeriesView( this.taskRunDescriptor, moduleInstanceDescriptor, ensemble );

        castor = moduleConfigFile.unmarshal( ForecastLengthEstimatorComplexType.class,
                                             taskRunDescriptor );

        // step 1 update last observation time
        updateLastObservationTime();

        // step 2 updateForecastLength
        updateForecastLength();
    }

    /**
     * Set the last observation time from the last value time of the external historical time series
     */
    private void updateLastObservationTime() throws Exception
    {
        // With no external historical series configured, the last observation time on the
        // descriptor is left unchanged.
        if ( castor.getExternalHistoricalTimeSeriesCount() == 0 )
            return;

        TimeSeriesSets externalHistoricaltimeSeriesSets;

        externalHistoricaltimeSeriesSets = TimeSeriesSet.createFromCastor( castor.getExternalHistoricalTimeSeries(),
                                                                           taskRunDescriptor.getRegionConfig(),
                                                                           taskRunDescriptor.getWorkflowDescriptor()
                                                                               .getTimeStepTimeZone()
        );

        int n = externalHistoricaltimeSeriesSets.size();

        // Every set is checked before anything is read, so a wrongly typed set fails without
        // changing the descriptor.
        for ( int i = 0; i < n; i++ )
        {
            TimeSeriesSet timeSeriesSet = externalHistoricaltimeSeriesSets.get( i );

            if ( timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL )
                throw new WorkflowPluginException(
                    "Only external historical time series should be specified for calculating the observation time" );
        }

        try
        {
            TimeSeriesInfos infos = timeSeriesView.readInfos( externalHistoricaltimeSeriesSets );
            TimeSeriesInfo info = infos.combine();

            // The last value time comes from the combined info over all sets, not from any single
            // series.
            taskRunDescriptor.setLastObservationTime( info.getLastValueTime() );
            log.info( "ForecastLengthEstimator.Info: Last observation found at " + new Date( info.getLastValueTime() ) );
        }
        catch ( Exception e )
        {
            // Any read or combine failure is rethrown with context, so the last observation time
            // is not set.
            throw new Exception( "Error reading lastObservationTimeSeriesSets " + ExceptionUtils.getMessage( e ), e );
        }
    }

    /**
     * Determine forecast length based on the following rules
     * - if forecast length overruled, never calculate forecast length
     * - set equal to last valid value in external forecast time series
     * - set equal to minimum forecast length in castor if forecast length is less
     * - set equal to maximum forecast length in castor if forecast length greater
     */
    private void updateForecastLength() throws Exception
    {
        // Long.MIN_VALUE marks a task without an explicit forecast length. Any explicit length
        // skips estimation entirely.
        if ( castor.getExternalForecastTimeSeriesCount() == 0
            || taskRunDescriptor.getTaskDescriptor().getTaskProperties().getForecastLength() != Long.MIN_VALUE )
            return;

        // An absent minimum acts as 0 and an absent maximum as Long.MAX_VALUE, so a missing bound
        // never clamps.
        long minForecastLength =
            castor.getMinForecastLength() == null ? 0 : CastorUtils.createTimeSpanFromCastor( castor.getMinForecastLength() );

        long maxForecastLength =
            castor.getMaxForecastLength() == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanFromCastor( castor.getMaxForecastLength() );

        TimeSeriesSets externalForecastTimeSeriesSets;

        externalForecastTimeSeriesSets = TimeSeriesSet.createFromCastor( castor.getExternalForecastTimeSeries(),
                                                                         taskRunDescriptor.getRegionConfig(),
                                                                         taskRunDescriptor.getWorkflowDescriptor()
                                                                             .getTimeStepTimeZone()
        );

        int n = externalForecastTimeSeriesSets.size();

        for ( int i = 0; i < n; i++ )
        {
            TimeSeriesSet timeSeriesSet = externalForecastTimeSeriesSets.get( i );

            if ( timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING )
                throw new WorkflowPluginException( "Only external forecast time series should be specified" );
        }

        TimeSeriesArrays arrays = timeSeriesView.read( externalForecastTimeSeriesSets );

        // earliest time of the last non-missing value over all forecast time series
        long minTime = Long.MAX_VALUE;

        n = arrays.size();

        for ( int i = 0; i < n; i++ )
        {
            TimeSeriesArray timeSeriesArray = arrays.get( i );
            int index = timeSeriesArray.lastIndexOfNonMissing( timeSeriesArray.size() - 1 );

            // A series with no non-missing value gives -1 and takes no part in the minimum.
            if ( index != -1 )
            {
                long time = timeSeriesArray.getTime( index );

                if ( time < minTime )
                    minTime = time;
            }
        }

        long time0 = taskRunDescriptor.getTime0();

        // If no series has data, or the earliest end is at or before time0, the length is 0 before
        // clamping. For example, time0 00:00 with series ending 06:00 and 12:00 gives 6 hours.
        long forecastLength = minTime == Long.MAX_VALUE || minTime <= time0 ? 0 : minTime - time0;

        // apply minimum forecast length
        if ( minForecastLength > forecastLength )
            forecastLength = minForecastLength;

        // apply maximum forecast length
        if ( maxForecastLength < forecastLength )
            forecastLength = maxForecastLength;

        // Integer division truncates the logged value. For example, 90 minutes is logged as 1
        // hour.
        log.info( "ForecastLengthEstimator.Info: Established Forecast Length as " + ( forecastLength / 3600000L ) + " hours" );

        // Only the overrulable end time is set. With no data and no minimum, it equals time0.
        taskRunDescriptor.setOverrulableEndTime( ensemble, time0 + forecastLength );
    }
}
