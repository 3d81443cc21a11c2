/*
 * Expands the tags in a comparison check's log message into text about the failed check. The
 * constructor turns the headers of the affected series into sorted, de-duplicated, comma-joined
 * strings, and it formats the start and end times once. translate matches a fixed set of tags
 * case-insensitively and answers from these strings or from the logger info. A tag starting with
 * INPUT_VALUE is looked up as an input variable's value at the end time. Any other tag is returned
 * unchanged.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Arrays;
import java.util.TreeSet;

import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ComparisonCheckLogMessageTranslator implements Translator {
    /**
     * Shared by all instances; it reports configuration errors in input value tags.
     */
    private static final Logger log = LogManager.getLogger();
    private final SecondaryValidationLoggerInfo loggerInfo;
    /**
     * The number of values the check flagged, reported by the AMOUNT_CHANGED_FLAGS tag.
     */
    private final int expressionFailedCount;
    /**
     * startTime and endTime bound the flagged period; endTime is also the time at which input
     * values are read.
     */
    private final long startTime;
    private final long endTime;
    private final String startTimeString;
    private final String endTimeString;
    private final String locationIdStrings;
    private final String headerNameStrings;
    private final String locationNameStrings;
    private final String parameterIdStrings;
    private final String parameterNameStrings;
    private final String logMessageValue;
    /**
     * May be null; together with inputVariableIds, it enables INPUT_VALUE tags, and an index into
     * one matches the other.
     */
    private final TimeSeriesArrays<TimeSeriesHeader> inputTimeSeriesArrays;
    private final String[] inputVariableIds;

    @Override
    public String translate(final String s) {
        if ("EXPRESSION".equalsIgnoreCase(s)) {
            return this.loggerInfo.getExpression();
        }
        if ("SLOPE".equalsIgnoreCase(s)) {
            return String.valueOf(this.loggerInfo.getMannKendallSlopeEstimator());
        }
        if ("DRIFT".equalsIgnoreCase(s)) {
            // Drift is printed with eight decimals; for example, 0.000123456789 becomes
            // "0.00012346".
            return String.format("%.8f", this.loggerInfo.getMannKendallDrift());
        }
        if ("OUTPUT_FLAG".equalsIgnoreCase(s)) {
            return this.loggerInfo.getOutputFlag();
        }
        if ("CHECK_ID".equalsIgnoreCase(s)) {
            return this.loggerInfo.getId();
        }
        if ("AMOUNT_CHANGED_FLAGS".equalsIgnoreCase(s)) {
            return Integer.toString(this.expressionFailedCount);
        }
        if ("HEADER".equalsIgnoreCase(s)) {
            return this.headerNameStrings;
        }
        if ("LOCATION_ID".equalsIgnoreCase(s)) {
            return this.locationIdStrings;
        }
        if ("LOCATION_NAME".equalsIgnoreCase(s)) {
            return this.locationNameStrings;
        }
        if ("PARAMETER_ID".equalsIgnoreCase(s)) {
            return this.parameterIdStrings;
        }
        if ("VALUE".equalsIgnoreCase(s)) {
            return this.logMessageValue;
        }
        if ("PARAMETER_NAME".equalsIgnoreCase(s)) {
            return this.parameterNameStrings;
        }
        if ("NONE".equalsIgnoreCase(s)) {
            return "";
        }
        if ("PERIOD".equalsIgnoreCase(s)) {
            // A period made of one time step prints as a single time; otherwise it prints as
            // "start..end".
            if (this.startTime == this.endTime) {
                return this.startTimeString;
            }
            return this.startTimeString + ".." + this.endTimeString;
        }
        else {
            // Unlike the fixed tags, this prefix check is case-sensitive.
            if (s.startsWith("INPUT_VALUE")) {
                return this.translateInputValueTag(s);
            }
            // Unknown tags come back unchanged, so their text stays in the message.
            return s;
        }
    }

    private String translateInputValueTag(final String s) {
        if (this.inputTimeSeriesArrays != null && this.inputVariableIds != null) {
            // Strips the prefix, one delimiter character after it and the last character; for
            // example, "INPUT_VALUE(H1)" gives "H1".
            final String substring = s.substring("INPUT_VALUE".length() + 1, s.length() - 1);
            // The variable id's position in inputVariableIds selects the matching array in
            // inputTimeSeriesArrays.
            final int index = StringArrayUtils.indexOf(this.inputVariableIds, substring);
            final TimeSeriesArray element = this.inputTimeSeriesArrays.get(index);
            if (element == null) {
                ComparisonCheckLogMessageTranslator.log.error(String.format("Config.Error: Input variable with id %s not found", substring));
                return "";
            }
            // The value is read at the end of the period, and it must fall exactly on a time step
            // of the input series.
            final int indexOfTime = element.indexOfTime(this.endTime);
            if (indexOfTime == -1) {
                throw new RuntimeException("Input and output not aligned");
            }
            return String.valueOf(element.getValue(indexOfTime));
        }
        else {
            // Without input arrays and ids, the tag expands to an empty string after an error is
            // logged.
            ComparisonCheckLogMessageTranslator.log.error("Input value tag %INPUT_VALUE% not supported.");
            return "";
        }
    }

    /**
     * The array holds the series the check changed, and their headers feed the HEADER, LOCATION
     * and PARAMETER tags.
     */
    ComparisonCheckLogMessageTranslator(final SecondaryValidationLoggerInfo loggerInfo, final TimeSeriesArray<TimeSeriesHeader>[] array, final int expressionFailedCount, final long startTime, final long endTime, final String logMessageValue, final TimeSeriesArrays<TimeSeriesHeader> inputTimeSeriesArrays, final String[] inputVariableIdArray) {
        this.loggerInfo = loggerInfo;
        this.expressionFailedCount = expressionFailedCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeString = DateUtils.toString(startTime);
        this.endTimeString = DateUtils.toString(endTime);
        this.logMessageValue = logMessageValue;
        this.inputTimeSeriesArrays = inputTimeSeriesArrays;
        this.inputVariableIds = ObjectUtils.unsafe(inputVariableIdArray);
        // TreeSets sort and de-duplicate, so headers at locations B, A and B give the LOCATION_ID
        // text "A, B".
        final TreeSet<String> set = new TreeSet<String>();
        final TreeSet<String> set2 = new TreeSet<String>();
        final TreeSet<String> set3 = new TreeSet<String>();
        final TreeSet<String> set4 = new TreeSet<String>();
        final TreeSet<String> set5 = new TreeSet<String>();
        // With a null array, all five sets stay empty.
        if (array != null) {
            Arrays.stream(array).map(TimeSeriesArray::getHeader).forEach(timeSeriesHeader -> {
                set.add(timeSeriesHeader.getLocationId());
                set2.add(timeSeriesHeader.getLocationName());
                set3.add(timeSeriesHeader.toString());
                set4.add(timeSeriesHeader.getParameterId());
                set5.add(timeSeriesHeader.getParameterName());
            });
        }
        this.locationIdStrings = TextUtils.join(set.toArray(), ", ");
        this.locationNameStrings = TextUtils.join(set2.toArray(), ", ");
        this.headerNameStrings = TextUtils.join(set3.toArray(), ", ");
        this.parameterIdStrings = TextUtils.join(set4.toArray(), ", ");
        this.parameterNameStrings = TextUtils.join(set5.toArray(), ", ");
    }
}
