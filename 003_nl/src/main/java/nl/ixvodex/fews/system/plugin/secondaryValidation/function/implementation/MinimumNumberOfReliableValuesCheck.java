/*
 * Checks that the input time series window holds at least a configured number of values flagged
 * reliable, ignoring doubtful ones, and logs a message when it holds fewer. The configuration and
 * the task run descriptor arrive through their setters and must both be present before init. init
 * combines them into the logger info that validate and getExceptionMessage use. Instead of being
 * cached, the check period is rebuilt from the configuration on each providePeriod call. No flags
 * are changed, and updateFlags reports false.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType;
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
 * The MinimumNumberOfReliableValuesCheck can be used to check if a specified time series window contains
 * at least a specified number of reliable values.
 */
@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class MinimumNumberOfReliableValuesCheck implements SingleTimeSeriesValidator, Initializable,
        SecondaryValidationComplexTypeConsumer<MinimumNumberOfReliableValuesCheckComplexType>,
        CheckPeriodProvider, TaskRunDescriptorConsumer, ExceptionMessageProvider
{
    private static final Logger log = LogManager.getLogger();

    private MinimumNumberOfReliableValuesCheckComplexType checkComplexType = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;
    private TaskRunDescriptor taskRunDescriptor = null;

    /**
     * Stays -1 until the configuration is set, which makes the comparison in validate never true.
     */
    private int minRequiredNumberOfValues = -1;
    /**
     * Input series for validate; each element's reliability flag is inspected.
     */
    @Input
    private TimeSeriesArray timeSeriesArray = null;

    @Override
    public RelativePeriod providePeriod() throws Exception {
        return CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod(), "checkRelativePeriod", ConfigFile.NONE);
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void setSecondaryValidationComplexType(MinimumNumberOfReliableValuesCheckComplexType checkComplexType) {
        this.checkComplexType = checkComplexType;
        this.minRequiredNumberOfValues = this.checkComplexType.getMinNumberOfValues();
    }

    @Override
    public void init() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Starting minimum number of reliable values check with id '" + checkComplexType.getId() + "'.");
        }
        // Passing true makes the log message a text attribute function, resolved later against the
        // series header's location.
        this.loggerInfo = new SecondaryValidationLoggerInfo(log, checkComplexType.getId(), checkComplexType.getLogEventGroup(), true, taskRunDescriptor);
    }

    @Override
    public void validate() throws Exception {
        // Only reliable values count: a window of 8 values with 4 reliable and 3 doubtful gives 4,
        // so a minimum of 5 logs the message. An empty series gives 0.
        int reliableValues = 0;
        int count = timeSeriesArray.size();

        for (int i = 0; i < count; i++) {
            if (timeSeriesArray.isValueReliable(i)) {
                reliableValues++;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(minRequiredNumberOfValues + " reliable values required and " + reliableValues + " reliable values found for time series " + timeSeriesArray.getHeader());
        }

        // Strictly less than, so exactly the minimum number of reliable values passes.
        if (reliableValues < minRequiredNumberOfValues) {
            SecondaryValidationLogUtils.logMessage(loggerInfo, timeSeriesArray.getHeader());
        }
    }

    @Override
    public String getExceptionMessage() {
        return loggerInfo.getExceptionMessage();
    }

    @Override
    public boolean updateFlags() {
        // This check only logs and reports that it flags no values.
        return false;
    }
}
