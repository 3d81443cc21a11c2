/*
 * Wraps one threshold event together with its configured threshold and the display names of its
 * location and parameter. It adds two mutable settings used by the skill score display: the skill
 * score task-run descriptor the event is matched with, and whether the event is included. Nearly
 * every getter delegates to the wrapped event. The tool-tip and the unique identifier are both
 * built from those getters. Equality and hashing use only the four values fixed at construction,
 * so changing the included flag or the descriptor never changes how instances compare or hash.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

/**
 * A ThresholdSkillScoreEvent is an encapsulation of a threshold event.
 * It also contains information about a location, parameter and threshold from the configuration file.
 */
public class ThresholdSkillScoreEvent {

    /**
     * Source of almost all identifying data. The constructor guarantees it is never null.
     */
    private final ThresholdEvent event;
    /**
     * Used only for its name, in the tool-tip, and as one of the four fields in equals and
     * hashCode.
     */
    private final Threshold threshold;
    private final String locationName;
    private final String parameterName;
    /**
     * Starts as NONE rather than null, and the setter rejects null, so the getter never returns
     * null.
     */
    private SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor = SkillScoreTaskRunDescriptor.NONE;
    /**
     * Defaults to true. It is mutable state and takes no part in equals or hashCode.
     */
    private boolean included = true;
    /**
     * Null whenever the four-argument constructor was used. It is never null-checked.
     */
    private final TaskRunDescriptor taskRunDescriptor;

    public ThresholdSkillScoreEvent(ThresholdEvent event,
                                    Threshold threshold,
                                    String locationName,
                                    String parameterName) {
        // Delegates with a null task run descriptor, so getTaskRunDescriptor returns null for
        // events built this way.
        this(event, threshold, locationName, parameterName, null);
    }

    public ThresholdSkillScoreEvent(ThresholdEvent event,
                                    Threshold threshold,
                                    String locationName,
                                    String parameterName,
                                    TaskRunDescriptor taskRunDescriptor) {
        // The four required arguments are checked in order, and the first null one triggers the
        // exception. taskRunDescriptor is deliberately not checked.
        if (event == null) {
            throw new IllegalArgumentException("Argument 'event' is null !");
        }
        if (threshold == null) {
            throw new IllegalArgumentException("Argument 'threshold' is null !");
        }
        if (locationName == null) {
            throw new IllegalArgumentException("Argument 'locationName' is null !");
        }
         if (parameterName == null) {
            throw new IllegalArgumentException("Argument 'parameterName' is null !");
        }
        this.event = event;
        this.threshold = threshold;
        this.locationName = locationName;
        this.parameterName = parameterName;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Rejects null so the NONE default can only be replaced by another real descriptor.
     */
    public void setSkillScoreTaskRunDescriptor(SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor) {
        if (skillScoreTaskRunDescriptor == null) {
            throw new IllegalArgumentException("Argument 'skillScoreTaskRunDescriptor' is null !");
        }
        this.skillScoreTaskRunDescriptor = skillScoreTaskRunDescriptor;
    }

    public SkillScoreTaskRunDescriptor getSkillScoreTaskRunDescriptor() {
        return this.skillScoreTaskRunDescriptor;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public boolean isIncluded() {
        return this.included;
    }

    public ThresholdEvent getThresholdEvent() {
        return this.event;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return this.taskRunDescriptor;
    }

    public String getTaskRunId() {
        return event.getTaskRunId();
    }

    public String getParameterId() {
        return event.getParameterId();
    }

    public String getLocationId() {
        return event.getLocationId();
    }

    public String getLocationName() {
        return this.locationName;
    }


    public String getParameterName() {
        return this.parameterName;
    }

    public String getThresholdId() {
        return event.getThresholdId();
    }

    public ThresholdEvent.ThresholdType getThresholdType() {
        return event.getThresholdType();
    }

    public ThresholdEvent.ThresholdCrossingDirection getThresholdCrossingDirection() {
        return event.getThresholdCrossingDirection();
    }

    public int getThresholdTypeAndCrossingDirectionInteger() {
        return event.getThresholdTypeAndCrossingDirectionInteger();
    }

    public String getThresholdTypeAndCrossingDirectionText() {
        return event.getThresholdTypeAndCrossingDirectionText();
    }

    public TimeSeriesType getTimeSeriesType() {
        return event.getTimeSeriesType();
    }

    public long getTaskRunTimeZero() {
        return event.getTaskRunTimeZero();
    }

    public long getEventTime() {
        return event.getEventTime();
    }

    public long getCreationTime() {
        return event.getCreationTime();
    }

    public float getEventValue() {
        return event.getEventValue();
    }

    public String getEventActionId() {
        return event.getEventActionId();
    }

    public boolean isIssued() {
        return event.isIssued();
    }

    public String getThresholdValueSetId() {
        return event.getThresholdValueSetId();
    }

    public String getRateOfChange() {
        return event.getRateOfChange();
    }

    public String getModuleInstanceId() {
        return event.getModuleInstanceId();
    }

    public String getUnitsFromTimeSpan() {
        return event.getUnitsFromTimeSpan();
    }

    public String getThresholdName() {
        return threshold.getName();
    }

    public String getToolTipText() {
        return generateToolTipText();
    }

    /**
     * Builds four lines separated by "\n": location id, threshold name, module instance and task
     * run. The last line ends with the task run time zero formatted by
     * ThresholdSkillScoreUtil.formatTime. String concatenation turns a null value into the text
     * "null".
     */
    private String generateToolTipText() {
        StringBuffer buffer = new StringBuffer("Loc Id: " + this.getLocationId());
        buffer.append("\n");
        buffer.append("Thr name: " + this.getThresholdName());
        buffer.append("\n");
        buffer.append("Mod Inst: " + this.getModuleInstanceId());
        buffer.append("\n");
        buffer.append("Task Run: " + this.getTaskRunId());
        buffer.append(",  " + ThresholdSkillScoreUtil.formatTime(getTaskRunTimeZero()));
        return buffer.toString();
    }

    /**
     * It is possible, that there are more than one equal ThresholdSkillScoreEvent objects that are represent the
     * same threshold event and are referenced from different ThresholdSkillScoreGroup objects.
     * This method returns an unique information that identifies a threshold event throrught the complete application.
     * @return String
     */
    public String getUniqueIdentifier(DateFormat dateTimeFormat, DecimalFormat decimalFormat) {
        // Builds a comma-separated line of 16 fields in a fixed order. The fields are: task run,
        // module instance, value set, parameter, location, threshold, rate of change, units,
        // type/direction integer, time series type name, event time, event value, action, issued
        // flag, creation time and time zero. Each separator is written even when appendString
        // writes nothing, so column positions stay fixed. For example, a null rate of change gives
        // two adjacent commas between the threshold id and the units. The text also depends on the
        // caller's formats, so two equal events give the same string only when the same DateFormat
        // and DecimalFormat are passed.
        final char columnSeparatorCharacter = ',';
        StringBuilder stringBuilder = new StringBuilder();
        appendString(getTaskRunId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getModuleInstanceId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getThresholdValueSetId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getParameterId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getLocationId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getThresholdId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getRateOfChange(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getUnitsFromTimeSpan(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        // The type-and-direction integer is appended as plain decimal digits, with no formatting.
        stringBuilder.append (getThresholdTypeAndCrossingDirectionInteger());
        stringBuilder.append(columnSeparatorCharacter);
        // getTimeSeriesType() must be non-null here or a NullPointerException follows. Only a null
        // or empty name is skipped.
        appendString(getTimeSeriesType().getName(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        // The event time is taken as milliseconds since the epoch. The time zone of the supplied
        // DateFormat decides the text produced.
        stringBuilder.append(dateTimeFormat.format(new Date(getEventTime())));
        stringBuilder.append(columnSeparatorCharacter);
        stringBuilder.append(decimalFormat.format(getEventValue()));
        stringBuilder.append(columnSeparatorCharacter);
        appendString(getEventActionId(), stringBuilder);
        stringBuilder.append(columnSeparatorCharacter);
        // Written as 1 or 0 rather than true or false, so the column stays numeric.
        int isIssued = 0;
        if (isIssued()) {
            isIssued = 1;
        }
        stringBuilder.append(isIssued);
        stringBuilder.append(columnSeparatorCharacter);
        stringBuilder.append(dateTimeFormat.format(new Date(getCreationTime())));
        stringBuilder.append(columnSeparatorCharacter);
        stringBuilder.append(dateTimeFormat.format(new Date(getTaskRunTimeZero())));
        return stringBuilder.toString();
    }

    /**
     * Null and empty strings both add nothing, so each gives an empty column.
     */
    private void appendString(String string, StringBuilder stringBuilder) {
        if ((string != null) && (string.length() > 0)) {
            stringBuilder.append(string);
        }
    }

    /**
     * Compares only event, locationName, parameterName and threshold. The null branches cannot be
     * taken because the constructor rejects nulls. Events with different included flags or
     * descriptors still count as equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThresholdSkillScoreEvent)) {
            return false;
        }

        final ThresholdSkillScoreEvent thresholdSkillScoreEvent = (ThresholdSkillScoreEvent) o;

        if (event != null ? !event.equals(thresholdSkillScoreEvent.event) : thresholdSkillScoreEvent.event != null) {
            return false;
        }
        if (locationName != null ? !locationName.equals(thresholdSkillScoreEvent.locationName) : thresholdSkillScoreEvent.locationName != null) {
            return false;
        }
        if (parameterName != null ? !parameterName.equals(thresholdSkillScoreEvent.parameterName) : thresholdSkillScoreEvent.parameterName != null) {
            return false;
        }
        if (threshold != null ? !threshold.equals(thresholdSkillScoreEvent.threshold) : thresholdSkillScoreEvent.threshold != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same four fields as equals, using multiplier 29, in the order event, threshold,
     * locationName, parameterName. This keeps it consistent with equals.
     */
    public int hashCode() {
        int result;
        result = (event != null ? event.hashCode() : 0);
        result = 29 * result + (threshold != null ? threshold.hashCode() : 0);
        result = 29 * result + (locationName != null ? locationName.hashCode() : 0);
        result = 29 * result + (parameterName != null ? parameterName.hashCode() : 0);
        return result;
    }
}
