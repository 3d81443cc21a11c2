/*
 * Bundles what a secondary validation check needs to report a finding: its logger, id, optional
 * check name, expression and output flag, plus the event code, message and level taken from a
 * LogEventGroup. Three constructors chain into the last, filling absent values with null. The
 * message text is either plain or a TextAttributeFunction, fixed at construction, and the matching
 * getLogMessage overload must be called, or an IllegalStateException follows. The two Mann-Kendall
 * values are the only mutable state: they stay NaN until their setters are called.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

final class SecondaryValidationLoggerInfo {
    private final Logger log;
    private final String id;
    private final String checkName;
    private final String outputFlag;
    private final String logEventCode;
    private final String logMessage;
    private final Priority logLevel;
    /**
     * Chooses which getLogMessage overload is allowed; the other one throws.
     */
    private final boolean logMessageIsTextAttributeFunction;
    /**
     * Built only when the message is a text attribute function; otherwise null.
     */
    private final TextAttributeFunction logMessageTextAttributeFunction;
    private final String seriesCheckExpression;
    /**
     * NaN means no value has been set yet; toString prints it as NaN.
     */
    private double mannKendallSensSlopeEstimator = Double.NaN;
    /**
     * Stays NaN until setMannKendallDrift is called.
     */
    private double mannKendallDrift = Double.NaN;

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder(14);
        s.append("id=").append(this.id);
        s.append("checkName=").append(this.checkName);
        s.append("expression=").append(this.seriesCheckExpression);
        s.append("mannKendallSensSlopeEstimator=").append(this.mannKendallSensSlopeEstimator);
        s.append("mannKendallDrift=").append(this.mannKendallDrift);
        s.append("outputFlag=").append(this.outputFlag);
        s.append("logEventCode=").append(this.logEventCode);
        s.append("logMessage=").append(this.logMessage);
        s.append("logLevel=").append(this.logLevel);
        return s.toString();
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

    /**
     * Returns the raw message text, and is only allowed when the message was not built as a text
     * attribute function.
     */
    public String getLogMessage() {
        if (this.logMessageIsTextAttributeFunction) {
            throw new IllegalStateException("this.logMessage is a TextAttributeFunction. Call method getLogMessage(FewsTimeSeriesHeader timeSeriesHeader) instead.");
        } else {
            return this.logMessage;
        }
    }

    /**
     * Resolves the message for the header's location through the TextAttributeFunction; the header
     * must not be null, as its location is read before the call.
     */
    public String getLogMessage(FewsTimeSeriesHeader timeSeriesHeader) {
        if (!this.logMessageIsTextAttributeFunction) {
            throw new IllegalStateException("this.logMessage is not a TextAttributeFunction. Call method getLogMessage() instead.");
        } else {
            return this.logMessageTextAttributeFunction.getText(timeSeriesHeader.getLocation());
        }
    }

    public Priority getLogLevel() {
        return logLevel;
    }

    /**
     * Used by the minimum-count checks: check name, expression and output flag are all left null.
     */
    SecondaryValidationLoggerInfo(Logger log,
                                  String id,
                                  LogEventGroup logEventGroup, boolean logMessageIsTextAttributeFunction) {
        this(log, id, null, null, null, logEventGroup, logMessageIsTextAttributeFunction);
    }

    /**
     * Leaves the expression null and keeps the given check name and output flag.
     */
    SecondaryValidationLoggerInfo(Logger log,
                                  String id,
                                  String checkName,
                                  String outputFlag,
                                  LogEventGroup logEventGroup, boolean logMessageIsTextAttributeFunction) {
        this(log, id, checkName, null, outputFlag, logEventGroup, logMessageIsTextAttributeFunction);
    }

    SecondaryValidationLoggerInfo(Logger log,
                                  String id,
                                  String checkName,
                                  String expression,
                                  String outputFlag,
                                  LogEventGroup logEventGroup,
                                  boolean logMessageIsTextAttributeFunction)
    {
        this.log = log;
        this.id = id;
        this.checkName = checkName;
        this.seriesCheckExpression = expression;
        this.outputFlag = outputFlag;
        // The event code, message and level are read here, so logEventGroup must not be null.
        this.logEventCode = logEventGroup.getLogEventCode();
        this.logMessage = logEventGroup.getLogMessage();
        // Turns the configured level into a log4j Priority.
        this.logLevel = CastorUtils.getPriorityFromCastor(logEventGroup.getLogLevel());
        this.logMessageIsTextAttributeFunction = logMessageIsTextAttributeFunction;
        // The message text is both kept raw and wrapped, so toString still shows the raw text when
        // the wrapped form is in use.
        this.logMessageTextAttributeFunction = this.logMessageIsTextAttributeFunction ? new TextAttributeFunction(this.logMessage, null, "")
                                                                                      : null;
    }
}
