/*
 * Checks that the input time series window holds at least a configured number of values flagged
 * reliable or doubtful, and logs a message when it holds fewer. The configuration arrives through
 * setSecondaryValidationComplexType and the run context through setTaskRunDescriptor. Both setters
 * must run before init, because init needs both to build the logger info. The configured relative
 * period is built once when the configuration is set, providePeriod returns it, and validate reads
 * the injected input array. The check never changes flags and reports false from updateFlags.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSeriesValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.CheckPeriodProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExceptionMessageProvider;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MinimumNumberOfReliableOrDoubtfulValuesCheck can be used to check if a specified time series window contains
 * at least a specified number of reliable or doubtful values.
 */
@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class MinimumNumberOfReliableOrDoubtfulValuesCheck implements SingleTimeSeriesValidator, CheckPeriodProvider,
        SecondaryValidationComplexTypeConsumer<MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType>, Initializable,
        TaskRunDescriptorConsumer, ExceptionMessageProvider
{
    private static final Logger log = LogManager.getLogger();

    private MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType checkComplexType = null;
    private RelativePeriod checkRelativePeriod = null;
    /**
     * Stays -1 until the configuration is set; with -1 no count can be lower, so validate would
     * never log.
     */
    private int minRequiredNumberOfValues = -1;
    private TaskRunDescriptor taskRunDescriptor = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;

    /**
     * Marked as the check's input; validate dereferences it, so it must be set before validate
     * runs.
     */
    @Input
    private TimeSeriesArray input = null;


    @Override
    public void init() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Starting minimum number of reliable or doubtful values check with id '" + checkComplexType.getId() + "'.");
        }

        // Built here rather than in a setter because it needs both the configuration and the task
        // run descriptor; passing true makes the log message a text attribute function, resolved
        // later against the series header's location.
        this.loggerInfo = new SecondaryValidationLoggerInfo(log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true, taskRunDescriptor);
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public RelativePeriod providePeriod() {
        return checkRelativePeriod;
    }

    @Override
    public void setSecondaryValidationComplexType(MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType checkComplexType) throws Exception {
        this.checkComplexType = checkComplexType;
        // Builds the period once here, so providePeriod can return it without rebuilding it on
        // each call.
        checkRelativePeriod = CastorUtils.createRelativePeriodFromCastor(this.checkComplexType.getCheckRelativePeriod(),
                "checkRelativePeriod", ConfigFile.NONE);
        minRequiredNumberOfValues = this.checkComplexType.getMinNumberOfValues();
    }

    @Override
    public void validate() throws Exception {
        // Counts elements flagged either reliable or doubtful; for example 10 values with 3
        // reliable and 2 doubtful give 5, and with a minimum of 6 the message is logged because 5
        // < 6. An empty array gives 0, which logs for any minimum above 0.
        int count = 0;
        int size = input.size();
        for (int i = 0; i < size; i++) {
            if (input.isValueReliable(i) || input.isValueDoubtful(i)) {
                count++;
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(minRequiredNumberOfValues + " reliable or doubtful values required and " + count + " reliable or doubtful values found for time series " + input.getHeader());
        }
        // Strictly less than, so a window with exactly the minimum number of such values passes.
        if (count < minRequiredNumberOfValues) {
            SecondaryValidationLogUtils.logMessage(loggerInfo, input.getHeader());
        }
    }

    @Override
    public boolean updateFlags() {
        return false;
    }

    @Override
    public String getExceptionMessage() {
        return loggerInfo.getExceptionMessage();
    }
}
