/*
 * Holds one threshold crossing event: which threshold, value set, location, parameter and module
 * instance it belongs to, its event time and value, and the mutable issue and acknowledgement
 * state. The threshold type and crossing direction are not constructor arguments; they are set
 * afterwards through the setters or through initThresholdTypeAndCrossingDirectionUsingIntId. That
 * method first decodes the fixed negative property integers and otherwise looks the id up in the
 * threshold configuration. fastEquals and equals demand an exact match, while isSameEvent matches
 * with time and value tolerances. hashCode is built from the final id fields only and is cached.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.Date;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ForecastAvailableThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Value objects for a threshold event.
 */
public final class ThresholdEvent implements FastEquals<ThresholdEvent> {
	public static final Clasz<ThresholdEvent> clasz = Clasz.get(ThresholdEvent.class);

	/**
	 * Negative codes from -10001 to -10006, each standing for one type and direction pair.
	 * initAsPropertyInteger tries them before any configured int id, so a configured up or down
	 * int id equal to one of these values is read as the property code and never reaches the
	 * configuration lookup.
	 */
	public static final int PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING = -10001;
	public static final int PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING = -10002;
	private static final int PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING = -10003;
	private static final int PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING = -10004;
	private static final int PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING = -10005;
	private static final int PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING = -10006;

	public enum ThresholdCrossingDirection { UP_CROSSING, DOWN_CROSSING }

	public enum ThresholdType { LEVEL_THRESHOLD, RATE_THRESHOLD, MAX_THRESHOLD, FORECAST_AVAILABLE_THRESHOLD }

	/**
	 * Marks a time as not set. The short constructor passes it for taskRunTimeZero, exportTime and
	 * acknowledgedTime.
	 */
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;

	/**
	 * The short constructor sets this to -1. isSameEvent treats two events whose ids are equal and
	 * not -1 as the same event without checking any other field.
	 */
	private final int eventEntryId;
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final short partition;
	@Nullable
	private final String moduleInstanceId;
	private final ThresholdValueSet thresholdValueSet;
	private final String parameterId;
	private final String locationId;
	private final String thresholdId;
	/**
	 * Null until a setter or initThresholdTypeAndCrossingDirectionUsingIntId assigns it. Both the
	 * integer and the text getters switch on it, and switching on a null enum throws
	 * NullPointerException.
	 */
	private ThresholdType thresholdType = null;
	private ThresholdCrossingDirection thresholdCrossingDirection = null;
	private final float rateOfChangeOrValue;
	@Nullable
	private final String unitsFromTimeSpan;
	private final TimeSeriesType timeSeriesType;
	private final long taskRunTimeZero;
	private final long eventTime;
	private final long creationTime;
	private final float eventValue;
	@Nullable
	private final String eventActionId;
	@Nullable
	private final String targetLocationId;
	/**
	 * issued, exportTime and the acknowledgement fields are not compared by fastEquals or
	 * isSameEvent, so changing them never changes equality.
	 */
	private boolean issued;
	private long exportTime = Long.MIN_VALUE;

	/**
	 * A value of 0 means the hash has not been computed yet. hashCode maps a real hash of 0 to 1
	 * so that it can still be cached.
	 */
	private int cachedHashCode = 0;

	/**
	 * A null value here is the only signal for "not acknowledged"; acknowledgedTime holds
	 * Long.MIN_VALUE while it is null.
	 */
	@Nullable
	private String acknowledgedBy = null;
	private long acknowledgedTime = Long.MIN_VALUE;

	/**
	 * Creates a new, not yet stored event: entry id -1, partition -1, creation time taken from
	 * VirtualTime now, not issued, and no export or acknowledgement.
	 */
	public ThresholdEvent(final SystemActivityDescriptor systemActivityDescriptor,
						  final String moduleInstanceId,
						  final ThresholdValueSet thresholdValueSet,
						  final String parameterId,
						  final String locationId,
						  final String thresholdId,
						  final float rateOfChangeOrValue,
						  final String unitsFromTimeSpan,
						  final TimeSeriesType timeSeriesType,
						  final long eventTime,
						  final long taskRunTimeZero,
						  final float eventValue,
						  final String eventActionId,
						  final String targetLocationId) {
		this(-1,
				systemActivityDescriptor, (short) -1, moduleInstanceId, thresholdValueSet, parameterId, locationId,
				thresholdId, rateOfChangeOrValue, unitsFromTimeSpan, timeSeriesType, eventTime, taskRunTimeZero,
				VirtualTime.currentTimeMillis(), eventValue, eventActionId, false, TIME_UNDEFINED, null, TIME_UNDEFINED, targetLocationId);
	}

	public ThresholdEvent(final int eventEntryId,
						  final SystemActivityDescriptor systemActivityDescriptor,
						  final short partition,
						  @Nullable final String moduleInstanceId,
						  final ThresholdValueSet thresholdValueSet,
						  final String parameterId,
						  final String locationId,
						  final String thresholdId,
						  final float rateOfChangeOrValue,
						  @Nullable final String unitsFromTimeSpan,
						  final TimeSeriesType timeSeriesType,
						  final long eventTime,
						  final long taskRunTimeZero,
						  final long creationTime,
						  final float eventValue,
						  @Nullable final String eventActionId,
						  final boolean issued,
						  final long exportTime,
						  @Nullable final String acknowledgedBy,
						  final long acknowledgedTime,
						  @Nullable final String targetLocationId) {
		// moduleInstanceId may be null but must not be the literal "none". The other listed
		// references are required, while unitsFromTimeSpan, eventActionId and targetLocationId may
		// be null.
		Arguments.require
			.notNull(systemActivityDescriptor)
			.notEquals("none", moduleInstanceId)
			.notNull(thresholdValueSet)
			.notNull(parameterId)
			.notNull(locationId)
			.notNull(thresholdId)
			.notNull(timeSeriesType);

		this.eventEntryId = eventEntryId;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.partition = partition;
		this.moduleInstanceId = TextUtils.intern(moduleInstanceId);
		this.thresholdValueSet = thresholdValueSet;
		this.parameterId = TextUtils.intern(parameterId);
		this.locationId = TextUtils.intern(locationId);
		this.thresholdId = TextUtils.intern(thresholdId);
		this.rateOfChangeOrValue = rateOfChangeOrValue;
		this.unitsFromTimeSpan = TextUtils.intern(unitsFromTimeSpan);
		this.timeSeriesType = timeSeriesType;
		// Only a real time is rounded. The sentinel is stored unchanged so that it still compares
		// equal to TIME_UNDEFINED.
		if (taskRunTimeZero != TIME_UNDEFINED)
			this.taskRunTimeZero = DateUtils.roundTimeToWholeSeconds(taskRunTimeZero);
		else
			this.taskRunTimeZero = taskRunTimeZero ;
		// creationTime keeps its full milliseconds while eventTime is rounded to whole seconds.
		// Because fastEquals compares creationTime exactly, two short-constructor objects for the
		// same crossing that are created a millisecond apart are not equal.
		this.creationTime = creationTime;
		this.eventTime = DateUtils.roundTimeToWholeSeconds(eventTime);
		this.eventValue = eventValue;
		this.eventActionId = TextUtils.intern(eventActionId);
		this.issued = issued;
		this.exportTime = exportTime;
		this.acknowledgedBy = acknowledgedBy;
		this.acknowledgedTime = acknowledgedTime;
		this.targetLocationId = targetLocationId;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
		return systemActivityDescriptor;
	}

	public short getPartition() {
		return partition;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getThresholdId() {
		return thresholdId;
	}

	public ThresholdType getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(ThresholdType thresholdType) {
		this.thresholdType = thresholdType;
	}

	public void setThresholdCrossingDirection(ThresholdCrossingDirection thresholdCrossingDirection) {
		this.thresholdCrossingDirection = thresholdCrossingDirection;
	}

	public ThresholdCrossingDirection getThresholdCrossingDirection() {
		return thresholdCrossingDirection;
	}

	/**
	 * Needs the type and direction to be set first; otherwise the conversion's switch throws
	 * NullPointerException.
	 */
	public int getThresholdTypeAndCrossingDirectionInteger() {
		return convertThresholdTypeAndCrossingDirectionToPropertyInteger(thresholdType, thresholdCrossingDirection);
	}

	/**
	 * Maps the same property integer to a display label, for example LEVEL_THRESHOLD with
	 * DOWN_CROSSING gives -10002, which becomes "Level Down".
	 */
	public String getThresholdTypeAndCrossingDirectionText() {
		switch (convertThresholdTypeAndCrossingDirectionToPropertyInteger(thresholdType, thresholdCrossingDirection)) {
			case PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING:
				return "Level Up";
			case PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING:
				return "Level Down";
			case PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING:
				return "Rate Up";
			case PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING:
				return "Rate Down";
			case PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING:
				return "Max";
			case PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING:
				return "Forecast Available";
		}
		return "Unknown";
	}

	public TimeSeriesType getTimeSeriesType() {
		return timeSeriesType;
	}

	public long getTaskRunTimeZero() {
		return taskRunTimeZero;
	}

	public long getEventTime() {
		return eventTime;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public float getEventValue() {
		return eventValue;
	}

	@Nullable
	public String getEventActionId() {
		return eventActionId;
	}

	public boolean isIssued() {
		return issued;
	}

	/**
	 * Sets the flag to the given value, so it can also clear a previous issue.
	 */
	public void issue(boolean issued) {
		this.issued = issued;
	}

	public ThresholdValueSet getThresholdValueSet() {
		return thresholdValueSet;
	}

	public float getRateOfChangeOrValue() {
		return rateOfChangeOrValue;
	}

	@Nullable
	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	@Nullable
	public String getUnitsFromTimeSpan() {
		return unitsFromTimeSpan;
	}

	public long getExportTime() {
		return exportTime;
	}

	/**
	 * Delegates to fastEquals, so equality includes creationTime, type and direction, but not the
	 * entry id, partition, issue or acknowledgement state.
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		return o instanceof ThresholdEvent && fastEquals((ThresholdEvent) o);
	}

	/**
	 * Loose match used to find an existing copy of an event. It checks the cheap enum and
	 * primitive fields first, then the string ids, and it ignores taskRunTimeZero, creationTime
	 * and unitsFromTimeSpan. Example: with maxTimeDifference 60000 ms, event times 45 s apart
	 * pass; with maxValueDifference -0.2, values 2.5 and 2.6 still pass because the tolerance is
	 * taken as its absolute value.
	 */
	boolean isSameEvent(@Nullable ThresholdEvent event, boolean compareSystemActivityDescriptor, long maxTimeDifference, float maxValueDifference) {
		if (event == null)
			return false;
		if (event == this)
			return true;
		// Only the argument's id is checked against -1, and an equal stored id makes every other
		// field irrelevant.
		if (event.eventEntryId != -1 && event.eventEntryId == eventEntryId)
			return true;
		if (thresholdType != event.thresholdType)
			return false;
		if (thresholdCrossingDirection != event.thresholdCrossingDirection)
			return false;
		if (timeSeriesType != event.timeSeriesType)
			return false;
		if (Math.abs(eventTime - event.eventTime) > maxTimeDifference)
			return false;
		if (Math.abs(eventValue - event.eventValue) > Math.abs(maxValueDifference))
			return false;

		// The system activity descriptor is optional so that events produced by different runs can
		// still match.
		if (compareSystemActivityDescriptor && !systemActivityDescriptor.fastEquals(event.systemActivityDescriptor))
			return false;
		// Comparing hash codes first rejects most mismatches cheaply. Equal hashes do not prove
		// equal strings, so the full TextUtils.equals checks below are still required.
		if (!TextUtils.hashCodeEquals(moduleInstanceId, event.moduleInstanceId))
			return false;
		if (!TextUtils.hashCodeEquals(thresholdValueSet.getId(), event.thresholdValueSet.getId()))
			return false;
		if (!TextUtils.hashCodeEquals(thresholdId, event.thresholdId))
			return false;
		if (!TextUtils.hashCodeEquals(locationId, event.locationId))
			return false;
		if (!TextUtils.hashCodeEquals(parameterId, event.parameterId))
			return false;
		if (!TextUtils.hashCodeEquals(eventActionId, event.eventActionId))
			return false;

		if (!TextUtils.equals(moduleInstanceId, event.moduleInstanceId))
			return false;
		if (!TextUtils.equals(thresholdValueSet.getId(), event.thresholdValueSet.getId()))
			return false;
		if (!TextUtils.equals(thresholdId, event.thresholdId))
			return false;
		if (!TextUtils.equals(locationId, event.locationId))
			return false;
		if (!TextUtils.equals(parameterId, event.parameterId))
			return false;
		if (!TextUtils.equals(eventActionId, event.eventActionId))
			return false;

		return MathUtils.equals(rateOfChangeOrValue, event.rateOfChangeOrValue);
	}

	/**
	 * Exact match. The cached hashCode is checked first, then the primitive and enum fields, then
	 * the ids as hash codes, and finally the ids as text. Unlike isSameEvent, it also compares
	 * taskRunTimeZero, creationTime and unitsFromTimeSpan.
	 */
	@Override
	public boolean fastEquals(@Nullable ThresholdEvent event) {
		if (this == event)
			return true;
		if (event == null)
			return false;
		// Both hashes come only from the final ids, so this early exit stays valid after the type,
		// direction or issue state change.
		if (hashCode() != event.hashCode())
			return false;
		if (creationTime != event.creationTime)
			return false;
		if (eventTime != event.eventTime)
			return false;
		if (thresholdType != event.thresholdType)
			return false;
		if (thresholdCrossingDirection != event.thresholdCrossingDirection)
			return false;
		if (event.eventValue != eventValue)
			return false;
		if (taskRunTimeZero != event.taskRunTimeZero)
			return false;
		if (timeSeriesType != event.timeSeriesType)
			return false;
		if (!systemActivityDescriptor.fastEquals(event.systemActivityDescriptor))
			return false;
		if (!TextUtils.hashCodeEquals(moduleInstanceId, event.moduleInstanceId))
			return false;
		// This line compares the value set objects' own hash codes, while the later text check
		// compares their ids.
		if (thresholdValueSet.hashCode() != event.thresholdValueSet.hashCode())
			return false;
		if (thresholdId.hashCode() != event.thresholdId.hashCode())
			return false;
		if (!TextUtils.hashCodeEquals(eventActionId, event.eventActionId))
			return false;

		if (!TextUtils.equals(moduleInstanceId, event.moduleInstanceId))
			return false;
		if (!TextUtils.equals(thresholdValueSet.getId(), event.thresholdValueSet.getId()))
			return false;
		if (!TextUtils.equals(thresholdId, event.thresholdId))
			return false;
		if (!TextUtils.equals(locationId, event.locationId))
			return false;
		if (!TextUtils.equals(parameterId, event.parameterId))
			return false;
		if (!TextUtils.equals(eventActionId, event.eventActionId))
			return false;
		if (!MathUtils.equals(rateOfChangeOrValue, event.rateOfChangeOrValue))
			return false;
		return TextUtils.equals(unitsFromTimeSpan, event.unitsFromTimeSpan);
	}

	/**
	 * Built from the module instance, parameter, location, value set id and threshold id, which
	 * are all final, so the cached value never goes stale. A null moduleInstanceId is skipped
	 * rather than hashed as 0.
	 */
	@Override
	public int hashCode() {
		if (cachedHashCode != 0)
			return cachedHashCode;
		int result = 0;
		if (moduleInstanceId != null)
			result = 31 * result + moduleInstanceId.hashCode();
		result = 31 * result + parameterId.hashCode();
		result = 31 * result + locationId.hashCode();
		result = 31 * result + thresholdValueSet.getId().hashCode();
		result = 31 * result + thresholdId.hashCode();
		// Keeps 0 free as the "not computed" marker for cachedHashCode.
		if (result == 0)
			result = 1;
		cachedHashCode = result;
		return result;
	}

	@Override
	public String toString() {
		// Shows the value set object itself, not its id, and formats eventTime with Date.toString
		// in the JVM's default time zone.
		final StringBuilder stringBuilder = new StringBuilder(16);
		stringBuilder.append("ThresholdValueSetId: ");
		stringBuilder.append(thresholdValueSet);
		stringBuilder.append(", ThresholdId: ");
		stringBuilder.append(thresholdId);
		stringBuilder.append(", EventTime: ");
		stringBuilder.append(new Date(eventTime));
		stringBuilder.append(", EventActionId: ");
		if (eventActionId == null)
			stringBuilder.append("none");
		else
			stringBuilder.append(eventActionId);
		return stringBuilder.toString();
	}

	/**
	 * Sets the type and direction from a stored integer. Property codes are tried before the
	 * configuration lookup, and if neither matches an OldThresholdEventException is thrown. The
	 * lookup uses the thresholdId argument, not this event's thresholdId field.
	 */
	public void initThresholdTypeAndCrossingDirectionUsingIntId(int intId, String thresholdId, ThresholdGroups thresholdGroups) throws OldThresholdEventException {
		Arguments.require.notNull(intId).notNull(thresholdGroups);
		if (initAsPropertyInteger(intId))
			return;
		if (initAsOldIntId(intId, thresholdId, thresholdGroups))
			return;
		final String message = String.format("Cannot create ThresholdEvent object for threshold crossing event '%s', because cannot find threshold with id '%s' and upIntId or downIntId '%d' in current thresholds configuration.%n" +
					"This can occur if the thresholds configuration has been changed after this threshold crossing event was created. " +
					"In order to use old threshold crossing events, please revert back to the old configuration.", this, thresholdId, intId);
		throw new OldThresholdEventException(message);
	}

	/**
	 * Searches level, rate and max thresholds, then the single forecast-available threshold, and
	 * stops at the first threshold whose id and int id both match. For level and rate thresholds
	 * the up int id is tested before the down one, so if both equal intId the event is read as
	 * UP_CROSSING. Max and forecast-available matches are always UP_CROSSING.
	 */
	private boolean initAsOldIntId(int intId, String thresholdId, ThresholdGroups thresholdGroups) {
		final UnmodifiableList allLevelThresholdsList = thresholdGroups.getAllLevelThresholdsList();
		for (int i = 0, n = allLevelThresholdsList.size(); i < n; i++) {
			LevelThreshold levelThreshold = (LevelThreshold) allLevelThresholdsList.get(i);
			if (TextUtils.equals(levelThreshold.getId(), thresholdId)) {
				if (levelThreshold.getUpIntId() == intId) {
					thresholdType = ThresholdType.LEVEL_THRESHOLD;
					thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
					return true;
				}
				if (levelThreshold.getDownIntId() == intId) {
					thresholdType = ThresholdType.LEVEL_THRESHOLD;
					thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
					return true;
				}
			}
		}

		final UnmodifiableList allRateThresholdsList = thresholdGroups.getAllRateThresholdsList();
		for (int i = 0, n = allRateThresholdsList.size(); i < n; i++) {
			RateThreshold rateThreshold = (RateThreshold) allRateThresholdsList.get(i);
			if (TextUtils.equals(rateThreshold.getId(), thresholdId)) {
				if (rateThreshold.getUpIntId() == intId) {
					thresholdType = ThresholdType.RATE_THRESHOLD;
					thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
					return true;
				}
				if (rateThreshold.getDownIntId() == intId) {
					thresholdType = ThresholdType.RATE_THRESHOLD;
					thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
					return true;
				}
			}
		}

		final UnmodifiableList allMaxThresholdsList = thresholdGroups.getAllMaxThresholdsList();
		for (int i = 0, n = allMaxThresholdsList.size(); i < n; i++) {
			MaxThreshold maxThreshold = (MaxThreshold) allMaxThresholdsList.get(i);
			if (TextUtils.equals(maxThreshold.getId(), thresholdId) && maxThreshold.getIntId() == intId) {
				thresholdType = ThresholdType.MAX_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;
			}
		}

		// The configuration may have no forecast-available threshold, and a null one is skipped.
		final ForecastAvailableThreshold forecastAvailableThreshold = thresholdGroups.getForecastAvailableThreshold();
		if (forecastAvailableThreshold != null) {
			if (TextUtils.equals(forecastAvailableThreshold.getId(), thresholdId) &&
				forecastAvailableThreshold.getIntId() == intId) {
				thresholdType = ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;
			}
		}
		// Returning false lets the caller build the explanatory exception message.
		return false;
	}

	/**
	 * Returns false for any integer outside the six property codes, including every positive
	 * configured int id.
	 */
	private boolean initAsPropertyInteger(int intId) {
		switch (intId) {
			case PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING:
				thresholdType = ThresholdType.LEVEL_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;

			case PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING:
				thresholdType = ThresholdType.LEVEL_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
				return true;

			case PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING:
				thresholdType = ThresholdType.RATE_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;

			case PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING:
				thresholdType = ThresholdType.RATE_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.DOWN_CROSSING;
				return true;

			case PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING:
				thresholdType = ThresholdType.MAX_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;

			case PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING:
				thresholdType = ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
				thresholdCrossingDirection = ThresholdCrossingDirection.UP_CROSSING;
				return true;
		}

		return false;
	}

	/**
	 * Inverse of initAsPropertyInteger for level and rate thresholds. For max and
	 * forecast-available thresholds the direction is ignored, so MAX_THRESHOLD with DOWN_CROSSING
	 * still gives -10005, which decodes back as UP_CROSSING.
	 */
	private static int convertThresholdTypeAndCrossingDirectionToPropertyInteger(ThresholdType thresholdType,ThresholdCrossingDirection thresholdCrossingDirection) {
		switch (thresholdType) {
			case LEVEL_THRESHOLD:
				switch (thresholdCrossingDirection) {
					case UP_CROSSING:
						return PROPERTY_INTEGER_LEVEL_THRESHOLD_UP_CROSSING;
					case DOWN_CROSSING:
						return PROPERTY_INTEGER_LEVEL_THRESHOLD_DOWN_CROSSING;
					default:
						throw new IllegalArgumentException(String.format("Unknown ThresholdCrossingDirection %s", thresholdCrossingDirection));
				}
			case RATE_THRESHOLD:
				switch (thresholdCrossingDirection) {
					case UP_CROSSING:
						return PROPERTY_INTEGER_RATE_THRESHOLD_UP_CROSSING;
					case DOWN_CROSSING:
						return PROPERTY_INTEGER_RATE_THRESHOLD_DOWN_CROSSING;
					default:
						throw new IllegalArgumentException(String.format("Unknown ThresholdCrossingDirection %s", thresholdCrossingDirection));
				}
			case MAX_THRESHOLD:
				return PROPERTY_INTEGER_MAX_THRESHOLD_CROSSING;
			case FORECAST_AVAILABLE_THRESHOLD:
				return PROPERTY_INTEGER_FORECAST_AVAILABLE_THRESHOLD_CROSSING;
			default:
				throw new IllegalArgumentException(String.format("Unknown ThresholdType %s", thresholdType));
		}
	}

	/**
	 * Checked exception that callers must handle. Its constructor is private, so only this class
	 * creates it, always with a null cause.
	 */
	public final static class OldThresholdEventException extends Exception {
		private OldThresholdEventException(String message) {
			super(message, null);
		}
	}

	public boolean isAcknowledged() {
		return acknowledgedBy != null;
	}

	/**
	 * Acknowledging twice is rejected through ExceptionUtils.illegalStateWhen; call unacknowledge
	 * first to acknowledge again.
	 */
	public void acknowledge(String acknowledgedBy, long acknowledgedTime) {
		ExceptionUtils.illegalStateWhen(isAcknowledged(), "Event already acknowledged");
		this.acknowledgedBy = acknowledgedBy;
		this.acknowledgedTime = acknowledgedTime;
	}

	/**
	 * Restores both acknowledgement fields to their "not acknowledged" values, so isAcknowledged
	 * returns false afterwards.
	 */
	public void unacknowledge() {
		this.acknowledgedBy = null;
		this.acknowledgedTime = Long.MIN_VALUE;
	}

	public @Nullable String getAcknowledgedBy() {
		return acknowledgedBy;
	}

	public long getAcknowledgedTime() {
		return acknowledgedTime;
	}

	public int getEventEntryId() {
		return eventEntryId;
	}

	@Nullable
	public String getTargetLocationId() {
		return targetLocationId;
	}
}
