/*
 * Holds the limits of an oscillation validation rule: minimum difference, maximum period and
 * minimum number of oscillations. Each limit is an array of number functions. A single function
 * applies to every month, while a longer array is indexed by month. Instances are built only
 * through the public createFromCastor, which turns each configured oscillation or
 * oscillationFunctions element into one object. The getters pick a function by month, evaluate it
 * for a parameter, location and transformation offset, and convert only the minimum difference
 * with the configured unit conversion. The configured validation flag becomes an int that
 * setUnreliableFlag and setDoubtfulFlag test.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.OscillationComplexType;
import nl.ixvodex.fews.castor.OscillationFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public final class OscillationValidationLimits implements MemorySizeProvider {
    /**
     * Shared helper used to build result arrays and to report the shallow object size in
     * getMemorySize.
     */
    public static final Clasz<OscillationValidationLimits> clasz = Clasz.get(OscillationValidationLimits.class);

    /**
     * Applied only to the minimum difference; null means values are returned as configured.
     */
    private final UnitConversion configUnitConversion;

    /**
     * Length one means the same function for every month; a longer array is indexed directly by
     * monthIndex.
     */
    private final NumberAttributeFunction[] minDifferenceFunctions;
    private final NumberAttributeFunction[] maxPeriodFunctions;
    private final NumberAttributeFunction[] minOscillationsFunctions;
    /**
     * Type of the configured validation flag, or -1 when none was configured.
     */
    private final int flag;

    private OscillationValidationLimits(
            NumberAttributeFunction[] minDifferenceFunctions,
            NumberAttributeFunction[] maxPeriodFunctions,
            NumberAttributeFunction[] minOscillationsFunctions,
            final UnitConversion configUnitConversion,
            final int flag) {
        this.minDifferenceFunctions = minDifferenceFunctions;
        this.maxPeriodFunctions = maxPeriodFunctions;
        this.minOscillationsFunctions = minOscillationsFunctions;
        this.configUnitConversion = configUnitConversion;
        this.flag = flag;
    }

    public float getMinDifference(final int monthIndex, final Parameter parameter, final Location location, final long transformationOffset) {
        // With a single function monthIndex is ignored and element 0 is used; otherwise monthIndex
        // must be a valid index, e.g. an array of 12 with monthIndex 3 uses element 3.
        final float number = (float) minDifferenceFunctions[isMinDifferenceMonthDependent() ? monthIndex : 0].getNumber(parameter, location, transformationOffset);
        // Conversion happens after evaluating the function, on the float result.
        return configUnitConversion != null ? configUnitConversion.convert(number) : number;
    }

    private boolean isMinDifferenceMonthDependent() {
        return minDifferenceFunctions.length > 1;
    }

    public float getMaxPeriod(final int monthIndex, final Parameter parameter, final Location location, final long transformationOffset) {
        // Same month selection as the minimum difference, but no unit conversion is applied.
        return (float) maxPeriodFunctions[isMaxPeriodMonthDependent() ? monthIndex : 0]
                .getNumber(parameter, location, transformationOffset);
    }

    private boolean isMaxPeriodMonthDependent() {
        return maxPeriodFunctions.length > 1;
    }

    public float getMinOscillations(final int monthIndex, final Parameter parameter, final Location location, final long transformationOffset) {
        // Same month selection as above, also without unit conversion.
        return (float) minOscillationsFunctions[isMinOscillationsMonthDependent() ? monthIndex : 0]
                .getNumber(parameter, location, transformationOffset);
    }

    private boolean isMinOscillationsMonthDependent() {
        return minOscillationsFunctions.length > 1;
    }

    public boolean isMonthDependent() {
        // True as soon as any of the three limits has more than one function.
        return isMinDifferenceMonthDependent() || isMaxPeriodMonthDependent() || isMinOscillationsMonthDependent();
    }

    public boolean isTimeDependent(final Location location) {
        // Month-dependent limits are time dependent by definition; otherwise each function array
        // is asked in turn for this location and the first true answer ends the check.
        if (isMonthDependent()) return true;
        if (NumberAttributeFunction.isTimeDependent(maxPeriodFunctions, location)) return true;
        if (NumberAttributeFunction.isTimeDependent(minDifferenceFunctions, location)) return true;
        return NumberAttributeFunction.isTimeDependent(minOscillationsFunctions, location);
    }

    public boolean setUnreliableFlag() {
        // 0 selects unreliable and 1 doubtful; the -1 used when no flag is configured makes both
        // methods return false.
        return flag == 0;
    }

    public boolean setDoubtfulFlag() {
        return flag == 1;
    }

    /**
     * Returns null when castor is null; otherwise one instance per oscillationFunctions element
     * when there is at least one, else one per oscillation element.
     */
    @Nullable
    public static OscillationValidationLimits[] createFromCastor(
            final ValidationRuleSetComplexTypeChoice5 castor,
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String context,
            final ConfigFile configFile,
            final UnitConversion configUnitConversion) {

        // Runs before the null check on castor, so a null context fails even when there is no
        // configuration to read.
        Arguments.require.notNull(context);
        if (castor == null) return null;

        // oscillationFunctions elements take precedence; oscillation elements are read only when
        // none exist.
        if (castor.getOscillationFunctionsCount() > 0)
            return clasz.newArrayFromMapped(castor.getOscillationFunctions(), castor1 -> createFromCastor(castor1,
                    attributeDefs,
                    locationRelations,
                    context,
                    configFile,
                    configUnitConversion));
        else
            return clasz.newArrayFromMapped(castor.getOscillation(), castor1 -> createFromCastor(castor1,
                    attributeDefs,
                    locationRelations,
                    context,
                    configFile,
                    configUnitConversion));
    }

    /**
     * Reads each of the three limits from an oscillationFunctions element into a month function
     * array and stores the unit conversion and flag alongside them.
     */
    private static OscillationValidationLimits createFromCastor(
            final OscillationFunctionsComplexType castor,
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String context,
            final ConfigFile configFile,
            final UnitConversion configUnitConversion) {

        final NumberAttributeFunction[] minDifferenceFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMinDifference(), context, "minDifference", configFile);

        final NumberAttributeFunction[] maxPeriodFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMaxPeriod(), context, "maxPeriod", configFile);

        final NumberAttributeFunction[] minOscillationsFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMinOscillations(), context, "minOscillations", configFile);

        final FlagEnumStringType validationFlag = castor.getValidationFlag();
        // -1 marks a missing flag so that neither flag method returns true.
        final int flag = validationFlag != null ? validationFlag.getType() : -1;

        return new OscillationValidationLimits(minDifferenceFunctions,
                maxPeriodFunctions,
                minOscillationsFunctions,
                configUnitConversion, flag);
    }

    /**
     * Same construction as the oscillationFunctions variant, reading the same three limits and the
     * flag from an oscillation element.
     */
    private static OscillationValidationLimits createFromCastor(
            final OscillationComplexType castor,
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String context,
            final ConfigFile configFile,
            final UnitConversion configUnitConversion) {

        final NumberAttributeFunction[] minDifferenceFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMinDifference(), context, "minDifference", configFile);

        final NumberAttributeFunction[] maxPeriodFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMaxPeriod(), context, "maxPeriod", configFile);

        final NumberAttributeFunction[] minOscillationsFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs,
                locationRelations, castor.getMinOscillations(), context, "minOscillations", configFile);

        final FlagEnumStringType validationFlag = castor.getValidationFlag();
        final int flag = validationFlag != null ? validationFlag.getType() : -1;

        return new OscillationValidationLimits(minDifferenceFunctions,
                maxPeriodFunctions,
                minOscillationsFunctions,
                configUnitConversion, flag);
    }

    @Override
    public long getMemorySize() {
        // An instance already counted contributes 0 so shared objects are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        // The shallow size plus the three function arrays; the unit conversion is not included.
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(minDifferenceFunctions)
                + MemorySizeUtils.sizeOf(minOscillationsFunctions)
                + MemorySizeUtils.sizeOf(maxPeriodFunctions);
    }
}
