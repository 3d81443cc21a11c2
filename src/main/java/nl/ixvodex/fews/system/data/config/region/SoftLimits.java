/*
 * Holds a lower and an upper soft limit, each computed per location and time by a
 * NumberAttributeFunction. Both functions are built from the minimum and maximum values of the
 * parsed configuration element. The NONE instance skips the functions entirely and reports the
 * widest finite range, so callers can always ask for limits without checking for absence first.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.SoftLimitsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class SoftLimits implements None {
    public static final SoftLimits NONE = new SoftLimits();

    private final NumberAttributeFunction minValueAttributeFunction;
    private final NumberAttributeFunction maxValueAttributeFunction;

    @NoneConstructor(ReferencesOtherNones.NO)
    private SoftLimits() {
        // The sentinel never reads these, because both getters check isNone first.
        this.minValueAttributeFunction = NumberAttributeFunction.NONE;
        this.maxValueAttributeFunction = NumberAttributeFunction.NONE;
    }
    
    public SoftLimits(SoftLimitsComplexType softLimitsType, AttributeDefs attributeDefs, LocationRelations locationRelations) {
        Arguments.require.notNull(softLimitsType);
        // Both functions are built with no task run, no config file and an empty string, so their
        // values depend only on the configured expression, the attribute definitions and the
        // location relations.
        minValueAttributeFunction = new NumberAttributeFunction(attributeDefs,
                                                                locationRelations,
                                                                TaskRunDescriptor.NONE,
                                                                softLimitsType.getMinimumValue(),
                                                                ConfigFile.NONE,
                                                                "");
        maxValueAttributeFunction = new NumberAttributeFunction(attributeDefs,
                                                                locationRelations,
                                                                TaskRunDescriptor.NONE,
                                                                softLimitsType.getMaximumValue(),
                                                                ConfigFile.NONE,
                                                                "");
    }

    public double getMinValue(Location location, long runPeriodStartTime) {
        // The most negative finite double, so no real value falls below it; Double.MIN_VALUE would
        // be wrong here, since that is the smallest positive double.
        if(isNone())
            return -Double.MAX_VALUE;
        
        // The limit is evaluated for the given location at the given run-period start time, so it
        // can differ between locations and runs.
        return minValueAttributeFunction.getNumber(location, runPeriodStartTime);
    }

    public double getMaxValue(Location location, long runPeriodStartTime) {
        // The largest finite double, so no real value exceeds it when no soft limits are
        // configured.
        if(isNone())
            return Double.MAX_VALUE;
        
        return maxValueAttributeFunction.getNumber(location, runPeriodStartTime);
    }

    public boolean isNone() {
        return this == NONE;
    }
}
