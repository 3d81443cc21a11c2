package nl.ixvodex.fews.castor.archive;

/**
 * A time span: the required unit and the optional multiplier and divider attributes.
 */
public class TimeSpanComplexType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType _unit;

    private int _divider;

    /**
     * Keeps track of whether primitive field _divider has been set already.
     */
    private boolean _has_divider;

    private int _multiplier;

    /**
     * Keeps track of whether primitive field _multiplier has been set already.
     */
    private boolean _has_multiplier;

    public void deleteDivider() {
        this._has_divider = false;
    }

    public void deleteMultiplier() {
        this._has_multiplier = false;
    }

    public int getDivider() {
        return this._divider;
    }

    public int getMultiplier() {
        return this._multiplier;
    }

    public nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType getUnit() {
        return this._unit;
    }

    public boolean hasDivider() {
        return this._has_divider;
    }

    public boolean hasMultiplier() {
        return this._has_multiplier;
    }

    public void setDivider(final int divider) {
        this._divider = divider;
        this._has_divider = true;
    }

    public void setMultiplier(final int multiplier) {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    }

    public void setUnit(final nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType unit) {
        this._unit = unit;
    }

}
