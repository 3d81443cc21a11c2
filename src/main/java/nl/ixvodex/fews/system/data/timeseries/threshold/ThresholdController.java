/*
 * Runs up to three threshold checks (level, rate of rise, max) over one input time series and
 * reports whether any of them found a crossing. Each check that the value set marks as valid gets
 * a new inspector, built from the shared threshold groups and the optional event logger, which
 * writes its own output series. The action-event flags of the checks that ran are combined into a
 * field that callers read through isAnyActionEvent after inspect returns. When the configured
 * maximum action-event duration is large enough, a stand-down analysis then runs on the last
 * inspector's event logger.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class ThresholdController
{
	private static final Logger log = Logger.getLogger(ThresholdController.class);

	/**
	 * Refers to the inspector of the check now running, so after the checks it is the last one
	 * that ran; it is cleared at the end of inspect.
	 */
	private ThresholdInspector inspector;
	/**
	 * Holds the result of the most recent inspect call only, as each call resets it.
	 */
	private boolean isAnyActionEvent;
	private ThresholdGroups thresholdGroups;
	private DataStore dataStore;
	/**
	 * Stays null when logging is off; each inspector receives it as given.
	 */
	private ThresholdEventLogger eventLogger;


	/**
	 * A DataStoreException here can only come from building the event logger, so it is never
	 * thrown when useLogging is false.
	 */
	public ThresholdController(ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets, 
                               DataStore dataStore, TaskRunDescriptor taskRunDescriptor, boolean useLogging)
                               throws DataStoreException 
	{
		this.thresholdGroups = thresholdGroups;
		this.dataStore = dataStore;

		if( useLogging ) 
		    eventLogger = new ThresholdEventLogger( taskRunDescriptor, thresholdGroups, thresholdValueSets, 
                                                    dataStore );
		else 
		    eventLogger = null;
	}


	/**
	 * Event logging is on by default.
	 */
	public ThresholdController(ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets, 
                               DataStore dataStore, TaskRunDescriptor taskRunDescriptor)
                               throws DataStoreException 
	{
		this(thresholdGroups, thresholdValueSets, dataStore, taskRunDescriptor, true );
	}


	/**
	 * Same as the full overload, with no potential forecast-available event list.
	 */
	public boolean inspect(ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, 
                           TimeSeriesArray levelSeriesOut, TimeSeriesArray rateSeriesOut, 
                           TimeSeriesArray maxSeriesOut, FewsTimeSeriesHeader header, 
                           Period inspectionPeriod, boolean logActionEvents)
	{
	    return inspect( thresholdValueSet, seriesIn, levelSeriesOut, rateSeriesOut, maxSeriesOut, header,
	                    inspectionPeriod, logActionEvents, null );
	}
	
    /**
     * Returns true if at least one valid check reported a crossing. If a check fails, it counts as
     * no crossing and the later checks still run.
     */
    public boolean inspect(ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, 
                           TimeSeriesArray levelSeriesOut, TimeSeriesArray rateSeriesOut, 
                           TimeSeriesArray maxSeriesOut, FewsTimeSeriesHeader header, 
                           Period inspectionPeriod, boolean logActionEvents, 
                           ArrayList potentialForecastAvailableEvents)
    {
		if (thresholdValueSet == null)
			throw new IllegalArgumentException("Argument 'thresholdValueSet' is null");
		if (seriesIn == null)
			throw new IllegalArgumentException("Argument 'series' is null");
		if (header == null)
			throw new IllegalArgumentException("Argument 'descriptor' is null");

		boolean isAnyCrossing = false;
		// Reset on every call so a previous call's action events are never reported for this one.
		isAnyActionEvent = false;

		String modInstId = header.getTimeSeriesGroup().getModuleInstanceId();

		if (log.isDebugEnabled())
		{
		    log.debug( "Perform THRESHOLD CROSSING check for the thresholdValueSet " +
		               "(parameter,location(set),mod.instance Id): " + header.getParameter().getName() + ", " +
			           header.getLocationName() + ", " + modInstId + " (array size " + seriesIn.size() + ")"  );
		}

		// An empty series returns false at once, leaving every output series untouched and the
		// action-event flag false.
		if (seriesIn.isEmpty())
		{
			if (log.isDebugEnabled())
			    log.debug("Empty TimeSeries - No thresholds crossing inspection will be performed");
			return isAnyCrossing;
		}
         // A series whose values are all unreliable is treated like an empty one.
         if ( seriesIn.isEveryValueUnreliable() ) 
				return isAnyCrossing;

		if (thresholdValueSet.isLevelThresholdValid())
		{
			if (log.isDebugEnabled()) log.debug("Threshold level crossing check started ...");
			boolean isCrossing = false;
			try
			{
				inspector = new ThresholdLevelInspector(thresholdGroups, eventLogger);
				isCrossing = inspector.inspect( header, thresholdValueSet, seriesIn, levelSeriesOut, 
                                                inspectionPeriod, logActionEvents, 
                                                potentialForecastAvailableEvents);
				// Plain assignment is enough here because the flag was just reset to false; the
				// later checks OR into it.
				isAnyActionEvent = inspector.isAnyActionEvent();
			}
			catch (DataStoreException e)
			{
                // The exception is only logged, so isCrossing stays false and this check's action
                // events are not counted.
                log.warn(e.getMessage(), e);
			}
			if (isCrossing) isAnyCrossing = isCrossing;
			if (log.isDebugEnabled()) log.debug("Threshold level crossing check ended");
		}
		else
		{
			if (log.isDebugEnabled()) log.debug("No threshold level crossing check required");
		}

		if (thresholdValueSet.isRateThresholdValid())
		{
			if (log.isDebugEnabled()) log.debug("Threshold rate of rise crossing check started ...");
			boolean isCrossing = false;
			try
			{
				inspector = new ThresholdRateInspector(thresholdGroups, eventLogger);
				isCrossing = inspector.inspect( header, thresholdValueSet, seriesIn, rateSeriesOut, 
                                                inspectionPeriod, logActionEvents, 
                                                potentialForecastAvailableEvents);
				// OR keeps an action event already found by the level check.
				isAnyActionEvent |= inspector.isAnyActionEvent();
			}
			catch (DataStoreException e)
			{
                log.warn(e.getMessage(), e);
			}
			if (isCrossing) isAnyCrossing = isCrossing;
			if (log.isDebugEnabled()) log.debug("Threshold rate of rise crossing check ended");
		}
		else
		{
			if (log.isDebugEnabled()) log.debug("No threshold rate of rise crossing check required");
		}

		if (thresholdValueSet.isMaxThresholdValid())
		{
			if (log.isDebugEnabled()) log.debug("Threshold max crossing check started ...");
			boolean isCrossing = false;
			try
			{
				inspector = new ThresholdMaxInspector(thresholdGroups, eventLogger);
				isCrossing = inspector.inspect( header, thresholdValueSet, seriesIn, maxSeriesOut, 
                                                inspectionPeriod, logActionEvents, 
                                                potentialForecastAvailableEvents);
				isAnyActionEvent |= inspector.isAnyActionEvent();
			}
			catch (DataStoreException e)
			{
                log.warn(e.getMessage(), e);
			}
			if (isCrossing) isAnyCrossing = isCrossing;
			if (log.isDebugEnabled()) log.debug("Threshold max crossing check ended");
		}
		else
		{
			if (log.isDebugEnabled()) log.debug("No threshold max crossing check required");
		}

		// The analysis needs at least one check to have run, since inspector is null otherwise,
		// and a duration strictly above 1000: with 1000 it is skipped, with 1001 it runs.
		if ( inspector != null && dataStore != null && 
			 thresholdGroups.getMaxActionEventDuration() > 1000L)
		{
			// The logger is taken from the last inspector that ran, not from the field, and the
			// analysis runs only once per inspect call.
			ThresholdEventLogger eventLogger = inspector.getEventLogger();
			if (eventLogger != null)
			{
				try
				{
					eventLogger.analyseNonIssuedDownActionEvents(
						thresholdGroups.getMaxActionEventDuration());
				}
				catch (DataStoreException e)
				{
					// A failure here is logged and does not change the crossing result already
					// found.
					log.warn( "Error occurred while performing additional check of never issued " +
                              "StandDown action events " + ExceptionUtils.getMessage(e), e );
				}
			}
		}

		// Clearing the inspector stops a later call in which no check is valid from running the
		// stand-down analysis on this call's inspector.
		inspector = null;
		return isAnyCrossing;
	}


	/**
	 * Only meaningful after inspect; it reflects the checks of that call alone.
	 */
	public boolean isAnyActionEvent()
	{
		return isAnyActionEvent;
	}

}
