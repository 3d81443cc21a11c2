/*
 * Builds secondary validation log messages from configured templates with %TAG% placeholders and
 * turns error-level messages into failures. The header overload replaces tags with a small inline
 * translator. The comparison overload first appends a default location, parameter and period
 * suffix, then translates with ComparisonCheckLogMessageTranslator and resolves text attributes
 * for the location at the oldest time. Both end in the private logMessage, which logs and, at
 * ERROR or worse, stores the message and throws unless the logger info resumes on errors. The
 * ComparisonCheckOutput overloads decide between the configured level, one message per series, or
 * debug only.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.text.ParseException;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.Level;

public final class SecondaryValidationLogUtils {
    /**
     * Tag names written between % signs in templates. The header translator compares them
     * case-insensitively, but the contains checks on the raw template are case-sensitive.
     */
    static final String HEADER_TAG = "HEADER";
    static final String LOCATION_NAME_TAG = "LOCATION_NAME";
    static final String EXPRESSION_TAG = "EXPRESSION";

    static final String PERIOD_TAG = "PERIOD";
    /**
     * A template containing NONE suppresses the default location, parameter and period suffix.
     */
    static final String NONE_TAG = "NONE";
    static final String AMOUNT_CHANGED_FLAGS_TAG = "AMOUNT_CHANGED_FLAGS";
    static final String OUTPUT_FLAG_TAG = "OUTPUT_FLAG";
    static final String CHECK_ID_TAG = "CHECK_ID";
    static final String LOCATION_ID_TAG = "LOCATION_ID";
    static final String PARAMETER_ID_TAG = "PARAMETER_ID";
    static final String PARAMETER_NAME_TAG = "PARAMETER_NAME";
    static final String VALUE_TAG = "VALUE";
    static final String INPUT_VALUE_TAG = "INPUT_VALUE";
    static final String SLOPE_TAG = "SLOPE";
    static final String DRIFT_TAG = "DRIFT";

    /**
     * Log without some translating.
     * @param throwOnError when true throw an Exception when logging a message at ERROR or more severe.
     */
    private static void logMessage(final SecondaryValidationLoggerInfo secondaryValidationLogger, final Level logLevel, final String logMessage, final boolean throwOnError) throws WorkflowPluginException {
        secondaryValidationLogger.getLogger().log(logLevel, logMessage);
        if(throwOnError && logLevel.intLevel() <= Level.ERROR.intLevel()) {
            secondaryValidationLogger.setExceptionMessage(logMessage);
            if (!secondaryValidationLogger.isOnErrorResumeNext()) {
                throw new WorkflowPluginException("SecondaryValidation.Error: " + logMessage);
            }
        }
    }

    /**
     * Only for use with log without variables in the message like HEADER.
     */
    public static void logMessage(final SecondaryValidationLoggerInfo secondaryValidationLogger, final TimeSeriesHeader timeSeriesHeader) throws WorkflowPluginException {
        // Only HEADER and LOCATION_NAME are replaced; any other tag name is returned as its own
        // text.
        final Translator translator = new Translator() {
            public String translate(final String text) {
                if(HEADER_TAG.equalsIgnoreCase(text)) {
                    return timeSeriesHeader.toString();
                }
                else if(LOCATION_NAME_TAG.equalsIgnoreCase(text)) {
                    return timeSeriesHeader.getLocationName();
                }
                else {
                    return text;
                }
            }
        };

        final StringBuilder logMessageBuilder = new StringBuilder(secondaryValidationLogger.getLogEventCode() + ": ");
        // The cast requires a FewsTimeSeriesHeader; any other header type raises
        // ClassCastException here.
        final String logMessage = secondaryValidationLogger.getLogMessage((FewsTimeSeriesHeader)timeSeriesHeader);
        try {
            // A template that cannot be parsed is logged untranslated after a warning, instead of
            // failing the check.
            logMessageBuilder.append(TextUtils.replaceTags(logMessage, '%', '%', translator));
        }
        catch(final ParseException e) {
            secondaryValidationLogger.getLogger().warn("ParseException while trying to parse logMessage in SecondaryValidation configuration. %s", e);
            logMessageBuilder.append(logMessage);
        }
        // throwOnError is true here, so a message at the configured error level aborts the run
        // unless the logger info resumes on errors.
        SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, secondaryValidationLogger.getLogLevel(), logMessageBuilder.toString(), true);
    }

    public static void logMessage(final SecondaryValidationLoggerInfo secondaryValidationLogger, final boolean throwOnError, final TimeSeriesArray[] timeSeriesArrays, final int amountOfOutputFlags, final long oldestTime, final long latestTime, final Location location, final TaskRunDescriptor descriptor, final TimeSeriesArrays inputVariables, final String[] checksToSkipForCumulativeCheck) throws WorkflowPluginException {
        final String checkId = secondaryValidationLogger.getLogEventCode();
        final String logMessage = secondaryValidationLogger.getLogMessage();

        final StringBuilder logMessageBuilder = new StringBuilder(logMessage);

        // Append %LOCATION_ID% %PARAMETER_ID% %PERIOD% if these tags have not been used AND %NONE% has not been used.
        if(!logMessage.contains(NONE_TAG)) {
            if(timeSeriesArrays != null && timeSeriesArrays.length > 0) {
                final boolean addLocationId = !logMessage.contains(LOCATION_ID_TAG);
                final boolean addParameterId = !logMessage.contains(PARAMETER_ID_TAG);
                final boolean addPeriod = !logMessage.contains(PERIOD_TAG);
                if(addLocationId || addParameterId || addPeriod) {
                    logMessageBuilder.append('[');
                    if(addLocationId) logMessageBuilder.append("%LOCATION_ID%");
                    if(addParameterId) logMessageBuilder.append(" %PARAMETER_ID%");
                    if(addPeriod) logMessageBuilder.append(" %PERIOD%");
                    logMessageBuilder.append(']');
                }
            }
        }

        final StringBuilder valuesAsStringBuilder = new StringBuilder(10);
        // Gathers one value per series at latestTime, trying an exact index first, then the
        // closest one, and NaN if neither is found, joined as for example "1.5, NaN". The test is
        // a substring match, so a template with only INPUT_VALUE also triggers it.
        if(timeSeriesArrays != null && logMessage.contains(VALUE_TAG)) {
            boolean addComma = false;
            for(final TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
                int timeIndex = timeSeriesArray.indexOfTime(latestTime);
                if(timeIndex == -1) timeIndex = timeSeriesArray.closestIndexOfTime(latestTime);
                if(addComma) valuesAsStringBuilder.append(", ");
                addComma = true;
                valuesAsStringBuilder.append(timeIndex != -1 ? timeSeriesArray.getValue(timeIndex) : Float.NaN);
            }
        }

        final ComparisonCheckLogMessageTranslator translator =
            new ComparisonCheckLogMessageTranslator(
                secondaryValidationLogger,
                timeSeriesArrays, amountOfOutputFlags, oldestTime, latestTime,
                valuesAsStringBuilder.toString(), inputVariables, checksToSkipForCumulativeCheck);

        // Without throwOnError, the message goes out at DEBUG and can never throw.
        final Level logLevel = throwOnError ? secondaryValidationLogger.getLogLevel() : Level.DEBUG;

        final StringBuilder logMessageFullBuilder = new StringBuilder(checkId + ": ");
        try {
            logMessageFullBuilder.append(TextUtils.replaceTags(logMessageBuilder.toString(), '%', '%', translator));
        }
        catch(final ParseException e) {
            secondaryValidationLogger.getLogger().warn("ParseException while trying to parse logMessage in SecondaryValidation configuration. %s", e);
            logMessageFullBuilder.append(logMessageBuilder);
        }

        // Do the actual logging.
        final String logMessageFull = logMessageFullBuilder.toString();

        final TextAttributeFunction textAttributeFunction = new TextAttributeFunction(
            descriptor.getRunTime().getRegionConfig(), descriptor, logMessageFull, ConfigFile.NONE, "");

        // The translated text is resolved again for the given location at oldestTime, the start of
        // the flagged span.
        final String finalText = textAttributeFunction.getText(location, oldestTime);

        SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, logLevel, finalText, throwOnError);
    }

    /**
     * Logs all updated series in one message, then clears the output so its counts and series do
     * not carry into the next check.
     */
    public static void logMessage(final SecondaryValidationLoggerInfo secondaryValidationLogger, final ComparisonCheckOutput comparisonCheckOutput, final Location location, final TaskRunDescriptor descriptor) throws WorkflowPluginException {
        SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, comparisonCheckOutput, false, location, descriptor);
        comparisonCheckOutput.clear();
    }

    public static void logMessage(final SecondaryValidationLoggerInfo secondaryValidationLogger, final ComparisonCheckOutput comparisonCheckOutput, final boolean createSingleSeriesContext, final Location location, final TaskRunDescriptor descriptor) throws WorkflowPluginException {
        // With a positive log counter, the message is logged at the configured level and may
        // throw. With createSingleSeriesContext, one message is written per updated series, and
        // each reports the same total count. With no changes, a debug-only message is written when
        // debug is enabled; otherwise nothing is logged.
        if(comparisonCheckOutput.getLogCounter() > 0) {
            if(createSingleSeriesContext) {
                for(final TimeSeriesArray timeSeriesArray : comparisonCheckOutput.getUpdatedTimeSeriesArrays()) {
                    SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, true, new TimeSeriesArray[]{timeSeriesArray},
                        comparisonCheckOutput.getLogCounter(), comparisonCheckOutput.getStart(), comparisonCheckOutput.getEnd(),
                        location, descriptor,
                        comparisonCheckOutput.getInputVariableTimeSeriesArrays(),
                        comparisonCheckOutput.getInputVariableIds());
                }
            }
            else {
                SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, true, comparisonCheckOutput.getUpdatedTimeSeriesArrays(),
                    comparisonCheckOutput.getLogCounter(), comparisonCheckOutput.getStart(), comparisonCheckOutput.getEnd(),
                    location, descriptor,
                    comparisonCheckOutput.getInputVariableTimeSeriesArrays(),
                    comparisonCheckOutput.getInputVariableIds());
            }
        }
        else if(secondaryValidationLogger.getLogger().isDebugEnabled()) {
            SecondaryValidationLogUtils.logMessage(secondaryValidationLogger, false, comparisonCheckOutput.getUpdatedTimeSeriesArrays(),
                comparisonCheckOutput.getLogCounter(), comparisonCheckOutput.getStart(), comparisonCheckOutput.getEnd(),
                location, descriptor,
                comparisonCheckOutput.getInputVariableTimeSeriesArrays(),
                comparisonCheckOutput.getInputVariableIds());
        }
    }

    /**
     * Private constructor; the class has static members only.
     */
    private SecondaryValidationLogUtils() {
    }
}
