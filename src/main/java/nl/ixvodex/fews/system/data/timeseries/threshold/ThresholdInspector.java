/*
 * Base for threshold inspectors that scan a time series against a threshold value set and report
 * crossings. Subclasses implement inspect, call updateThresholdCrossings for each crossing and
 * logThresholdCrossingEvent to hand it to the optional ThresholdEventLogger, then call
 * flushThresholdCrossingEvents at the end. The base class keeps the earliest, latest and most
 * severe crossing seen since construction or the last clear, so callers read those getters after
 * inspect and call clear before reusing the inspector for a new summary. Without an event logger,
 * logging and flushing do nothing and the last-logged value getters return NaN.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public abstract class ThresholdInspector {
	private static final Logger log = Logger.getLogger(ThresholdInspector.class);

	private ThresholdEventLogger eventLogger = null;
	private ThresholdGroups thresholdGroups;

	/**
	 * Set by subclasses to false at the start of inspect and overwritten by the logger's flush
	 * result; with no logger it keeps that false.
	 */
	protected boolean isAnyActionEvent;

	/**
	 * Thresholds that the inspector reports; all unless a predicate is given.
	 */
	private Predicate<Threshold, Error> thresholdPredicate = t -> true;

	/**
	 * Time fields start at sentinels: MAX_VALUE for earliest and most severe, MIN_VALUE for
	 * latest, meaning no crossing recorded; clear restores the same sentinels.
	 */
	private Threshold earliestCrossingThreshold = null;
	private Threshold latestCrossingThreshold = null;
	private long earliestCrossingTime = Long.MAX_VALUE;
	private long latestCrossingTime = Long.MIN_VALUE;
	private Threshold mostSevereCrossingThreshold = null;
	private long mostSevereCrossingTime = Long.MAX_VALUE;

	protected ThresholdInspector(ThresholdGroups thresholdGroups, ThresholdEventLogger eventLogger)
			throws DataStoreException {
		// A null thresholdGroups is rejected because subclasses look up every threshold definition
		// through it.
		if (thresholdGroups == null)
			throw new IllegalArgumentException("thresholdGroups missing");
		this.thresholdGroups = thresholdGroups;
		this.eventLogger = eventLogger;
	}

	protected ThresholdInspector(ThresholdGroups thresholdGroups, ThresholdEventLogger eventLogger,
			Predicate<Threshold, Error> thresholdPredicate) throws DataStoreException {
		this(thresholdGroups, eventLogger);
		// Rejects null so getThresholdPredicate never returns null to subclasses.
		if (thresholdPredicate == null)
			throw new IllegalArgumentException("thresholdPredicate missing");
		this.thresholdPredicate = thresholdPredicate;
	}

	public abstract boolean inspect(FewsTimeSeriesHeader descriptor,
			ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, TimeSeriesArray seriesOut,
			Period inspectionPeriod, boolean logActionEvents,
			ArrayList potentialForecastAvailableEvents) throws DataStoreException;

	public abstract boolean inspect(FewsTimeSeriesHeader descriptor,
			ThresholdValueSet thresholdValueSet, TimeSeriesArray seriesIn, TimeSeriesArray seriesOut,
			Period inspectionPeriod, boolean logActionEvents) throws DataStoreException;

	/**
	 * Turns a negative index lookup result into the given default, e.g. step -1 with default 0
	 * yields 0; any index of zero or more is returned unchanged.
	 */
	protected int setInspectionStep(int step, int stepDefault) {
		if (step < 0) {
			if (log.isDebugEnabled())
				log.debug("Inspection period  " + stepDefault + " is invalid !");
			return stepDefault;
		}
		return step;
	}

	protected void flushThresholdCrossingEvents() throws DataStoreException {
		if (eventLogger != null)
			isAnyActionEvent = eventLogger.flushThresholdActionEvents();
	}

	public void logThresholdCrossingEvent(String moduleInstanceDescriptor, String[] args,
			String message, String thresholdValueSetId, String actionEventId,
			TimeSeriesType timeSeriesType, int thresholdIntId, long eventTime,
			long minimalBetweenTwoEventsTimeSpan, float eventValue) throws DataStoreException {
		// A stale event raises OldThresholdEventException; it is caught and logged as a warning so
		// one rejected event does not abort the rest of the inspection.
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

	protected Predicate<Threshold, Error> getThresholdPredicate() {
		return thresholdPredicate;
	}

	/**
	 * Resets only the crossing summary; logger, groups and predicate are kept.
	 */
	public final void clear() {
		earliestCrossingThreshold = null;
		earliestCrossingTime = Long.MAX_VALUE;
		latestCrossingThreshold = null;
		latestCrossingTime = Long.MIN_VALUE;
		mostSevereCrossingThreshold = null;
		mostSevereCrossingTime = Long.MAX_VALUE;
	}

	final void updateThresholdCrossings(final Threshold currentThreshold, final long currentCrossingTime) {
		updateEarliestCrossing(currentThreshold, currentCrossingTime);
		updateLatestCrossing(currentThreshold, currentCrossingTime);
		updateMostSevereCrossing(currentThreshold, currentCrossingTime);
	}

	/**
	 * Uses a strict comparison, so a crossing at the same time as the recorded earliest replaces
	 * it; the last one reported at that time wins.
	 */
	private void updateEarliestCrossing(final Threshold currentThreshold, final long currentCrossingTime) {
		if (currentCrossingTime > earliestCrossingTime) {
			return; // earliest crossing was earlier than current
		}
		earliestCrossingTime = currentCrossingTime;
		earliestCrossingThreshold = currentThreshold;
	}

	/**
	 * Same tie rule as the earliest crossing: an equal time replaces the recorded threshold.
	 */
	private void updateLatestCrossing(final Threshold currentThreshold, final long currentCrossingTime) {
		if (currentCrossingTime < latestCrossingTime) {
			return; // latest crossing was later than current
		}
		latestCrossingTime = currentCrossingTime;
		latestCrossingThreshold = currentThreshold;
	}

	private void updateMostSevereCrossing(final Threshold currentThreshold, final long crossingTime) {
		if (existingMoreSevere(mostSevereCrossingThreshold, currentThreshold)) {
			return; // a more severe crossing was already recorded
		}
		mostSevereCrossingTime = crossingTime;
		mostSevereCrossingThreshold = currentThreshold;
	}

	/**
	 * Returns true only when both thresholds are LevelThresholds and the existing up warning
	 * severity is strictly greater. With a non-level threshold on either side, or equal
	 * severities, the current crossing replaces the recorded one.
	 */
	private static boolean existingMoreSevere(final Threshold existingThreshold, final Threshold currentThreshold) {
		if (existingThreshold == null) {
			return false; // null is least severe
		}
		if (!(currentThreshold instanceof LevelThreshold)) {
			return false;
		}
		if (!(existingThreshold instanceof LevelThreshold)) {
			return false;
		}
		LevelThreshold existingLevelThreshold = (LevelThreshold) existingThreshold;
		LevelThreshold currentLevelThreshold = (LevelThreshold) currentThreshold;

		// only the up warning level severities are compared
		return existingLevelThreshold.getUpWarningLevel().getSeverity() > currentLevelThreshold.getUpWarningLevel().getSeverity();
	}

	public final Threshold getEarliestCrossingThreshold() {
		return earliestCrossingThreshold;
	}

	public final Threshold getLatestCrossingThreshold() {
		return latestCrossingThreshold;
	}

	public final long getEarliestThresholdCrossingTime() {
		return earliestCrossingTime;
	}

	public final long getLatestThresholdCrossingTime() {
		return latestCrossingTime;
	}

	public final Threshold getMostSevereCrossingThreshold() {
		return mostSevereCrossingThreshold;
	}

	public final long getMostSevereCrossingTime() {
		return mostSevereCrossingTime;
	}
}
