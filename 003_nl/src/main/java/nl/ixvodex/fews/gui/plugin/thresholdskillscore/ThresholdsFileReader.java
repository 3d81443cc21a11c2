/*
 * Reads a comma-separated threshold file and turns each row into a ThresholdEvent, then into a
 * ThresholdSkillScoreEvent that carries the configured threshold and the location and parameter
 * names. The constructor sets up the line reader, and read() consumes the whole file once and then
 * closes and clears the reader, so read() can be called only once per instance. A row with fewer
 * than 20 columns aborts the whole read with null. A row that fails to parse or to resolve against
 * the configuration is skipped, and it sets the warning flag and the last warning message. The
 * parse helpers report failure through sentinel values (Integer.MIN_VALUE, NaN, Long.MIN_VALUE)
 * instead of exceptions.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdsFileReader {
    private static final Logger log = LogManager.getLogger();
    /**
     * Limits the debug messages for old threshold events to five over the lifetime of this reader;
     * the count is kept in oldThresholdEventLogMessageCount.
     */
    private final static int MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT = 5;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private int oldThresholdEventLogMessageCount = 0;

    /**
     * Same value as the failure sentinel of parseDate; it is also passed to ThresholdEvent for the
     * times this reader does not fill in.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final NumberFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    /**
     * One format parses every date column (11, 15 and 19); SimpleDateFormat keeps state while
     * parsing, so an instance must not be used from several threads at once.
     */
    private SimpleDateFormat dateTimeFormat;

    private RegionLocations locations;
    private RegionParameters parameters;

    private ThresholdGroups thresholdGroups;
    private LineReader reader;

    /**
     * Once set, warning stays true; the two message fields keep only the most recent message.
     */
    private boolean warning = false;
    private String lastErrorMessage = "";
    private String lastWarningMessage = "";
    private ThresholdValueSets thresholdValueSets;

    public ThresholdsFileReader(File thresholdsFile, SimpleDateFormat dateTimeFormat, ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups, RegionLocations locations, RegionParameters parameters, SystemActivityDescriptors systemActivityDescriptors) throws IOException {
        Arguments.require.notNull(thresholdsFile).notNull(dateTimeFormat).notNull(thresholdGroups).notNull(locations).notNull(parameters).notNull(systemActivityDescriptors);

        this.dateTimeFormat = dateTimeFormat;
        this.thresholdValueSets = thresholdValueSets;
        this.thresholdGroups = thresholdGroups;
        this.locations = locations;
        this.parameters = parameters;
        this.systemActivityDescriptors = systemActivityDescriptors;

        // Lines are decoded with the platform default charset, and lines starting with '#' are
        // treated as comments.
        reader = new LineReader(thresholdsFile, Charset.defaultCharset());
        reader.setCommentLinePrefix('#');
    }

    /**
     * Read the content of the threshold file and return the threshold events.
     * When a line has too few columns, null is returned and {@link #getLastErrorMessage} describes the problem.
     * <br/>
     * If any invalid threshold is encountered the operation continues, the {@link #isWarning} will return true.
     *
     * @throws IOException
     * @return all the threshold events of the file.
     */
    public ThresholdSkillScoreEvent[] read() throws IOException {
        try {
            return readThresholds();
        } finally {
            // the reader is always closed, also when reading fails
            reader.close();
            // Clearing the reader makes a later close() skip a second close.
            reader = null;
        }
    }

    public boolean isWarning() {
        return warning;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public String getLastWarningMessage() {
        return lastWarningMessage;
    }

    private ThresholdSkillScoreEvent[] readThresholds() throws IOException {
        String[] strings;
        int lineNumber = 0;
        List<ThresholdSkillScoreEvent> thresholdSkillScoreEvents = new ArrayList<ThresholdSkillScoreEvent>();
        // Each line is split at commas, and the elements are trimmed before any column is read.
        while ((strings = reader.readLine(',')) != null) {
            TextUtils.trimElements(strings);
            // Column index 19 is the highest one read, so 20 columns are required; a short row
            // discards all events gathered so far.
            if (strings.length < 20) {
                lastErrorMessage = "File does not contain TaskRunIdTimeZero";
                return null;
            }
            // Counts the rows returned by the reader, starting at 1, and is used only in messages.
            lineNumber++;

            ThresholdEvent thresholdEvent = createThresholdEvent(lineNumber, strings);
            if (thresholdEvent != null) {
                ThresholdSkillScoreEvent thresholdSkillScoreEvent = createThresholdSkillScoreEvent(lineNumber, thresholdEvent);
                // A null result here has already set the warning and its message inside
                // createThresholdSkillScoreEvent.
                if (thresholdSkillScoreEvent != null) thresholdSkillScoreEvents.add(thresholdSkillScoreEvent);
            } else {
                warning = true;
                // Overwrites any earlier warning; a more specific date error may remain in
                // lastErrorMessage.
                lastWarningMessage = "Error while reading threshold from line " + lineNumber;
            }
        }

        return thresholdSkillScoreEvents.toArray(new ThresholdSkillScoreEvent[thresholdSkillScoreEvents.size()]);
    }

    /**
     * Maps fixed column positions to event fields, with column 0 and columns 16 to 18 unused. It
     * returns null when the int id, time zero, value, rising flag, event time or task start time
     * fails to parse, or when the event is rejected as old.
     */
    private ThresholdEvent createThresholdEvent(int lineNumber, String[] strings) {
        String activityName = strings[1];
        String locationId = strings[2];
        final String thresholdValueSetId = strings[3];
        String parameterId = strings[4];
        String moduleInstanceId = strings[5];
        String thresholdId = strings[6];
        String ensembleId = strings[7];
        String ensembleMemberId = strings[8];
        int intId = parseInteger(strings[9]);
        if (intId == Integer.MIN_VALUE) return null;

        String infoType = strings[10];
        // determine task zero run time
        long taskRunTimeZero = parseDate(lineNumber, strings[11]);
        if (taskRunTimeZero == Long.MIN_VALUE) return null;
        float value = parseFloat(strings[12]);
        if (Float.isNaN(value)) return null;
        String description = strings[13];
        // A blank description is stored as null rather than as an empty string.
        if (description.trim().length() < 1) {
            description = null;
        }
        int isRisingInt = parseInteger(strings[14]);
        if (isRisingInt == Integer.MIN_VALUE) return null;
        boolean isRising;
        // Any non-zero value counts as rising, for example 1, 2 or -1; only 0 gives false.
        if (isRisingInt != 0)
            isRising = true;
        else
            isRising = false;
        TimeSeriesType timeSeriesType = TimeSeriesType.get(infoType);

        long eventTime = parseDate(lineNumber, strings[15]);
        if (eventTime == Long.MIN_VALUE) return null;

        long taskStartTime = parseDate(lineNumber, strings[19]);
        if (taskStartTime == Long.MIN_VALUE) return null;

        SystemActivityDescriptor systemActivityDescriptor;

        // The literal "none" selects the NONE descriptor; any other name is looked up in the
        // configured descriptors.
        if (TextUtils.equals(activityName, "none")) {
            systemActivityDescriptor = SystemActivityDescriptor.NONE ;
        } else {
            systemActivityDescriptor = systemActivityDescriptors.get(activityName);
        }
        // unknown activity: create a descriptor so the event can still be evaluated
        if (systemActivityDescriptor == null) {
            // An unknown activity name still yields an event, through a descriptor built from that
            // name with the IFD type.
            systemActivityDescriptor = new SystemActivityDescriptor(activityName, 0, SystemActivityType.IFD, true);
        }

        try {
            // we have a system activity, the task run time and the event time; create the threshold event
            final ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetId);
            ThresholdEvent newThresholdEvent = new ThresholdEvent(-1, systemActivityDescriptor, (short)-1, locationId, thresholdValueSet, parameterId, moduleInstanceId, thresholdId, ensembleId, ensembleMemberId, timeSeriesType, taskRunTimeZero, taskStartTime, eventTime, value, description, isRising, TIME_UNDEFINED, null, TIME_UNDEFINED, null);
            // Derives the threshold type and crossing direction from intId and thresholdId; this
            // can throw OldThresholdEventException.
            newThresholdEvent.initThresholdTypeAndCrossingDirectionUsingIntId(intId, thresholdId, thresholdGroups);
            return newThresholdEvent;
        } catch (ThresholdEvent.OldThresholdEventException e) {
            // The counter only advances while debug logging is enabled, and the event is dropped
            // either way.
            if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT && log.isDebugEnabled()) {
                log.debug("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage());
                oldThresholdEventLogMessageCount++;
            }
            // Returning null makes readThresholds mark the row as a warning.
            return null;
        }

    }

    private long parseDate(int lineNumber, String string) {
        long value;
        try {
            // Only a ParseException is caught; it records the row and text in lastErrorMessage,
            // but the caller treats the row only as a warning.
            value = dateTimeFormat.parse(string).getTime();
        } catch (ParseException e) {
            lastErrorMessage = "Row " + lineNumber + ": cannot parse date/time " + string;
            value = Long.MIN_VALUE;
        }
        return value;
    }

    private ThresholdSkillScoreEvent createThresholdSkillScoreEvent(int lineNumber, ThresholdEvent thresholdEvent) {
        ThresholdSkillScoreEvent thresholdSkillScoreEvent;
        Location location = locations.get(thresholdEvent.getLocationId());
        Parameter parameter = parameters.get(thresholdEvent.getParameterId());
        // The lookup uses the threshold type set by
        // initThresholdTypeAndCrossingDirectionUsingIntId, so it must run after that call.
        Threshold threshold = thresholdGroups.getThreshold(thresholdEvent.getThresholdId(), thresholdEvent.getThresholdType());
        // All four conditions share one warning message, so the message does not tell which lookup
        // failed.
        if (location == null || parameter == null || thresholdEvent.getTaskRunTimeZero() == TIME_UNDEFINED || threshold == null) {
            // Not able to create ThresholdSkillScoreEvent when location or parameter or threshold doesn't exist
            thresholdSkillScoreEvent = null;
            warning = true;
            lastWarningMessage = "Row " + lineNumber + " contains invalid location Id and/or parameter Id and/or thresholdId and/or taskRunTimeZero is missing.";
        } else {
            // The names are resolved from configuration here, so the event carries display names
            // in addition to the raw ids.
            thresholdSkillScoreEvent = new ThresholdSkillScoreEvent(thresholdEvent, threshold, location.getName(), parameter.getName());
        }
        return thresholdSkillScoreEvent;
    }

    private int parseInteger(String string) {
        // Integer.MIN_VALUE doubles as the failure marker, so a cell holding exactly -2147483648
        // is rejected like an empty or non-numeric cell.
        int value = Integer.MIN_VALUE;
        if (string != null && string.length() > 0) {
            try {
                value = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                value =  Integer.MIN_VALUE;
            }
        }
        return value;
    }

    private float parseFloat(String string) {
        // Null, empty or unparsable text gives NaN, for example "abc" or ""; "1.5" gives 1.5.
        float value = Float.NaN;
        if (string != null && string.length() > 0) {
            try {
                value = TextUtils.parseFloat(string);
            } catch (NumberFormatException e) {
                value = Float.NaN;
            }
        }
        return value;
    }

    public void close() throws IOException {
        // After read() the reader is already null, so this call does nothing; before read() it
        // releases the file.
        if (reader != null) reader.close();
    }
}
