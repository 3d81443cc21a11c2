/*
 * Wraps a threshold crossing event with its threshold, the display names of its location and
 * parameter, and an optional task run descriptor, so the skill score display can work with one
 * object. Most getters delegate straight to the wrapped event. The object adds two pieces of
 * mutable display state: a skill-score task run descriptor, which starts as NONE, and an included
 * flag, which starts true. It also builds a tooltip and a comma-separated identifying key from the
 * event's fields. Equality and hashing use only the four values fixed at construction: event,
 * threshold, location name and parameter name.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Clasz;

public class ThresholdSkillScoreEvent {
	public static final Clasz<ThresholdSkillScoreEvent> clasz = Clasz.get(ThresholdSkillScoreEvent.class);
	private final ThresholdEvent event;
	private final Threshold threshold;
	private final String locationName;
	private final String parameterName;
	private final TaskRunDescriptor taskRunDescriptor;
	/**
	 * Starts as NONE rather than null, and the setter rejects null, so the getter never returns
	 * null.
	 */
	private SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor = SkillScoreTaskRunDescriptor.NONE;
	/**
	 * Events count as included until setIncluded(false) is called.
	 */
	private boolean included = true;

	public ThresholdSkillScoreEvent(ThresholdEvent event, Threshold threshold, String locationName, String parameterName) {
		// Without a task run descriptor the field stays null, so getTaskRunDescriptor can return
		// null for events built this way.
		this(event, threshold, locationName, parameterName, null);
	}

	public ThresholdSkillScoreEvent(ThresholdEvent event, Threshold threshold, String locationName, String parameterName,
			TaskRunDescriptor taskRunDescriptor) {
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
		// Unlike the other arguments, taskRunDescriptor is not checked and may be null.
		this.taskRunDescriptor = taskRunDescriptor;
	}

	public void setSkillScoreTaskRunDescriptor(SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor) {
		if (skillScoreTaskRunDescriptor == null) {
			                    throw new IllegalArgumentException("Argument 'skillScoreTaskRunDescriptor' is null !");
		}
		this.skillScoreTaskRunDescriptor = skillScoreTaskRunDescriptor;
	}
	public SkillScoreTaskRunDescriptor getSkillScoreTaskRunDescriptor (){return skillScoreTaskRunDescriptor;}

	public void setIncluded(boolean included){ this.included = included; }
	public boolean isIncluded(){ return included; }

	public ThresholdEvent getThresholdEvent() {
		return event;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
		return event.getSystemActivityDescriptor();
	}

	public String getParameterId() {
		return event.getParameterId();
	}

	public String getLocationId() {
		return event.getLocationId();
	}
	public String getLocationName() {
		return locationName;
	}
	public String getParameterName() {
		return parameterName;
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
		return event.getThresholdValueSet().getId();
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

	private String generateToolTipText() {
        // Gives one line each for location id, threshold name and module instance, then the task
        // run's activity id and its formatted time zero joined by ",  ".
        return "Loc Id: "                   + this.getLocationId()                  + "\n" +
               "Thr name: "                 + this.getThresholdName()               + "\n" +
               "Mod Inst: "                 + this.getModuleInstanceId()            + "\n" +
               "Task Run: "                 + this.getSystemActivityDescriptor().getId()   + ",  " +
                ThresholdSkillScoreUtil.formatTime(this.getTaskRunTimeZero());
    }

	/**
	 * @return unique key. System activity Id, modInst, threshold value set, parameter, location, threshold, rate of change, time span, threshold type and direction
	 */
	public String getUniqueIdentifier(DateFormat dateFormat, DecimalFormat decimalFormat) {
		// The key holds seventeen fields in a fixed order, separated by commas. Field values are
		// not escaped, so a comma inside an id also shows up in the key.
		final char separator = ',';
		// The capacity of 16 is only a starting size, and the builder grows as fields are
		// appended.
		StringBuilder sb = new StringBuilder(16);
		// appendString writes nothing for a null or empty value but the separator still follows,
		// so every field keeps its position. For example, a null module instance id gives
		// "act1,,vs1,...".
		appendString(getSystemActivityDescriptor().getId(), sb);
		sb.append(separator);
		appendString(getModuleInstanceId(), sb);
		sb.append(separator);
		appendString(getThresholdValueSetId(), sb);
		sb.append(separator);
		appendString(getParameterId(), sb);
		sb.append(separator);
		appendString(getLocationId(), sb);
		sb.append(separator);
		appendString(getThresholdId(), sb);
		sb.append(separator);
		appendString(getRateOfChange(), sb);
		sb.append(separator);
		appendString(getUnitsFromTimeSpan(), sb);
		sb.append(separator);
		// The combined type-and-direction integer is appended as its decimal digits.
		sb.append(getThresholdTypeAndCrossingDirectionInteger());
		sb.append(separator);
		appendString(getTimeSeriesType().getName(), sb);
		sb.append(separator);
		// Times and the event value are rendered with the caller's formats, so keys only compare
		// equal when they are built with the same DateFormat and DecimalFormat.
		sb.append(dateFormat.format(new Date(getEventTime())));
		sb.append(separator);
		sb.append(decimalFormat.format(getEventValue()));
		sb.append(separator);
		appendString(getEventActionId(), sb);
		sb.append(separator);
		// The issued flag is written as 1 or 0 rather than true or false.
		int issuedInt = 0;
		if (isIssued()) {
			issuedInt = 1;
		}
		sb.append(issuedInt);
		sb.append(separator);
		sb.append(dateFormat.format(new Date(getCreationTime())));
		sb.append(separator);
		// Task run time zero is the last field, so no separator follows it.
		sb.append(dateFormat.format(new Date(getTaskRunTimeZero())));
		return sb.toString();
	}

	// For stringBuilder
	private static void appendString(String s, StringBuilder sb) {
		// Null and empty strings are both skipped, so they produce the same key.
		if (s != null) {
			if (!s.isEmpty()) {
				sb.append(s);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ThresholdSkillScoreEvent)) {
			return false;
		}
		final ThresholdSkillScoreEvent that = (ThresholdSkillScoreEvent) o;
		// The skill-score descriptor, the included flag and the task run descriptor are not
		// compared. Two wrappers of the same event that differ only in these values are therefore
		// equal.
		if (this.event != null ? !this.event.equals(that.event) : that.event != null) {
			return false;
		}

		if (this.locationName != null ? !this.locationName.equals(that.locationName) : that.locationName != null) {
			return false;
		}

		if (this.parameterName != null ? !this.parameterName.equals(that.parameterName) : that.parameterName != null) {
			return false;
		}
		return this.threshold != null ? this.threshold.equals( that.threshold) : that.threshold == null;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, in the order event, threshold,
		// location name, parameter name, with multiplier 29. This keeps it consistent with equals.
		int hash = (event != null ? event.hashCode() : 0);
		hash = 29 * hash + (threshold != null ? threshold.hashCode() : 0);
		hash = 29 * hash + (locationName != null ? locationName.hashCode() : 0);
		hash = 29 * hash + (parameterName != null ? parameterName.hashCode() : 0);
		return hash;
	}
}
