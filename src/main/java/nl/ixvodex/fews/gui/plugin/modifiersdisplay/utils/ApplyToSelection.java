/*
 * Describes what a modifier should be applied to: a set of time series, a set of locations, and
 * whether a separate modifier should be created for each. Instances come from the Builder, whose
 * setters swap null for the matching NONE value, so the getters never return null. The shared NONE
 * instance stands for "no selection".
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.None;

public final class ApplyToSelection implements None {
    /**
     * isNone() checks identity with this instance, so a Builder-made object with the same default
     * values still reports isNone() as false.
     */
    public static final ApplyToSelection NONE = new ApplyToSelection();

    private final boolean createUniqueModifiers;
    private final TimeSeriesSets timeSeriesSets;
    private final Locations locations;

    private ApplyToSelection() {
        this.createUniqueModifiers = false;
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.locations = Location.NONE;
    }

    private ApplyToSelection(Builder builder) {
        this.createUniqueModifiers = builder.createUniqueModifiers;
        this.timeSeriesSets = builder.timeSeriesSets;
        this.locations = builder.locations;
    }

    public static class Builder {

        private boolean createUniqueModifiers = false;
        private TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
        private Locations locations = Location.NONE;

        public Builder setCreateUniqueModifier(boolean createUniqueModifier) {
            this.createUniqueModifiers = createUniqueModifier;
            return this;
        }

        /**
         * A null argument becomes TimeSeriesSets.NONE, so hasTimeSeriesSets() can call isNone()
         * without a null check. setLocations treats null the same way.
         */
        public Builder setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
            this.timeSeriesSets = timeSeriesSets == null ? TimeSeriesSets.NONE : timeSeriesSets;
            return this;
        }

        public Builder setLocations(Locations locations) {
            this.locations = locations == null ? Location.NONE : locations;
            return this;
        }

        public ApplyToSelection build() {
            return new ApplyToSelection(this);
        }

    }

    public boolean isCreateUniqueModifiers() {
        return createUniqueModifiers;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public Locations getLocations() {
        return locations;
    }

    public boolean hasTimeSeriesSets() {
        return !timeSeriesSets.isNone();
    }

    public boolean hasLocations() {
        return !locations.isNone();
    }

    /**
     * Compares by identity rather than by field values, so only the shared NONE constant returns
     * true.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
