/*
 * Runs up to three threshold-crossing checks on one time series for a threshold value set: level,
 * rate of rise and max, in that order. Each check uses a newly built inspector that shares the
 * controller's threshold groups and optional event logger. The method returns true when any check
 * reports a last event, and keeps a separate action-event flag for the caller to read afterwards.
 * A DataStoreException in one check is logged and does not stop the checks that follow.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdController {
    private static final Logger log = LogManager.getLogger();
    /**
     * Per-call state, cleared at the start of each inspect, so it must be read through
     * isAnyActionEvent before the next inspect call on the same instance.
     */
    private boolean isAnyActionEvent = false;

    /**
     * Null when the controller was built with logEvents false; passed to every inspector as is.
     */
    @Nullable
    private final ThresholdEventLogger eventLogger;
    private final ThresholdGroups thresholdGroups;

    public ThresholdController(ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets,
                               DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                               boolean logEvents) throws DataStoreException {
        this.thresholdGroups = thresholdGroups;
        // Building the event logger is the only step here that can raise DataStoreException, so
        // with logEvents false construction does no data store work.
        if (logEvents)
            eventLogger = new ThresholdEventLogger(taskRunDescriptor, thresholdGroups, thresholdValueSets, dataStore);
        else
            eventLogger = null;
    }

    /**
     * Convenience form that always enables event logging.
     */
    public ThresholdController(ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets,
                               DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws Exception {
        this(thresholdGroups, thresholdValueSets, dataStore, taskRunDescriptor, true);
    }

    public boolean inspect(ThresholdValueSet thresholdValueSet,
                           TimeSeriesArray<?> series, TimeSeriesArray<?> greatestSeries,
                           TimeSeriesArray<?> rateOfRiseSeries, TimeSeriesArray<?> maxSeries,
                           FewsTimeSeriesHeader header, Period period, boolean continuation) throws Exception {
        // Same as the full overload with no list for collecting threshold events.
        return inspect(thresholdValueSet, series, greatestSeries, rateOfRiseSeries, maxSeries, header, period,
                continuation, null);
    }

    public boolean inspect(ThresholdValueSet thresholdValueSet,
                           TimeSeriesArray<?> timeSeries, TimeSeriesArray<?> greatestSeries,
                           TimeSeriesArray<?> rateOfRiseSeries, TimeSeriesArray<?> maxSeries,
                           FewsTimeSeriesHeader header, Period period, boolean continuation,
                           ArrayList thresholdEvents) throws Exception {
        // Only the value set, main series and header are checked; the greatest, rate-of-rise and
        // max series are passed on unchecked to the inspectors that use them.
        Arguments.require.notNull(thresholdValueSet).notNull(timeSeries).notNull(header);

        // Reset before the early returns below, so an empty or fully unreliable series leaves the
        // flag false rather than carrying over the previous call's result.
        isAnyActionEvent = false;
        // Used only in the debug message.
        String moduleInstanceId = TextUtils.defaultIfNull(header.getModuleInstanceId(), "unknown");
        log.debug("Perform THRESHOLD CROSSING check for the thresholdValueSet (parameter,location(set),mod.instance Id): " +
                "%s, %s, %s (array size %d)",
                header.getParameter().getName(), header.getLocationName(), moduleInstanceId, timeSeries.size());

        boolean isLastEvent = false;
        // Both early exits return false without running any check.
        if (timeSeries.isEmpty()) {
            log.debug("Empty TimeSeries - No thresholds crossing inspection will be performed");
            return isLastEvent;
        } else if (timeSeries.isEveryValueUnreliable())
            return isLastEvent;

        // Each of the three checks runs only when the value set reports that kind of threshold as
        // valid, so any subset of them may run.
        if (thresholdValueSet.isLevelThresholdValid()) {
            log.debug("Threshold level crossing check started ...");
            boolean lastEvent = false;
            try {
                ThresholdInspector thresholdInspector = new ThresholdLevelInspector(
                        thresholdGroups, eventLogger, Predicate.all());
                lastEvent = thresholdInspector.inspect(header, thresholdValueSet, timeSeries, greatestSeries,
                        period, continuation, thresholdEvents);
                // The rate and max checks add to the flag, so after inspect it is true if any
                // check that completed found an action event.
                isAnyActionEvent = thresholdInspector.isAnyActionEvent();
            } catch (DataStoreException e) {
                log.error(e);
            }
            // The result is only ever raised, never lowered, so it acts as an OR over the checks:
            // level true, rate false, max false gives true.
            if (lastEvent)
                isLastEvent = lastEvent;
            log.debug("Threshold level crossing check ended");
        } else
            log.debug("No threshold level crossing check required");

        if (thresholdValueSet.isRateThresholdValid()) {
            log.debug("Threshold rate of rise crossing check started ...");
            boolean lastEvent = false;
            try {
                ThresholdInspector thresholdInspector = new ThresholdRateInspector(
                        thresholdGroups, eventLogger, Predicate.all());
                // The rate check gets the rate-of-rise series as its second series, where the
                // level check gets the greatest series and the max check gets the max series.
                lastEvent = thresholdInspector.inspect(header, thresholdValueSet, timeSeries, rateOfRiseSeries,
                        period, continuation, thresholdEvents);
                isAnyActionEvent |= thresholdInspector.isAnyActionEvent();
            } catch (DataStoreException e) {
                log.error(e);
                log.warn(e);
            }
            if (lastEvent)
                isLastEvent = lastEvent;
            log.debug("Threshold rate of rise crossing check ended");
        } else
            log.debug("No threshold rate of rise crossing check required");

        if (thresholdValueSet.isMaxThresholdValid()) {
            log.debug("Threshold max crossing check started ...");
            boolean lastEvent = false;
            try {
                ThresholdInspector thresholdInspector = new ThresholdMaxInspector(
                        thresholdGroups, eventLogger, Predicate.all());
                lastEvent = thresholdInspector.inspect(header, thresholdValueSet, timeSeries, maxSeries,
                        period, continuation, thresholdEvents);
                isAnyActionEvent |= thresholdInspector.isAnyActionEvent();
            } catch (DataStoreException e) {
                log.warn(e);
            }
            if (lastEvent)
                isLastEvent = lastEvent;
            log.debug("Threshold max crossing check ended");
        } else
            log.debug("No threshold max crossing check required");

        return isLastEvent;
    }

    /**
     * Reflects only the most recent inspect call.
     */
    public boolean isAnyActionEvent() {
        return isAnyActionEvent;
    }
}
