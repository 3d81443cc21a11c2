/*
 * Counts how many values of one input series carry data and logs one message when that count is
 * below the configured minimum; it never changes flags. setSecondaryValidationComplexType and
 * setTaskRunDescriptor must be called before init, because init reads both to build the logger
 * info and the minimum. init must in turn run before validate and getExceptionMessage, which use
 * the state it builds.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType;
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

@SecondaryValidationRunner(secondaryValidationRunner = SecondaryValidationRunner.Runner.SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER)
public final class MinimumNumberOfNonMissingValuesCheck implements SingleTimeSeriesValidator, CheckPeriodProvider,
        SecondaryValidationComplexTypeConsumer<MinimumNumberOfNonMissingValuesCheckComplexType>, Initializable,
        TaskRunDescriptorConsumer, ExceptionMessageProvider {
    
    private static final Logger log = LogManager.getLogger();

    private TaskRunDescriptor taskRunDescriptor = null;
    private MinimumNumberOfNonMissingValuesCheckComplexType checkComplexType = null;
    private SecondaryValidationLoggerInfo loggerInfo = null;
    /**
     * Stays 0 until init runs, and a count can never be below 0, so validate logs nothing before
     * init.
     */
    private int minRequiredNumberOfValues = 0;
    
    @Input
    private TimeSeriesArray timeSeriesArray = null;

    @Override
    public RelativePeriod providePeriod() throws Exception {
        return CastorUtils.createRelativePeriodFromCastor(checkComplexType.getCheckRelativePeriod(),
                "checkRelativePeriod", ConfigFile.NONE);
    }

    @Override
    public void init() throws Exception {
        final String id = checkComplexType.getId();
        loggerInfo = new SecondaryValidationLoggerInfo(log, id, checkComplexType.getLogEventGroup(), true, taskRunDescriptor);
        minRequiredNumberOfValues = checkComplexType.getMinNumberOfValues();
    }

    @Override
    public void setSecondaryValidationComplexType(MinimumNumberOfNonMissingValuesCheckComplexType checkComplexType_) {
        checkComplexType = checkComplexType_;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor_) {
        taskRunDescriptor = taskRunDescriptor_;
    }

    @Override
    public void validate() throws Exception {
        
        if (log.isDebugEnabled()) {
            log.debug("Starting minimum number of non-missing values check with id '" + checkComplexType.getId() + "'.");
        }
        
        int countNonMissingValues = 0;
        final int numberOfTimeSteps = timeSeriesArray.size();
        // A step counts when it is reliable or doubtful; an unreliable step counts only when it
        // still holds a value and is not missing. Example: 24 steps of which 5 are missing, with a
        // minimum of 20, gives 19 < 20, so the message is logged.
        for (int i = 0; i < numberOfTimeSteps; i++) {
            if ((timeSeriesArray.isValueReliable(i)) 
                    || (timeSeriesArray.isValueDoubtful(i))
                    || (timeSeriesArray.isValueUnreliable(i) && !timeSeriesArray.isMissingValue(i))) {
                countNonMissingValues++;
            }
        }
        
        if (log.isDebugEnabled()) {
            log.debug(minRequiredNumberOfValues + " non-missing values required and " + countNonMissingValues
                    + " non-missing values found for time series " + timeSeriesArray.getHeader());
        }
        
        if (countNonMissingValues < minRequiredNumberOfValues) {
            
            // Logged once for the whole series, naming its header, rather than once per time step.
            SecondaryValidationLogUtils.logMessage(loggerInfo, timeSeriesArray.getHeader());
            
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
