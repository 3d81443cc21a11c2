package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

import nl.ixvodex.fews.castor.pi.types.TimeStepUnitEnumStringType;

/**
 * Castor binding of the PI schema type TimeStepComplexType: unit, multiplier and divider; the
 * multiplier and divider are 1 until set.
 */
public class TimeStepComplexType implements Serializable {

	private TimeStepUnitEnumStringType _unit;

	private int _multiplier = 1;

	/** keeps track of state for field: _multiplier */
	private boolean _has_multiplier;

	private int _divider = 1;

	/** keeps track of state for field: _divider */
	private boolean _has_divider;

	public TimeStepComplexType() {
		super();
	}

	public TimeStepUnitEnumStringType getUnit() {
		return this._unit;
	}

	public void setUnit(final TimeStepUnitEnumStringType unit) {
		this._unit = unit;
	}

	public int getMultiplier() {
		return this._multiplier;
	}

	public boolean hasMultiplier() {
		return this._has_multiplier;
	}

	public void setMultiplier(final int multiplier) {
		this._multiplier = multiplier;
		this._has_multiplier = true;
	}

	public int getDivider() {
		return this._divider;
	}

	public boolean hasDivider() {
		return this._has_divider;
	}

	public void setDivider(final int divider) {
		this._divider = divider;
		this._has_divider = true;
	}
}
