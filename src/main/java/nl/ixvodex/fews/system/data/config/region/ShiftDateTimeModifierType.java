/*
 * Holds the fixed settings of one date-time shift modifier type: its identity, the locations and
 * time series set it applies to, a custom label, a time step and two offsets. All fields are set
 * once by the package-private constructor and are only read back. Several capability flags are
 * fixed to false, and the default modifier is null. Equality and hashing depend on the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public final class ShiftDateTimeModifierType implements ModifierType {
    private final String id;
    private final String name;
    private final String className;
    private final String attributeId;
    private final Locations locations;
    private final TimeSeriesSet timeSeriesSet;
    private final String customLabel;
    private final TimeStep timeStep;
    private final long offSetValidTime;
    private final long offSetEndTime;

    ShiftDateTimeModifierType(final String id, final String name, final String className, final String attributeId, final Locations locations, final TimeSeriesSet timeSeriesSet, String customLabel, TimeStep timeStep, long offSetValidTime, long offSetEndTime) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.attributeId = attributeId;
        this.locations = locations;
        this.timeSeriesSet = timeSeriesSet;
        this.customLabel = customLabel;
        this.timeStep = timeStep;
        this.offSetValidTime = offSetValidTime;
        this.offSetEndTime = offSetEndTime;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public long getOffSetValidTime() {
        return offSetValidTime;
    }

    public long getOffSetEndTime() {
        return offSetEndTime;
    }

    /**
     * Returns the same single set as getTimeSeriesSet.
     */
    public TimeSeriesSet getTimeSeriesSets() {
        return timeSeriesSet;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    /**
     * Each of these capability flags is fixed to false for this type, whatever the constructor
     * received.
     */
    public boolean isInjectDataForEntireForecastPeriod() {
        return false;
    }

    public boolean isEnableApplyToButton() {
        return false;
    }

    public boolean hasMultipleParameters() {
        return false;
    }

    public boolean hasMultipleModuleInstances() {
        return false;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This type never supplies a default modifier.
     */
    public @Nullable Object getDefaultModifier() {
        return null;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public Locations getLocations() {
        return locations;
    }

    /**
     * Hashes the id alone, matching equals, so that two instances with the same id share a hash
     * code.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Two instances with the same id are equal even when their locations, offsets or other fields
     * differ.
     */
    public boolean equals(final Object o) {
        if (o instanceof ShiftDateTimeModifierType) {
            final ShiftDateTimeModifierType modifierType = (ShiftDateTimeModifierType) o;
            return TextUtils.equals(modifierType.id, id);
        }
        return false;
    }
}
