/*
 * Base for inspectors that scan a time series against configured thresholds. Subclasses implement
 * inspect and report each crossing in two ways: logThresholdCrossingEvent passes it to an optional
 * ThresholdEventLogger, and updateThresholdCrossings tracks the earliest, latest and most severe
 * crossing. flushThresholdCrossingEvents ends a pass and stores in anyActionEvent what the
 * logger's flush returned. The tracked crossings are not reset by the subclass's inspect, so they
 * accumulate over calls until clear is called; callers read the getters after inspecting.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ThresholdInspector {
	private static final Logger log = LogManager.getLogger();
	@Nullable
	private ThresholdEventLogger eventLogger = null;
	private final ThresholdGroups thresholdGroups;
	private final Predicate<Threshold, Error> thresholdPredicate;

	/**
	 * Package-visible so a subclass can reset it at the start of inspect; otherwise only
	 * flushThresholdCrossingEvents writes it.
	 */
	boolean anyActionEvent = false;

	private Threshold earliestCrossingThreshold = null;
	private Threshold latestCrossingThreshold = null;
	/**
	 * Sentinels: MAX for earliest and MIN for latest, so the first update always replaces them;
	 * the getters return these values while no crossing is recorded.
	 */
	private long earliestCrossingTime = Long.MAX_VALUE;
	private long latestCrossingTime = Long.MIN_VALUE;
	private Threshold mostSevereCrossingThreshold = null;
	private long mostSevereCrossingTime = Long.MAX_VALUE;

	ThresholdInspector(final ThresholdGroups pThresholdGroups, final ThresholdEventLogger pThresholdEventLogger, final Predicate<Threshold, Error> thresholdPredicate) {
		// Groups and predicate are required; the event logger may be null.
		Arguments.require.notNull(pThresholdGroups).notNull(thresholdPredicate);
		thresholdGroups = pThresholdGroups;
		eventLogger = pThresholdEventLogger;
		this.thresholdPredicate = thresholdPredicate;
	}

	public abstract boolean inspect(final FewsTimeSeriesHeader timeSeriesHeader,
									final ThresholdValueSet thresholdValueSet,
									final TimeSeriesArray<?> series,
									final TimeSeriesArray<?> index,
									final Period validDataPeriod,
									final boolean withPresentIssues) throws Exception;

	public abstract boolean inspect(final FewsTimeSeriesHeader timeSeriesHeader,
									final ThresholdValueSet thresholdValueSet,
									final TimeSeriesArray<?> series,
									final TimeSeriesArray<?> index,
									final Period validDataPeriod,
									final boolean withPresentIssues,
                                    final ArrayList potentialForecastAvailableEvents) throws Exception;

	/**
	 * A negative user step falls back to the default, while zero is kept: (-1, 15) gives 15, (0,
	 * 15) gives 0.
	 */
	static int setInspectionStep(final int userDefinedInspectionStep, final int defaultInspectionStep) {
		final int inspectionStep;
		if (userDefinedInspectionStep < 0) {
			log.debug("Inspection period  %d is invalid !", defaultInspectionStep);
			inspectionStep = defaultInspectionStep;
		} else {
			inspectionStep = userDefinedInspectionStep;
		}
		return inspectionStep;
	}

	final void flushThresholdCrossingEvents(ThresholdValueSet thresholdValueSet) throws DataStoreException {
		if (eventLogger != null) {
			// Overwrites rather than combines, so the flag reflects only the most recent flush.
			anyActionEvent = eventLogger.flushThresholdActionEvents(thresholdValueSet);
		}
	}

	final void logThresholdCrossingEvent(String moduleInstanceId, Object[] args, ThresholdValueSet thresholdValueSet,
										 String valueActionLogEventTypeId, TimeSeriesType timeSeriesType,
										 int floodViewId, final long crossTime, final long recoveryTime,
										 final float thresholdValue, String targetLocationId) {
		if (eventLogger != null) {
			eventLogger.logThresholdCrossingEvent(args, thresholdValueSet, moduleInstanceId, valueActionLogEventTypeId,
				timeSeriesType, floodViewId, crossTime, recoveryTime, thresholdValue, targetLocationId);
		}
	}

	final ThresholdGroups getThresholdGroups() {
		return thresholdGroups;
	}

	final Predicate<Threshold, Error> getThresholdPredicate() {
		return thresholdPredicate;
	}

	public final boolean isAnyActionEvent() {
		return anyActionEvent;
	}

	@Nullable
	final ThresholdEventLogger getEventLogger() {
		return eventLogger;
	}

	/**
	 * Resets to the same sentinels as the field initializers; anyActionEvent is not touched here.
	 */
	public final void clear() {
		earliestCrossingThreshold = null;
		earliestCrossingTime = Long.MAX_VALUE;
		latestCrossingThreshold = null;
		latestCrossingTime = Long.MIN_VALUE;
		mostSevereCrossingThreshold = null;
		mostSevereCrossingTime = Long.MAX_VALUE;
	}

	/**
	 * The three trackers are independent, so their order does not matter.
	 */
	final void updateThresholdCrossings(final Threshold currentThreshold, final long currentCrossingTime) {
		updateEarliestCrossing(currentThreshold, currentCrossingTime);
		updateLatestCrossing(currentThreshold, currentCrossingTime);
		updateMostSevereCrossing(currentThreshold, currentCrossingTime);
	}

	private void updateEarliestCrossing(final Threshold currentThreshold, final long currentCrossingTime) {
		// Strict comparison, so a crossing at the same earliest time replaces the stored
		// threshold: the last reported one wins.
		if (currentCrossingTime > earliestCrossingTime) {
			return; // earliest crossing was earlier than current
		}
		earliestCrossingTime = currentCrossingTime;
		earliestCrossingThreshold = currentThreshold;
	}

	private void updateLatestCrossing(final Threshold currentThreshold, final long currentCrossingTime) {
		// Likewise strict, so an equal latest time is taken by the most recent call.
		if (currentCrossingTime < latestCrossingTime) {
			return; // latest crossing was later than current
		}
		latestCrossingTime = currentCrossingTime;
		latestCrossingThreshold = currentThreshold;
	}

	private void updateMostSevereCrossing(final Threshold currentThreshold, final long crossingTime) {
		// Anything not strictly less severe replaces the record, including equal severity and any
		// non-level threshold. With a recorded severity of 3, a current severity of 2 is ignored,
		// while 3 or 4 replaces it along with its time.
		if (existingMoreSevere(mostSevereCrossingThreshold, currentThreshold)) {
			return; // a more severe crossing was already recorded
		}
		mostSevereCrossingTime = crossingTime;
		mostSevereCrossingThreshold = currentThreshold;
	}

	/**
	 * True only when both thresholds are LevelThresholds and the existing one's up severity is
	 * strictly greater.
	 */
	private static boolean existingMoreSevere(@Nullable final Threshold existingThreshold, final Threshold currentThreshold) {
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

	/**
	 * Long.MAX_VALUE while no crossing has been recorded.
	 */
	public final long getMostSevereCrossingTime() {
		return mostSevereCrossingTime;
	}
}
