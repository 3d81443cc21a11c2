/*
 * Checks only the number of values in the input time series window, whatever their flags, and logs
 * a message when there are fewer than the configured minimum. The setters for the configuration
 * and the task run descriptor must run before init, which builds the logger info from both.
 * validate then compares the array size with the minimum. The check period is rebuilt from the
 * configuration on each providePeriod call, and updateFlags reports false, so the check never
 * changes flags.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType;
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
 * The MinimumNumberOfValuesCheck can be used to check if a specified time series window contains at least a specified number of values.
 */
@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class MinimumNumberOfValuesCheck implements SingleTimeSeriesValidator, Initializable,
        SecondaryValidationComplexTypeConsumer<MinimumNumberOfValuesCheckComplexType>, CheckPeriodProvider,
        TaskRunDescriptorConsumer, ExceptionMessageProvider
{
    private static final Logger log = LogManager.getLogger();

    private MinimumNumberOfValuesCheckComplexType checkComplexType = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;

    /**
     * Stays -1 until the configuration is set; until then no size, not even 0, is below it.
     */
    private int minRequiredNumberOfValues = -1;

    @Input
    private TimeSeriesArray timeSeriesArray = null;

    @Override
    public RelativePeriod providePeriod() throws Exception {
        return CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod(), "checkRelativePeriod", ConfigFile.NONE);
    }

    @Override
    public void init() throws Exception {
        // Passing true selects a text attribute log message, resolved later against the series
        // header's location; it needs both the configuration and the task run descriptor set
        // beforehand.
        this.loggerInfo = new SecondaryValidationLoggerInfo(log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Starting minimum number of values check with id '" + checkComplexType.getId() + "'.");
        }
    }

    @Override
    public void setSecondaryValidationComplexType(MinimumNumberOfValuesCheckComplexType checkComplexType) {
        this.checkComplexType = checkComplexType;
        this.minRequiredNumberOfValues = this.checkComplexType.getMinNumberOfValues();
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void validate() throws Exception {
        // Uses the array size alone, so every element counts whatever its flag; for example 12
        // values against a minimum of 24 logs the message, while 24 values pass.
        int count = timeSeriesArray.size();
        if (log.isDebugEnabled()) {
            log.debug(minRequiredNumberOfValues + " values required and " + count + " values found for time series " + timeSeriesArray.getHeader());
        }
        if (count < minRequiredNumberOfValues) {
            SecondaryValidationLogUtils.logMessage(loggerInfo, timeSeriesArray.getHeader());
        }
    }

    @Override
    public boolean updateFlags() {
        return false;
    }

    @Override
    public String getExceptionMessage() {
        // Returns null until something sets a message on the logger info; throws a
        // NullPointerException if init has not run.
        return loggerInfo.getExceptionMessage();
    }
}
