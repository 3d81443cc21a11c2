/*
 * Holds minimum and maximum hard limits from configuration as NumberAttributeFunction values, and
 * evaluates them per location and time. The NONE instance stands for no limits and returns the
 * widest finite doubles. Memory size reporting counts both functions and skips an object that has
 * already been counted.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.HardLimitsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class HardLimits implements MemorySizeProvider, None {
    public final static Clasz<HardLimits> clasz = Clasz.get(HardLimits.class);

    /**
     * The only instance for which isNone is true, because isNone compares by identity.
     */
    public final static HardLimits NONE = new HardLimits();

    private final NumberAttributeFunction minValueAttributeFunction;
    private final NumberAttributeFunction maxValueAttributeFunction;

    @NoneConstructor(ReferencesOtherNones.YES)
    private HardLimits() {
        this.minValueAttributeFunction = NumberAttributeFunction.NONE;
        this.maxValueAttributeFunction = NumberAttributeFunction.NONE;
    }

    /**
     * Both functions are built without a task run, with ConfigFile.NONE and an empty description.
     */
    public HardLimits(AttributeDefs attributeDefs, LocationRelations locationRelations, HardLimitsComplexType hardLimitsConfig) {
        Arguments.require.notNull(hardLimitsConfig);

        minValueAttributeFunction = new NumberAttributeFunction(
                attributeDefs,
                locationRelations,
                TaskRunDescriptor.NONE,
                hardLimitsConfig.getMinimumValue(),
                ConfigFile.NONE,
                "");

        maxValueAttributeFunction = new NumberAttributeFunction(
                attributeDefs,
                locationRelations,
                TaskRunDescriptor.NONE,
                hardLimitsConfig.getMaximumValue(),
                ConfigFile.NONE,
                "");

    }

    public double getMinValue(Location location, long time) {
        if (isNone()) {
            // -Double.MAX_VALUE is the most negative finite double, unlike Double.MIN_VALUE, which
            // is the smallest positive one.
            return -Double.MAX_VALUE;
        }

        return minValueAttributeFunction.getNumber(location, time);
    }

    public double getMaxValue(Location location, long time) {
        if (isNone()) {
            return Double.MAX_VALUE;
        }

        return maxValueAttributeFunction.getNumber(location, time);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public long getMemorySize() {
        // Shared objects are counted once; a repeat visit adds 0.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(minValueAttributeFunction) +
                MemorySizeUtils.sizeOf(maxValueAttributeFunction);
    }
}
