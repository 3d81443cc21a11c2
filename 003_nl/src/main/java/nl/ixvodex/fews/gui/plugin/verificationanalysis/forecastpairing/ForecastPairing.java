/*
 * Wraps one event, at forecastIndex, of an external forecast time series so that its values, times
 * and string properties can be read and edited. It pairs that event with an observation picked by
 * an algorithm from ForecastPairingAlgorithmFactory. Each property write rebuilds the event's
 * Properties by removing a key and re-adding it, and most writes stamp userName on the event.
 * Until Forecast_Checked is "Checked", the observed value, time and characteristics come live from
 * the algorithm; after that they are read back from the Observed_* properties that
 * setForecastStatus stored. setForecastProperty recreates the algorithm so the pairing follows the
 * edited settings.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.timeseriesparsers.AifsMLTimeSeriesParser;
import nl.ixvodex.util.AifsMLFormatUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ForecastPairing {

	public static final Clasz<ForecastPairing> clasz = Clasz.get(ForecastPairing.class);

	/**
	 * Property keys under which the matched observation is stored once the event is marked
	 * checked; OBSERVED_DATE holds epoch milliseconds as text.
	 */
	public static final String OBSERVED_CHARACTERISTICS = "Observed_Characteristics";
	public static final String OBSERVED_DATE = "Observed_Date";
	public static final String OBSERVED_MAGNITUDE = "Observed_Magnitude";

	/**
	 * Property keys for the duplicate flag, stored as "Yes" or "No", and for the check status,
	 * whose two values are the constants below.
	 */
	public static final String FORECAST_DUPLICATE = "Forecast_Duplicate";
	public static final String FORECAST_CHECKED = "Forecast_Checked";

	public static final String FORECAST_CHECKED_VALUE = "Checked";
	public static final String FORECAST_UNCHECKED_VALUE = "Unchecked";

	private final TimeSeriesArray externalForecastTimeSeriesArray;
	private final TimeSeriesArray observedTimeSeriesArray;
	private final int forecastIndex;
	private final Map<String, Threshold> thresholdMap;
	private final FloodPeriod floodPeriod;
	private final String userName;

	private String locationId;
	/**
	 * Replaced by setForecastProperty, so values set through the setObserved methods live only in
	 * the current instance.
	 */
	private ForecastParingAlgorithm forecastParingAlgorithm;
	/**
	 * Fallback for isDuplicate, used only when the event has no Forecast_Duplicate property.
	 */
	private boolean duplicate = false;

	public ForecastPairing(final TimeSeriesArray externalForecastTimeSeriesArray, final TimeSeriesArray observedTimeSeriesArray, final int forecastIndex, final String locationId, final Map<String, Threshold> thresholdMap, final FloodPeriod floodPeriod, final String userName) {
		this.externalForecastTimeSeriesArray = externalForecastTimeSeriesArray;
		this.observedTimeSeriesArray = observedTimeSeriesArray;
		this.forecastIndex = forecastIndex;
		this.locationId = locationId;
		this.thresholdMap = thresholdMap;
		this.floodPeriod = floodPeriod;
		this.userName = userName;
		// Built from the same inputs kept in the fields, so that setForecastProperty can rebuild
		// it later from the edited series.
		this.forecastParingAlgorithm = ForecastPairingAlgorithmFactory.createForecastPairingAlgorithm(observedTimeSeriesArray, externalForecastTimeSeriesArray, forecastIndex, thresholdMap, floodPeriod);
	}

	public Date getForecastTime() {
		return new Date(externalForecastTimeSeriesArray.getForecastTime());
	}

	/**
	 * Returns null for "DateTime" targets, which have only a point time; other target types use
	 * the event's range start, and the end getter below does the same with the range end.
	 */
	public Date getForecastWarningStartTime() {
		if ("DateTime".equals(getForecastPartDayType())) {
			return null;
		} else {
			return new Date(externalForecastTimeSeriesArray.getStartTime(forecastIndex));
		}
	}

	public Date getForecastWarningEndTime() {
		if ("DateTime".equals(getForecastPartDayType())) {
			return null;
		} else {
			return new Date(externalForecastTimeSeriesArray.getEndTime(forecastIndex));
		}
	}

	public Date getForecastWarningTime() {
		return new Date(externalForecastTimeSeriesArray.getTime(forecastIndex));
	}

	/**
	 * Parses the Warning_Timezone offset text and falls back to GMT when the property is absent,
	 * which includes an empty series.
	 */
	public TimeZone getForecastWarningTimeZone() {
		if (getForecastProperty("Warning_Timezone") == null) {
			return TimeZoneUtils.GMT;
		}
		final String timeZoneString = getForecastProperty("Warning_Timezone");
		if (timeZoneString == null) {
			return TimeZoneUtils.GMT;
		}
		return TimeZoneUtils.getTimeZone(TimeZoneUtils.parseRawTimeZoneOffset(timeZoneString));
	}

	/**
	 * Text counterpart of getForecastWarningTimeZone that updateForecastTimeRange appends to a
	 * formatted local time, so the "+00:00" default matches the GMT fallback.
	 */
	public String getForecastWarningTimeZoneString() {
		if (getForecastProperty("Warning_Timezone") == null) {
			return "+00:00";
		}
		return getForecastProperty("Warning_Timezone");
	}

	public float getForecastValue() {
		return externalForecastTimeSeriesArray.getValue(forecastIndex);
	}

	/**
	 * NaN when the series is empty; isRangeValue relies on this to report that there is no range.
	 */
	public float getForecastLowerValue() {
		if (externalForecastTimeSeriesArray != null && !externalForecastTimeSeriesArray.isEmpty()) {
			return externalForecastTimeSeriesArray.getMinFloatValue(forecastIndex);
		}
		return Float.NaN;
	}

	public float getForecastUpperValue() {
		if (externalForecastTimeSeriesArray != null && !externalForecastTimeSeriesArray.isEmpty()) {
			return externalForecastTimeSeriesArray.getMaxFloatValue(forecastIndex);
		}
		return Float.NaN;
	}

	/**
	 * Unchecked events show the algorithm's current match; checked ones show the stored
	 * Observed_Magnitude text, written with Float.toString, or NaN when none was stored.
	 */
	public float getObservedValue() {
		if (!isForecastChecked()) {
			return forecastParingAlgorithm.getMatchingObservedValue();
		} else {
			final String observedValueText = externalForecastTimeSeriesArray.getProperties(forecastIndex).getString(OBSERVED_MAGNITUDE, null);
			if (observedValueText == null) {
				return Float.NaN;
			} else {
				return TextUtils.parseFloat(observedValueText);
			}
		}
	}

	/**
	 * The stored Observed_Date is epoch milliseconds as text; Long.parseLong throws on any other
	 * text.
	 */
	public Date getObservedTime() {
		if (!isForecastChecked()) {
			return (forecastParingAlgorithm).getMatchingObservedTime();
		} else {
			final String observedTimeText = externalForecastTimeSeriesArray.getProperties(forecastIndex).getString(OBSERVED_DATE, null);
			if (observedTimeText == null) {
				return null;
			} else {
				return new Date(Long.parseLong(observedTimeText));
			}
		}
	}

	/**
	 * Any status other than "Checked", null included, is written as "Unchecked". The status is
	 * saved before updateObservedProperties, which re-reads the properties and so keeps it.
	 */
	public void setForecastStatus(final String forecastStatus) {
		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);

		boolean forecastChecked = FORECAST_CHECKED_VALUE.equals(forecastStatus);

		// write properties
		final Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(FORECAST_CHECKED);
		propertiesBuilder.addString(FORECAST_CHECKED, forecastChecked ? FORECAST_CHECKED_VALUE : FORECAST_UNCHECKED_VALUE);
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);

		updateObservedProperties(forecastChecked);
	}

	/**
	 * On check, copies the algorithm's match into the Observed_* properties; on uncheck all three
	 * values become null, so the keys are only removed. Each key is cleared before it is added so
	 * no duplicate entries remain.
	 */
	private void updateObservedProperties(final boolean forecastChecked) {
		if (externalForecastTimeSeriesArray == null || externalForecastTimeSeriesArray.isEmpty()) {
			return;
		}

		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);

		String observedTime = (forecastParingAlgorithm).getMatchingObservedTime() == null ? null : Long.toString((forecastParingAlgorithm).getMatchingObservedTime().getTime());
		// A NaN match stores no magnitude, which getObservedValue then reads back as NaN.
		String observedMagnitude = Float.isNaN((forecastParingAlgorithm).getMatchingObservedValue()) ? null : Float.toString((forecastParingAlgorithm).getMatchingObservedValue());
		String observedCharacteristic = (forecastParingAlgorithm).getObservedCharacteristics();

		if (!forecastChecked) {
			observedTime = null;
			observedMagnitude = null;
			observedCharacteristic = null;
		}

		// write properties
		Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(OBSERVED_CHARACTERISTICS);
		if (observedCharacteristic != null) {
			propertiesBuilder = propertiesBuilder.addString(OBSERVED_CHARACTERISTICS, observedCharacteristic);
		}
		propertiesBuilder.removeIfExists(OBSERVED_DATE);
		if (observedTime != null) {
			propertiesBuilder = propertiesBuilder.addString(OBSERVED_DATE, observedTime);
		}
		propertiesBuilder.removeIfExists(OBSERVED_MAGNITUDE);
		if (observedMagnitude != null) {
			propertiesBuilder = propertiesBuilder.addString(OBSERVED_MAGNITUDE, observedMagnitude);
		}
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);
	}

	public String getForecastStatus() {
		return getForecastProperty(FORECAST_CHECKED);
	}

	/**
	 * Only the exact text "Checked" counts; a missing property means unchecked.
	 */
	public boolean isForecastChecked() {
		return FORECAST_CHECKED_VALUE.equals(getForecastStatus());
	}

	public String getComment() {
		return externalForecastTimeSeriesArray.getComment(forecastIndex);
	}

	/**
	 * A null value only removes the key. After the write the algorithm is recreated so the pairing
	 * reflects the new settings, which drops any values set through the setObserved methods.
	 */
	private void setForecastProperty(final String key, final String value) {
		if (externalForecastTimeSeriesArray == null || externalForecastTimeSeriesArray.isEmpty()) {
			return;
		}

		// get current properties
		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);

		// write properties
		final Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(key);
		if (value != null) {
			propertiesBuilder.addString(key, value).build();
		}
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);

		forecastParingAlgorithm = ForecastPairingAlgorithmFactory.createForecastPairingAlgorithm(observedTimeSeriesArray, externalForecastTimeSeriesArray, forecastIndex, thresholdMap, floodPeriod);
	}

	/**
	 * Returns null for an empty series, for an event with no properties, or for an absent key.
	 */
	private String getForecastProperty(final String key) {
		if (externalForecastTimeSeriesArray == null || externalForecastTimeSeriesArray.isEmpty()) {
			return null;
		}

		// get current properties
		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);
		if (currentProperties == Properties.NONE) {
			return null;
		}

		final int index = currentProperties.indexOf(key);
		if (index == -1) {
			return null;
		}
		return currentProperties.getString(index);
	}

	/**
	 * Long.MIN_VALUE serves as the parse-failure sentinel, so unparseable text yields null.
	 */
	public Long getWarningNumber() {
		if (getForecastProperty("Warning_Sequence") == null) {
			return null;
		}
		final Long longvalue = TextUtils.tryParseLong(getForecastProperty("Warning_Sequence"), Long.MIN_VALUE);
		return (longvalue == Long.MIN_VALUE ? null : longvalue);
	}

	public String getWarningNextIssueText() {
		return getForecastProperty("Warning_Next_Issue");
	}

	/**
	 * Parses the Warning_Next_Issue text against the fixed sentence pattern given here; the raw
	 * text is available from getWarningNextIssueText.
	 */
	public Date getWarningNextIssue() {
		if (getForecastProperty("Warning_Next_Issue") == null) {
			return null;
		}
		return AifsMLFormatUtils.getWarningNextIssueFromText(getForecastProperty("Warning_Next_Issue"), "'The next warning will be issued by 'h:mm a 'on' EEEEE dd MMMMM yyyy'.'");
	}

	public String getFloodPredictionType() {
		return getForecastProperty("Hydrograph_Type");
	}

	public String getForecastLevel() {
		return getForecastProperty("Prediction_Level_Type");
	}

	public String getForecastSeverity() {
		return getForecastProperty("Prediction_Level");
	}

	public String getForecastTimeType() {
		return getForecastProperty("Target_Time_Type");
	}

	public String getForecastPartDay() {
		return getForecastProperty("Part_Day_Value");
	}

	/**
	 * Reads the same Target_Time_Type key as getForecastTimeType.
	 */
	public String getForecastPartDayType() {
		return getForecastProperty("Target_Time_Type");
	}

	/**
	 * Hours from the header's forecast time to the event time; for example, an event 6 hours after
	 * issue gives 21600000 / 3600000.0 = 6.0.
	 */
	public Double getForecastLeadTime() {
		final long forecastTime = externalForecastTimeSeriesArray.getHeader().getForecastTime();
		return (externalForecastTimeSeriesArray.getTime(forecastIndex) - forecastTime) / 3600000.0;
	}

	public String getObservedCharacteristics() {
		if (!isForecastChecked()) {
			return forecastParingAlgorithm.getObservedCharacteristics();
		} else {
			return externalForecastTimeSeriesArray.getProperties(forecastIndex).getString(OBSERVED_CHARACTERISTICS, null);
		}
	}

	/**
	 * The algorithm measures this from its own reference time, using whichever observed time
	 * getObservedTime picks, stored or live.
	 */
	public Double getObservedLeadTime() {
		return forecastParingAlgorithm.getObservedLeadTime(getObservedTime());
	}

	public TimeSeriesArray getExternalForecastTimeSeriesArray() {
		return this.externalForecastTimeSeriesArray;
	}

	public int getForecastIndex() {
		return this.forecastIndex;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(final String locationId) {
		this.locationId = locationId;
	}

	/**
	 * A stored Forecast_Duplicate property wins over the field: "Yes" gives true and any other
	 * stored text gives false.
	 */
	public boolean isDuplicate() {
		final String duplicateString = externalForecastTimeSeriesArray.getProperties(forecastIndex).getString(FORECAST_DUPLICATE, null);
		if (duplicateString == null) {
			return duplicate;
		} else {
			return "Yes".equals(duplicateString);
		}
	}

	/**
	 * Unlike setForecastStatus, this neither stamps the user nor clears the Observed_* properties.
	 */
	public void markUnchecked() {
		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);

		// write properties
		final Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(FORECAST_CHECKED);
		propertiesBuilder.addString(FORECAST_CHECKED, FORECAST_UNCHECKED_VALUE);
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());
	}

	/**
	 * Always updates the field, but writes the property only when none is stored yet, so an
	 * earlier stored decision, which isDuplicate prefers, is kept; setDuplicate overwrites it.
	 */
	public void markDuplicate(final boolean duplicate) {
		this.duplicate = duplicate;

		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);
		final String duplicateString = currentProperties.getString(FORECAST_DUPLICATE, null);
		if (duplicateString != null) {
			return;
		}

		// write properties
		final Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(FORECAST_DUPLICATE);
		propertiesBuilder.addString(FORECAST_DUPLICATE, duplicate ? "Yes" : "No");
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());
	}

	public void setDuplicate(boolean duplicate) {

		final Properties currentProperties = externalForecastTimeSeriesArray.getProperties(forecastIndex);

		// write properties
		final Properties.Builder propertiesBuilder = currentProperties.toBuilder();
		propertiesBuilder.removeIfExists(FORECAST_DUPLICATE);
		propertiesBuilder.addString(FORECAST_DUPLICATE, duplicate ? "Yes" : "No");
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());

		this.duplicate = duplicate;

	}

	/**
	 * A range needs both bounds present and at least one of them different from the central value;
	 * for example, 2.0/3.0/4.0 is a range and 3.0/3.0/3.0 is not.
	 */
	public boolean isRangeValue() {
		if (Float.isNaN(getForecastLowerValue())) {
			return false;
		}
		if (Float.isNaN(getForecastUpperValue())) {
			return false;
		}
		if (getForecastLowerValue() == getForecastValue() && getForecastUpperValue() == getForecastValue()) {
			return false;
		}
		return true;
	}

	/**
	 * For a range event the bounds are re-read after the value change and written back with the
	 * unchanged start and end times.
	 */
	public void setForecastCentralValue(final Double value) {
		final float newValue = value.floatValue();
		externalForecastTimeSeriesArray.setValue(forecastIndex, newValue);
		if (isRangeValue()) {
			externalForecastTimeSeriesArray.setRange(forecastIndex, externalForecastTimeSeriesArray.getStartTime(forecastIndex), externalForecastTimeSeriesArray.getEndTime(forecastIndex), getForecastLowerValue(), getForecastUpperValue());
		} else {
			externalForecastTimeSeriesArray.setValue(forecastIndex, newValue);
		}
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);
	}

	/**
	 * Keeps the current lower bound and the event's start and end; the lower-bound setter below
	 * mirrors this.
	 */
	public void setForecastUpperValue(final Double value) {
		externalForecastTimeSeriesArray.setRange(forecastIndex, externalForecastTimeSeriesArray.getStartTime(forecastIndex), externalForecastTimeSeriesArray.getEndTime(forecastIndex), getForecastLowerValue(), value.floatValue());
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);
	}

	public void setForecastLowerValue(final Double value) {
		externalForecastTimeSeriesArray.setRange(forecastIndex, externalForecastTimeSeriesArray.getStartTime(forecastIndex), externalForecastTimeSeriesArray.getEndTime(forecastIndex), value.floatValue(), getForecastUpperValue());
		externalForecastTimeSeriesArray.setUser(forecastIndex, userName);
	}

	public void setFloodPredictionType(final String newFloodPridectionType) {
		setForecastProperty("Hydrograph_Type", newFloodPridectionType);
	}

	public void setFloodLevel(final String newFloodLevel) {
		setForecastProperty("Prediction_Level_Type", newFloodLevel);
	}

	/**
	 * An empty string becomes null so the key is removed rather than stored empty;
	 * setForecastPartDay does the same.
	 */
	public void setFloodSeverity(final String newFloodSeverity) {
		String value = newFloodSeverity;
		if (value != null && value.isEmpty()) {
			value = null;
		}
		setForecastProperty("Prediction_Level", value);
	}

	/**
	 * These three setters change only the algorithm's in-memory match, which reaches the
	 * properties when setForecastStatus marks the event checked.
	 */
	public void setObservedCharacteristics(final String newObservedCharacteristics) {
		forecastParingAlgorithm.setObservedCharacteristics(newObservedCharacteristics);
	}

	public void setObservedMagnitude(final Double newObservedMagnitude) {
		forecastParingAlgorithm.setMatchingObservedValue(newObservedMagnitude == null ? Float.NaN : newObservedMagnitude.floatValue());
	}

	public void setObservedDate(final Date newObservedDate) {
		forecastParingAlgorithm.setMatchingObservedTime(newObservedDate);
	}

	/**
	 * Clears the part-day value first, then sets the range for a "Day" target or collapses it to
	 * the event time, and writes Target_Time_Type last so the recreated algorithm sees the new
	 * range. A null type throws on equals.
	 */
	public void setForecastPartDayType(final String newTimeType) {
		final Properties currentPartDayProperty = externalForecastTimeSeriesArray.getProperties(forecastIndex);
		final Properties.Builder propertiesBuilder = currentPartDayProperty.toBuilder();
		propertiesBuilder.removeIfExists("Part_Day_Value");
		externalForecastTimeSeriesArray.setProperties(forecastIndex, propertiesBuilder.build());

		updateForecastTimeRange(newTimeType.equals("Day") ? newTimeType : null);

		setForecastProperty("Target_Time_Type", newTimeType);
	}

	public void setForecastPartDay(final String newPartDay) {
		String value = newPartDay;
		if (value != null && value.isEmpty()) {
			value = null;
		}
		setForecastProperty("Part_Day_Value", value);
		updateForecastTimeRange(value);
	}

	/**
	 * With null, start and end both become the event time. Otherwise the warning time is formatted
	 * in the warning time zone, with its offset text appended (for example a local text ending
	 * "T06:00:00" followed by "+10:00"), and parsed into a range whose elements 1 and 2 become
	 * start and end; a null result leaves the range unchanged.
	 */
	private void updateForecastTimeRange(final String newPartDay) {
		final Date forecastWarningTime = getForecastWarningTime();
		if (newPartDay == null) {
			externalForecastTimeSeriesArray.setRange(forecastIndex, externalForecastTimeSeriesArray.getTime(forecastIndex), externalForecastTimeSeriesArray.getTime(forecastIndex), getForecastLowerValue(), getForecastUpperValue());
			return;
		}
		final DateFormat sqlDateFormat = (DateFormat) FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", getForecastWarningTimeZone(), Locale.getDefault(), null);
		final String warningTimeString = sqlDateFormat.format(forecastWarningTime) + getForecastWarningTimeZoneString();
		final List<Long> timeRange = AifsMLTimeSeriesParser.getTimeRange(warningTimeString, ForecastFloodPartDayType.PART_DAY.getName(), newPartDay);
		if (timeRange != null) {
			externalForecastTimeSeriesArray.setRange(forecastIndex, timeRange.get(1), timeRange.get(2), getForecastLowerValue(), getForecastUpperValue());
		}
	}

	public TimeSeriesArray getObservedTimeSeriesArray() {
		return this.observedTimeSeriesArray;
	}

}
