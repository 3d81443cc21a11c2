/*
 * Spreads an unreliable flag forward through one time series. After a point that is unreliable
 * with flag source 16 or 17, each following point is marked unreliable with source 17 until a
 * reliable point with source 1 ends the run. The same array is both input and output, so the
 * changes are made in place. init needs the configuration and task run set first. When validate
 * changed at least one point, it logs one message covering the first to the last changed time.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.FlagPersistencyCheckComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSeriesValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class FlagPersistencyCheck
        implements SingleTimeSeriesValidator,
        Initializable,
        SecondaryValidationComplexTypeConsumer<FlagPersistencyCheckComplexType>,
        TaskRunDescriptorConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * Set through setSecondaryValidationComplexType; init dereferences it, so it must be set
     * before init.
     */
    private FlagPersistencyCheckComplexType checkComplexType = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;
    private String checkId = null;

    @Input
    @Output
    private TimeSeriesArray timeSeriesArray = null;

    @Override
    public void init() throws Exception {
        checkId = checkComplexType.getId();
        String checkName = "FlagsPersistencycheck with id '" + checkId + "'";
        loggerInfo = new SecondaryValidationLoggerInfo(log, checkId, checkName, "", checkComplexType.getLogEventGroup(),
                false, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("SecondaryValidation: Starting " + checkName);
        }
    }

    @Override
    public void setSecondaryValidationComplexType(final FlagPersistencyCheckComplexType checkComplexType) {
        this.checkComplexType = checkComplexType;
    }

    @Override
    public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void validate() throws Exception {

        // Index 0 is read unconditionally below, so an empty series has to return here.
        if (timeSeriesArray.size() == 0) {
            return;
        }
        int counter = 0;
        // These are sentinels only: the times are read solely when counter is above zero, and by
        // then both hold real times.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MAX_VALUE;

        {
            boolean flagged = timeSeriesArray.isValueUnreliable(0);
            final byte flagSource = timeSeriesArray.getFlagSource(0);
            // A point counts as flagged only if it is unreliable and its flag source is 16 or 17;
            // other unreliable points do not start a run.
            boolean wasFlagged =
                    flagged && (flagSource == 16 || flagSource == 17);

            final int size = timeSeriesArray.size();
            for (int i = 1; i < size; i++) {
                flagged = timeSeriesArray.isValueUnreliable(i);
                final byte flagSource_ = timeSeriesArray.getFlagSource(i);
                flagged =
                        flagged && (flagSource_ == 16 || flagSource_ == 17);
                // Work is needed only when the previous point was flagged and this one is not; in
                // every other case the state simply moves on.
                if (!wasFlagged || flagged) {
                    wasFlagged = flagged;
                    continue;
                }

                // A reliable point with flag source 1 stops the run. Any other point is marked
                // unreliable with source 17.
                if (!(flagSource_ == 1 && timeSeriesArray.isValueReliable(i))) {
                    timeSeriesArray.setValueUnreliable(i);
                    timeSeriesArray.setFlagSource(i, (byte) 17);

                    endTime = timeSeriesArray.getTime(i);

                    // The first changed time fixes startTime, while endTime keeps moving to the
                    // latest changed time.
                    if (counter == 0) {
                        startTime = endTime;
                    }
                    counter++;
                    // Treating the changed point as flagged lets the next point continue the run.
                    // For example, take five points: unreliable with source 16, then reliable with
                    // source 0, reliable 0, reliable 1 and reliable 0. Indices 1 and 2 change,
                    // giving counter 2. Index 3 ends the run, and index 4 is left alone.
                    flagged = true;
                }
                wasFlagged = flagged;
            }
        }

        if (counter > 0) {
            final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(timeSeriesArray);
            // The header must be a FewsTimeSeriesHeader, otherwise this cast throws a
            // ClassCastException.
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            SecondaryValidationLogUtils.logMessage(loggerInfo, true, timeSeriesArrays.toArray(), counter, startTime,
                    endTime, header.getLocation(), taskRunDescriptor, null, null);
        }
    }

    @Override
    public boolean updateFlags() {
        // Always true: unlike FlagsComparisonCheck, no configured output mode is consulted.
        return true;
    }
}
