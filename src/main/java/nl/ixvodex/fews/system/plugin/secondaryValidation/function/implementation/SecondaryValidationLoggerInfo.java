/*
 * Carries the logging settings of one secondary validation check, read from its log event group at
 * construction, plus an optional check name, expression and output flag text. The log message is
 * either a plain string or, when the constructor flag is true, a text attribute function resolved
 * per time series location. Each of the two getLogMessage variants throws IllegalStateException
 * when called in the other mode. The Mann-Kendall slope and drift and an exception message are the
 * only mutable state; callers fill them in after construction and read them back through getters.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public final class SecondaryValidationLoggerInfo {
    private final Logger log;
    private final String id;
    private final String checkName;
    private final String outputFlag;
    private final String logEventCode;
    private final String logMessage;
    private final boolean onErrorResumeNext;
    private final Level logLevel;
    /**
     * Fixed at construction; decides which getLogMessage variant may be called.
     */
    private final boolean logMessageIsTextAttributeFunction;
    private final TextAttributeFunction logMessageTextAttributeFunction;
    private final String seriesCheckExpression;

    /**
     * This and the drift stay NaN until their setters run, and toString prints them either way.
     */
    private double mannKendallSensSlopeEstimator = Double.NaN;
    private double mannKendallDrift = Double.NaN;
    /**
     * Null until setExceptionMessage runs; each check's getExceptionMessage returns this value.
     */
    private String exceptionMessage = null;

    /**
     * Leaves the check name, expression and output flag null.
     */
    public SecondaryValidationLoggerInfo(Logger logger, String id, LogEventGroup logGroup, boolean logMessageIsTextAttributeFunction, TaskRunDescriptor taskRunDescriptor) {
        this(logger, id, null, null, null, logGroup, logMessageIsTextAttributeFunction, taskRunDescriptor);
    }

    /**
     * Leaves the expression null.
     */
    public SecondaryValidationLoggerInfo(Logger logger, String id, String checkName, String outputFlag, LogEventGroup logGroup, boolean logMessageIsTextAttributeFunction, TaskRunDescriptor taskRunDescriptor) {
        this(logger, id, checkName, null, outputFlag, logGroup, logMessageIsTextAttributeFunction, taskRunDescriptor);
    }

    SecondaryValidationLoggerInfo(Logger log, String id, String checkName, String seriesCheckExpression, String outputFlag, LogEventGroup logGroup, boolean logMessageIsTextAttributeFunction, TaskRunDescriptor taskRunDescriptor) {
        this.log = log;
        this.id = id;
        this.checkName = checkName;
        this.seriesCheckExpression = seriesCheckExpression;
        this.outputFlag = outputFlag;
        this.logEventCode = logGroup.getLogEventCode();
        this.logMessage = logGroup.getLogMessage();
        // True only when the group has the option and its value is true; an absent option gives
        // false.
        this.onErrorResumeNext = logGroup.hasOnErrorResumeNext() && logGroup.getOnErrorResumeNext();
        this.logLevel = CastorUtils.getPriorityFromCastor(logGroup.getLogLevel());
        this.logMessageIsTextAttributeFunction = logMessageIsTextAttributeFunction;
        // The region config is fetched even when no text attribute function is built, so
        // taskRunDescriptor must not be null in either mode.
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        // The raw logMessage string is kept as well and serves as the template text of the
        // function.
        logMessageTextAttributeFunction = this.logMessageIsTextAttributeFunction
                ? new TextAttributeFunction(regionConfig, taskRunDescriptor, logMessage, null, "") : null;
    }

    @Override
    public String toString() {
        return "id=" + id +
                "checkName=" + checkName +
                "expression=" + seriesCheckExpression +
                "mannKendallSensSlopeEstimator=" + mannKendallSensSlopeEstimator +
                "mannKendallDrift=" + mannKendallDrift +
                "outputFlag=" + outputFlag +
                "logEventCode=" + logEventCode +
                "logMessage=" + logMessage +
                "logLevel=" + logLevel;
    }

    public Logger getLogger() {
        return log;
    }

    public String getId() {
        return id;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getOutputFlag() {
        return outputFlag;
    }

    public String getLogEventCode() {
        return logEventCode;
    }

    public String getExpression() {
        return seriesCheckExpression;
    }

    public void setMannKendallSensSlopeEstimator(double mannKendallSensSlopeEstimator) {
        this.mannKendallSensSlopeEstimator = mannKendallSensSlopeEstimator;
    }

    public double getMannKendallSlopeEstimator() {
        return mannKendallSensSlopeEstimator;
    }

    public void setMannKendallDrift(double mannKendallDrift) {
        this.mannKendallDrift = mannKendallDrift;
    }

    public double getMannKendallDrift() {
        return mannKendallDrift;
    }

    public String getLogMessage() {
        if (logMessageIsTextAttributeFunction) {
            throw new IllegalStateException("this.logMessage is a TextAttributeFunction. Call method getLogMessage(FewsTimeSeriesHeader timeSeriesHeader) instead.");
        }
        return logMessage;
    }

    public String getLogMessage(FewsTimeSeriesHeader timeSeriesHeader) {
        if (!logMessageIsTextAttributeFunction) {
            throw new IllegalStateException("this.logMessage is not a TextAttributeFunction. Call method getLogMessage() instead.");
        }
        // Resolves the text for the header's location, passing Long.MAX_VALUE as the time
        // argument.
        return logMessageTextAttributeFunction.getText(timeSeriesHeader.getLocation(), Long.MAX_VALUE);
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public boolean isOnErrorResumeNext() {
        return onErrorResumeNext;
    }
}
