/*
 * Defines the abstract value type for modifier descriptor settings, together with its builder
 * contract. Callers get a builder from getBuilder(), or from one of the two copy helpers that
 * start from it, call the setters and then build(). The builder comes from the static clasz
 * helper, and all seven accessors are package-private, so only code in this package can read the
 * values back.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import com.google.auto.value.AutoValue;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;

@AutoValue
public abstract class ModifierDescriptorValues {

    private static final Clasz.AutoValue<ModifierDescriptorValues, Builder> clasz = Clasz.get(ModifierDescriptorValues.class, Builder.class);

    abstract long startTime();

    abstract long endTime();

    abstract long validTime();

    abstract String name();

    abstract int userDefinedPriority();

    abstract Properties userDefinedProperties();

    abstract boolean activateModifier();

    /**
     * Presets four of the seven values: not activated, priority 1, Properties.NONE and validTime
     * Long.MIN_VALUE. A caller then only has to set startTime, endTime and name before build()
     * succeeds.
     */
    public static Builder getBuilder() {
        return clasz.newBuilder().setActivateModifier(false).setUserDefinedPriority(1).setUserDefinedProperties(Properties.NONE).setValidTime(Long.MIN_VALUE);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract ModifierDescriptorValues build();

        public abstract Builder setActivateModifier(boolean value);

        public abstract Builder setStartTime(long startTime);

        public abstract Builder setEndTime(long endTime);

        public abstract Builder setValidTime(long validTime);

        public abstract Builder setUserDefinedProperties(Properties properties);

        public abstract Builder setName(String name);

        public abstract Builder setUserDefinedPriority(int priority);
    }

    /**
     * Copies six values from the descriptor's priority, name, enabled period, valid time and
     * user-defined descriptions. activateModifier is not read from the descriptor, so it stays at
     * the false default from getBuilder().
     */
    public static Builder createBuilderFromDescriptor(ModifierDescriptor descriptor) {
        Builder builder = getBuilder();

        builder.setUserDefinedProperties(descriptor.getUserDefinedDescriptions());
        builder.setUserDefinedPriority(descriptor.getPriority());
        builder.setName(descriptor.getName());
        builder.setEndTime(descriptor.getEnabledPeriod().getEndTime());
        builder.setStartTime(descriptor.getEnabledPeriod().getStartTime());
        builder.setValidTime(descriptor.getValidTime());

        return builder;
    }

    /**
     * Sets all seven values from the existing object. Building without further changes therefore
     * yields an object equal to values, and callers can change single fields before calling
     * build().
     */
    public static Builder createBuilderFromExistingValues(ModifierDescriptorValues values) {
        Builder builder = getBuilder();

        builder.setUserDefinedProperties(values.userDefinedProperties());
        builder.setUserDefinedPriority(values.userDefinedPriority());
        builder.setName(values.name());
        builder.setEndTime(values.endTime());
        builder.setStartTime(values.startTime());
        builder.setActivateModifier(values.activateModifier());
        builder.setValidTime(values.validTime());
        return builder;
    }
}
