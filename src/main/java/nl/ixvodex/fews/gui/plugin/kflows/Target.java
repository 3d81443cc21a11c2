/*
 * Holds one editable target value (the target or one of its limits), tied to a time series set
 * that must be external historical, add-originals and non-equidistant. The value is kept in
 * storage units, and getValue and setValue convert to and from display units when display units
 * are switched on. setWaterDayTarget loads the value for a day from the attached series, falling
 * back to the default. saveWaterDayTarget writes the value back and marks the target as changed,
 * and clear detaches the series and resets that flag.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import nl.ixvodex.fews.castor.TargetVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public final class Target extends Entry<Target> implements Identifiable, None {

	public static final Clasz<Target> clasz = Clasz.get(Target.class);
	/**
	 * Sentinel with a null id, a NaN default and an empty set; isNone and toString recognise it by
	 * identity.
	 */
	public static final Target NONE = new Target();

	private final String id;
	private final float defaultValue;
	private final TimeSeriesSet timeSeriesSet;

	/**
	 * Current value in storage units; NaN means no value is set, which setWaterDayTarget replaces
	 * with the default.
	 */
	private float value = Float.NaN;
	private TimeSeriesArray timeSeries = null;

	/**
	 * When true, getValue and setValue convert through the parameter group's display unit
	 * conversion.
	 */
	private boolean displayUnitsUsed = false;
	private boolean changed = false;

	/**
	 * Lazily cached result of toString.
	 */
	private String toString = null;

	private Target() {
		super(0);
		this.id = null;
		this.defaultValue = Float.NaN;
		this.timeSeriesSet = TimeSeriesSet.NONE;
	}

	/**
	 * The hash of the id is passed to the Entry base, matching lookups by id in Targets. The id
	 * and set must not be null, and the value starts at the default.
	 */
	private Target(String id, float defaultValue, TimeSeriesSet timeSeriesSet) {
		super(hash(id));
		Arguments.require.notNull(id).notNull(timeSeriesSet);
		this.id = id;
		this.defaultValue = defaultValue;
		this.timeSeriesSet = timeSeriesSet;
		this.value = defaultValue;
	}

	/**
	 * Builds the set in GMT from the variable's configuration and validates it before creating the
	 * target; targetName appears only in error messages.
	 */
	static Target createFromCastor(String id, TargetVariableComplexType targetVariableComplexType, VariableComplexType variableComplexType,
			RegionConfig regionConfig, String targetName) throws Exception {
		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
				variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
		checkTimeSeriesSet(timeSeriesSet, targetName);
		return new Target(id, targetVariableComplexType.getDefaultValue(), timeSeriesSet);
	}

	void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		this.displayUnitsUsed = displayUnitsUsed;
	}

	TimeSeriesSet getTimeSeriesSet() {
		return timeSeriesSet;
	}

	/**
	 * Converts the stored value into display units on the way out.
	 */
	float getValue() {
		return applyDisplayUnit(value);
	}

	/**
	 * The given value is taken to be in display units and is stored after the inverse conversion.
	 */
	void setValue(float value) {
		this.value = invertDisplayUnit(value);
	}

	TimeSeriesArray getTimeSeries() {
		return timeSeries;
	}

	void setTimeSeries(final TimeSeriesArray timeSeries) {
		this.timeSeries = timeSeries;
	}

	boolean isChanged() {
		return changed;
	}

	void setChanged(final boolean changed) {
		this.changed = changed;
	}

	/**
	 * Drops the series reference and the changed flag; the current value is kept.
	 */
	void clear() {
		changed = false;
		timeSeries = null;
	}

	/**
	 * When the series has a sample exactly at selectedTime that is not NaN, that sample becomes
	 * the value. Otherwise the value from before stays, or the default if it was NaN. No series,
	 * no sample at that time, or a NaN sample all leave it unchanged after that reset.
	 */
	void setWaterDayTarget(final long selectedTime) {
		if(Float.isNaN(value)) {
			value = defaultValue;
		}
		if (timeSeries == null) {
			return;
		}
		final int index = timeSeries.indexOfTime(selectedTime);
		if (index == -1) {
			return;
		}
		final float value = timeSeries.getValue(index);
		if (!Float.isNaN(value)) {
			this.value = value;
		}
	}

	/**
	 * Writes the stored value, in storage units, into the series at selectedTime and flags the
	 * target as changed. Without a series nothing is written and the flag stays as it is.
	 */
	void saveWaterDayTarget(final long selectedTime) {
		if (timeSeries == null) {
			return;
		}
		timeSeries.putValue(selectedTime, value);
		changed = true;
	}

	/**
	 * With display units off, or with no conversion on the parameter group, the value passes
	 * through unchanged.
	 */
	private float applyDisplayUnit(final float value) {
		if (!displayUnitsUsed) {
			return value;
		}
		UnitConversion unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
		if (unitConversion == null) {
			return value;
		}
		return unitConversion.convert(value);
	}

	private float invertDisplayUnit(final float value) {
		if (!displayUnitsUsed) {
			return value;
		}
		UnitConversion unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
		if (unitConversion == null) {
			return value;
		}
		return unitConversion.invertConvert(value);
	}

	/**
	 * Rejects a set unless its series type is external historical and its read/write mode is
	 * add-originals. It also rejects any equidistant or regular time step.
	 */
	private static void checkTimeSeriesSet(final TimeSeriesSet ts, final String targetName) throws Exception {
		if (ts.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
			throw new ValidationException("timeSeriesType of target TimeSeriesSet must be " +
					TimeSeriesType.EXTERNAL_HISTORICAL.getName() + ". Set: " + targetName);
		}
		if (ts.getReadWriteMode() != TimeSeriesReadWriteMode.ADD_ORIGINALS) {
			throw new ValidationException("readWriteMode of target TimeSeriesSet must be " +
					TimeSeriesReadWriteMode.ADD_ORIGINALS.getName() + ". Set: " + targetName);
		}
		final TimeStep timeStep = ts.getTimeStep();
		if (timeStep.isEquidistantMillis()
				|| timeStep.isRegular()) {
			throw new ValidationException("timeStep of target and upper/lower limit time series  must be nonequidistant, and not "
					+ timeStep + ". Set: " + targetName);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		if (this == NONE) {
			return "NONE";
		}
		if (toString == null) {
			toString = id;
		}
		return toString;
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
