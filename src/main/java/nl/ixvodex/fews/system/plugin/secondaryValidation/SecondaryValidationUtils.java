/*
 * Formats and emits the messages that the secondary validation checks configure for failing
 * series. Both logMessage methods prefix the configured text with the log event code. They replace
 * percent-delimited tags through an anonymous Translator and log at the configured level. Error
 * and fatal levels throw WorkflowPluginException, which aborts the calling check. The second
 * method also appends missing location, parameter and period tags, and it can downgrade the
 * message to debug.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.text.ParseException;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class SecondaryValidationUtils {

    /**
     * Tag names are written between percent signs in the configured messages. The translators
     * match them case-insensitively, while the contains tests in the second logMessage are
     * case-sensitive.
     */
    private static final String HEADER_TAG = "HEADER";
    private static final String EXPRESSION_TAG = "EXPRESSION";
    private static final String PERIOD_TAG = "PERIOD";
    private static final String AMOUNT_CHANGED_FLAGS_TAG = "AMOUNT_CHANGED_FLAGS";
    private static final String OUTPUT_FLAG_TAG = "OUTPUT_FLAG";
    private static final String CHECK_ID_TAG = "CHECK_ID";
    private static final String LOCATION_ID_TAG = "LOCATION_ID";
    private static final String PARAMETER_ID_TAG = "PARAMETER_ID";

    /**
     * Used by the minimum-count checks: the only tag resolved is HEADER, which becomes the series
     * header's string form.
     */
    public static void logMessage(final Logger log, final LogEventGroup logEventGroup, final TimeSeriesHeader timeSeriesHeader) throws WorkflowPluginException {
        LogLevelEnumStringType logLevel = logEventGroup.getLogLevel();
        String logEventCode = logEventGroup.getLogEventCode();
        String logMessageContent = logEventGroup.getLogMessage();
        // Any tag other than HEADER is returned unchanged.
        Translator translator = new Translator() {
            public String translate(String text) {
                if (HEADER_TAG.equalsIgnoreCase(text)) {
                    return timeSeriesHeader.toString();
                }
                return text;
            }
        };
        // The event code always leads the message, for example "CODE: text", even when tag parsing
        // fails.
        String message = logEventCode + ": ";
        try {
            message += TextUtils.replaceTags(logMessageContent, '%', '%', translator);
        } catch (ParseException e) {
            // On a parse failure the raw configured text is used, so the message is still logged
            // at its configured level.
            log.warn("ParseException while trying to parse logMessage in SecondaryValidation configuration.", e);
            message += logMessageContent;
        }

        // log level types: 0 debug, 1 info, 3 error, 4 fatal, anything else is logged as a warning
        switch (logLevel.getType()) {
            case 0:
                // Debug messages are only built into a log call when debug is enabled, but the
                // level never throws.
                if (log.isDebugEnabled())
                    log.debug(message);
                break;
            case 1:
                log.info(message);
                break;
            case 3:
                log.error(message);
                // Throwing right after logging makes an error-level event stop the check at the
                // first failing series.
                throw new WorkflowPluginException(message);
            case 4:
                log.fatal(message);
                throw new WorkflowPluginException(message);
            default:
                log.warn(message);
        }
    }

    /**
     * Used by the series comparison check. The array may be null, in which case the header-based
     * tags stay unresolved and nothing is appended. When failOnErrorOrFatal is false, the message
     * is logged at debug and never throws.
     */
    public static void logMessage(final Logger log, boolean failOnErrorOrFatal, final SeriesComparisonCheckComplexType checkComplexType, final TimeSeriesArray timeSeriesArray, final int expressionFailedCount, long startTime, long endTime) throws WorkflowPluginException {
        LogEventGroup logEventGroup = checkComplexType.getLogEventGroup();
        LogLevelEnumStringType logLevel = logEventGroup.getLogLevel();
        String logEventCode = logEventGroup.getLogEventCode();
        String logMessageContent = logEventGroup.getLogMessage();
        if (timeSeriesArray != null) {
            boolean containsParameterId = logMessageContent.contains(PARAMETER_ID_TAG);
            boolean containsLocationId = logMessageContent.contains(LOCATION_ID_TAG);
            boolean containsPeriodTag = logMessageContent.contains(PERIOD_TAG);
            // Missing tags are appended in brackets. "Too high" becomes "Too high[%LOCATION_ID%
            // %PARAMETER_ID% %PERIOD%]". If only LOCATION_ID is already present, the result is
            // "Too high[ %PARAMETER_ID% %PERIOD%]".
            if (!containsParameterId || !containsLocationId || !containsPeriodTag) {
                logMessageContent += "[";
                if (!containsLocationId) {
                    logMessageContent += "%" + LOCATION_ID_TAG + "%";
                }
                if (!containsParameterId) {
                    logMessageContent += " %" + PARAMETER_ID_TAG + "%";
                }
                if (!containsPeriodTag) {
                    logMessageContent += " %" + PERIOD_TAG + "%";
                }
                logMessageContent += "]";
            }
        }
        // Forcing DEBUG here makes the error and fatal branches unreachable when failing is
        // disabled, so such events are only visible with debug logging.
        if (!failOnErrorOrFatal) {
            logLevel = LogLevelEnumStringType.DEBUG;
        }
        Translator translator = new Translator() {
            public String translate(String text) {
                if (EXPRESSION_TAG.equalsIgnoreCase(text)) {
                    return checkComplexType.getExpression();
                } else if (OUTPUT_FLAG_TAG.equalsIgnoreCase(text)) {
                    return checkComplexType.getOutputFlag().toString();
                } else if (CHECK_ID_TAG.equalsIgnoreCase(text)) {
                    return checkComplexType.getId().toString();
                } else if (AMOUNT_CHANGED_FLAGS_TAG.equalsIgnoreCase(text)) {
                    // The failure count is rendered as a decimal string, for example 7 becomes
                    // "7".
                    return "" + expressionFailedCount;
                } else if (timeSeriesArray != null) {
                    if (HEADER_TAG.equalsIgnoreCase(text)) {
                        return timeSeriesArray.getHeader().toString();
                    } else if (LOCATION_ID_TAG.equalsIgnoreCase(text)) {
                        return timeSeriesArray.getHeader().getLocationId().toString();
                    } else if (PARAMETER_ID_TAG.equalsIgnoreCase(text)) {
                        return timeSeriesArray.getHeader().getParameterId().toString();
                    } else if (PERIOD_TAG.equalsIgnoreCase(text)) {
                        // Equal start and end times give a single formatted time; otherwise the
                        // result is "start..end".
                        if (startTime == endTime)
                            return DateUtils.toString(startTime);
                        else
                            return DateUtils.toString(startTime) + ".." + DateUtils.toString(endTime);
                    }
                }
                return text;
            }
        };
        String message = logEventCode + ": ";
        try {
            message += TextUtils.replaceTags(logMessageContent, '%', '%', translator);
        } catch (ParseException e) {
            log.warn("ParseException while trying to parse logMessage in SecondaryValidation configuration.", e);
            message += logMessageContent;
        }

        // log level types: 0 debug, 1 info, 3 error, 4 fatal, anything else is logged as a warning
        switch (logLevel.getType()) {
            case 0:
                if (log.isDebugEnabled())
                    log.debug(message);
                break;
            case 1:
                log.info(message);
                break;
            case 3:
                log.error(message);
                // The throw only happens while failing is enabled, so error-level events stop the
                // calling check at that point.
                if (failOnErrorOrFatal) {
                    throw new WorkflowPluginException(message);
                }
                break;
            case 4:
                log.fatal(message);
                if (failOnErrorOrFatal) {
                    throw new WorkflowPluginException(message);
                }
                break;
            default:
                log.warn(message);
        }
    }

}
