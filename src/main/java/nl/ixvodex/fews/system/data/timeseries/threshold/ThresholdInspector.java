package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

/**
 * Base for inspectors that scan a series for threshold crossings. The event logger is optional;
 * without it, logging and flushing are skipped and only the return value reports crossings.
 */
public abstract class ThresholdInspector {
	private static final Logger log = Logger.getLogger(ThresholdInspector.class);

	private ThresholdEventLogger eventLogger = null;
	private ThresholdGroups thresholdGroups;

	protected boolean isAnyActionEvent;

	protected ThresholdInspector(ThresholdGroups thresholdGroups, ThresholdEventLogger eventLogger)
			throws DataStoreException {
		if (thresholdGroups == null)
			throw new IllegalArgumentException("thresholdGroups missing");
		this.thresholdGroups = thresholdGroups;
		this.eventLogger = eventLogger;
	}

	public abstract boolean inspect(FewsTimeSeriesHeader descriptor,
			ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, TimeSeriesArray seriesOut,
			Period inspectionPeriod, boolean logActionEvents,
			ArrayList potentialForecastAvailableEvents) throws DataStoreException;

	public abstract boolean inspect(FewsTimeSeriesHeader descriptor,
			ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, TimeSeriesArray seriesOut,
			Period inspectionPeriod, boolean logActionEvents) throws DataStoreException;

	/**
	 * A negative step is replaced by the default; zero and positive steps pass through unchanged.
	 */
	protected int setInspectionStep(int step, int stepDefault) {
		if (step < 0) {
			if (log.isDebugEnabled())
				log.debug("Inspection period  " + stepDefault + " is invalid !");
			return stepDefault;
		}
		return step;
	}

	/**
	 * isAnyActionEvent changes only when a logger is present; otherwise it keeps the value the
	 * subclass reset it to.
	 */
	protected void flushThresholdCrossingEvents() throws DataStoreException {
		if (eventLogger != null)
			isAnyActionEvent = eventLogger.flushThresholdActionEvents();
	}

	/**
	 * A rejected old event is logged as a warning and dropped, so one such event does not abort
	 * the inspection. Other DataStoreExceptions still propagate.
	 */
	public void logThresholdCrossingEvent(String moduleInstanceDescriptor, String[] args,
			String message, String thresholdValueSetId, String actionEventId,
			TimeSeriesType timeSeriesType, int thresholdIntId, long eventTime,
			long minimalBetweenTwoEventsTimeSpan, float eventValue) throws DataStoreException {
		if (eventLogger != null)
			try {
				eventLogger.logThresholdCrossingEvent(args, message, thresholdValueSetId,
						moduleInstanceDescriptor, actionEventId, timeSeriesType, thresholdIntId,
						eventTime, minimalBetweenTwoEventsTimeSpan, eventValue);
			} catch (ThresholdEvent.OldThresholdEventException e) {
				log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: "
						+ e.getMessage(), e);
			}
	}

	protected ThresholdGroups getThresholdGroups() {
		return thresholdGroups;
	}

	public boolean isAnyActionEvent() {
		return isAnyActionEvent;
	}
	
	/**
	 * Returns NaN when there is no logger, so callers must test with Float.isNaN, not ==.
	 */
	public float getLastLoggedThresholdLevelValue(String thresholdValueSetId, long endTime) {
		if (eventLogger == null)
			return Float.NaN;
		return eventLogger.getLastLoggedLevelValue(thresholdValueSetId, endTime);
	}

	public float getLastLoggedThresholdRateValue(String thresholdValueSetId, long endTime) {
		if (eventLogger == null)
			return Float.NaN;
		return eventLogger.getLastLoggedRateValue(thresholdValueSetId, endTime);
	}
	
	public ThresholdEventLogger getEventLogger() {
		return eventLogger;
	}
}
