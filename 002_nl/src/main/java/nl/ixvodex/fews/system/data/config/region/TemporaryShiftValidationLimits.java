/*
 * Holds the temporary shift validation limits of one validation rule set: a rate of temporary
 * shift and a temporary shift period per series, each given as number attribute functions, plus
 * the label type, comment and flag used when storing validation labels. The public factory builds
 * either one instance per functions element or one instance covering all per-location series.
 * Callers look up a series index with getIndex or getIndices and then pass that index to the
 * getters. The getters read the matching month function, or function 0 when those functions are
 * not month dependent.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.TemporaryShiftComplexType;
import nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

/** Stores the temporary shift validation limits for a single validation rule set */
public final class TemporaryShiftValidationLimits implements MemorySizeProvider {

    public static final Clasz<TemporaryShiftValidationLimits> clasz = Clasz.get(n -> new TemporaryShiftValidationLimits[n]);

    /**
     * Parameter.NONE for per-location series; for function-based limits, the given parameters only
     * when a function reads a parameter attribute.
     */
    private final Parameters parameters;
    /**
     * Series are matched to these locations through ValidationConfigUtils.getIndex; Location.NONE
     * when function-based limits use no location attributes.
     */
    private final Locations locations;
    private final byte[] validationLabelTypes; // For each series, the type of the validation label
    private final String[] validationComment; // For each series, the comment used when storing validation labels
    private final int[] validationFlag; // For each series, the flag used when storing validation labels

    /**
     * True if either function array is month dependent, so callers can tell whether the evaluation
     * time matters.
     */
    private final boolean monthDependent;
    /**
     * Indexed by series index when month dependent, otherwise only element 0 is read.
     */
    private final NumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions;
    private final NumberAttributeFunction[] temporaryShiftPeriodMonthFunctions;

    /**
     * May be null, in which case rate values are returned unconverted.
     */
    private final UnitConversion configUnitConversion;

    /**
     * Cached in the constructor so the getters avoid recomputing month dependence on each call.
     */
    private final boolean temporaryShiftPeriodMonthDependent;
    private final boolean rateOfTemporaryShiftMonthDependent;

    /**
     * Returns null when series is null, so callers must handle a null array as well as null
     * elements.
     */
    public static TemporaryShiftValidationLimits[] createFromCastor(ValidationRuleSetComplexTypeChoice4 series,
                                                                    AttributeDefs attributeDefs,
                                                                    LocationRelations locationRelations,
                                                                    Parameters parameters,
                                                                    Locations allLocations, String namePrefix,
                                                                    RegionLocations regionLocations,
                                                                    ConfigFile configFile,
                                                                    UnitConversion configUnitConversion) {
        // Checked before the null series test, so null parameters, locations or prefix fail even
        // when there is nothing to build.
        Arguments.require.notNull(parameters).notNull(allLocations).notNull(namePrefix);
        if (series == null) return null;
        // Function-based configuration takes precedence: each functions element becomes its own
        // instance, and the per-location temporaryShift entries are then not read.
        if (series.getTemporaryShiftFunctionsCount() > 0)
            return clasz.newArrayFromMapped(series.getTemporaryShiftFunctions(),
                    k -> createFromCastor(k,
                            attributeDefs,
                            locationRelations,
                            parameters, allLocations,
                            namePrefix,
                            configFile,
                            configUnitConversion));
        // The single element may be null, because the per-series factory returns null for no
        // entries or missing month functions.
        return new TemporaryShiftValidationLimits[]{
                createFromCastor(attributeDefs,
                        locationRelations,
                        series.getTemporaryShift(),
                        allLocations, namePrefix, regionLocations, configFile,
                        configUnitConversion)};
    }

    /**
     * Builds one instance whose series index i matches complexTypes[i], with one location id per
     * entry.
     */
    private static TemporaryShiftValidationLimits createFromCastor(AttributeDefs attributeDefs,
                                                                   LocationRelations locationRelations,
                                                                   TemporaryShiftComplexType[] complexTypes,
                                                                   Locations allLocations, String namePrefix,
                                                                   RegionLocations regionLocations,
                                                                   ConfigFile configFile,
                                                                   UnitConversion configUnitConversion) {
        // An empty entry list gives no limits rather than an instance with zero series.
        if (complexTypes.length == 0) return null;
        final String[] locationIds = Clasz.strings.newArray(complexTypes.length);
        final byte[] validationLabelTypes = new byte[complexTypes.length];
        final String[] validationComment = Clasz.strings.newArray(complexTypes.length);
        final int[] validationFlag = new int[complexTypes.length];
        final NumberAttributeFunction[][] temporaryShiftMonthLimitFunctions =
                ValidationConfigUtils.createTemporaryShiftMonthLimitFunctions(attributeDefs, locationRelations,
                        complexTypes, regionLocations, namePrefix, configFile);

        // Without month limit functions nothing can be evaluated, so no instance is built.
        if(temporaryShiftMonthLimitFunctions == null) return null;

        for (int i = 0; i < complexTypes.length; i++) {
            TemporaryShiftComplexType complexType = complexTypes[i];
            locationIds[i] = complexType.getLocationId();
            // A missing label is stored as the sentinel -128 and is not passed through
            // createValidationLabelType.
            validationLabelTypes[i] = complexType.getLabel() != null ? ValidationConfigUtils
                    .createValidationLabelType(complexType.getLabel().toString()) :
                    (byte) -128;

            validationComment[i] = complexType.getComment();
            validationFlag[i] = complexType.getValidationFlag().getType();
        }
        // Resolves the collected ids against all locations, so entry order determines the index
        // used by getIndex.
        final Locations locations = ValidationConfigUtils.getLocations(allLocations,
                locationIds,
                "temporary shift validation", namePrefix, regionLocations, configFile);
        // Element 0 of the month limit functions holds the rate functions and element 1 the period
        // functions.
        return new TemporaryShiftValidationLimits(Parameter.NONE, locations, validationLabelTypes, validationComment,
                validationFlag,
                temporaryShiftMonthLimitFunctions[0], temporaryShiftMonthLimitFunctions[1], configUnitConversion);
    }

    /**
     * Builds one instance from a functions element, whose limits may depend on parameter or
     * location attributes rather than on a fixed location list.
     */
    private static TemporaryShiftValidationLimits createFromCastor(TemporaryShiftFunctionsComplexType complexType,
                                                                   AttributeDefs attributeDefs,
                                                                   LocationRelations locationRelations,
                                                                   Parameters parameters,
                                                                   Locations allLocations, String namePrefix,
                                                                   ConfigFile configFile,
                                                                   UnitConversion configUnitConversion) {
        final NumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions = ValidationConfigUtils.
                createMonthLimitFunctions(attributeDefs, locationRelations,
                        complexType.getRateOfTemporaryShift(),
                        namePrefix,
                        "rateOfTemporaryShift", configFile);

        final NumberAttributeFunction[] temporaryShiftPeriodMonthFunctions = ValidationConfigUtils.
                createMonthLimitFunctions(attributeDefs, locationRelations,
                        complexType.getTemporaryShiftPeriod(),
                        namePrefix,
                        "temporaryShiftPeriod", configFile);

        // Check whether any of the functions use parameters or locations, and set the parameter/location combination accordingly
        final int flags = NumberAttributeFunction.getSourceFlags(rateOfTemporaryShiftMonthFunctions) |
                NumberAttributeFunction.getSourceFlags(temporaryShiftPeriodMonthFunctions);

        // Bit 2 of the combined source flags marks use of parameter attributes, bit 1 use of
        // location attributes; for example flags 3 means both.
        final boolean hasParameters = (flags & 2) != 0;
        final boolean hasLocations = (flags & 1) != 0;

        // Only one series exists here, so label, comment and flag arrays all have length one.
        final byte[] validationLabelTypes = new byte[1];
        validationLabelTypes[0] = complexType.getLabel() != null ? ValidationConfigUtils
                .createValidationLabelType(complexType.getLabel().toString()) :
                (byte) -128;

        final String[] validationComment = {complexType.getComment()};
        final int[] validationFlag = {complexType.getValidationFlag().getType()};
        // Keeping NONE when no function reads parameters or locations lets getIndices return the
        // whole index range.
        final Parameters funcParameters = hasParameters ? parameters : Parameter.NONE;
        final Locations funcLocations = hasLocations ? allLocations : Location.NONE;
        return new TemporaryShiftValidationLimits(funcParameters, funcLocations,
                validationLabelTypes, validationComment, validationFlag,
                rateOfTemporaryShiftMonthFunctions, temporaryShiftPeriodMonthFunctions, configUnitConversion);
    }

    private TemporaryShiftValidationLimits(Parameters parameters, Locations locations,
                                           byte[] validationLabelTypes, String[] validationComment,
                                           int[] validationFlag,
                                           NumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions,
                                           NumberAttributeFunction[] temporaryShiftPeriodMonthFunctions,
                                           UnitConversion configUnitConversion) {
        // Both must be non-null, at least NONE, because getIndex and getIndices compare them
        // against NONE.
        assert parameters != null;
        assert locations != null;

        this.parameters = parameters;
        this.locations = locations;
        this.rateOfTemporaryShiftMonthFunctions = rateOfTemporaryShiftMonthFunctions;
        this.temporaryShiftPeriodMonthFunctions = temporaryShiftPeriodMonthFunctions;
        this.configUnitConversion = configUnitConversion;
        this.validationLabelTypes = validationLabelTypes;
        this.validationComment = validationComment;
        rateOfTemporaryShiftMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfTemporaryShiftMonthFunctions);
        temporaryShiftPeriodMonthDependent = ValidationConfigUtils.isMonthDependent(temporaryShiftPeriodMonthFunctions);
        this.monthDependent = rateOfTemporaryShiftMonthDependent || temporaryShiftPeriodMonthDependent;
        this.validationFlag = validationFlag;
    }

    /**
     * Delegates the lookup of the series index for this parameter and location to
     * ValidationConfigUtils.
     */
    public int getIndex(final Parameter parameter, final Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    public int[] getIndices(final Parameter parameter, final Location location) {
        // With neither parameters nor locations set, every month function index applies, so a
        // range built from 0 and the last rate function index is returned.
        if (parameters == Parameter.NONE && locations == Location.NONE)
            return IntArrayUtils.create(0, rateOfTemporaryShiftMonthFunctions.length-1);
        // Otherwise the single index from getIndex is wrapped in an array.
        return new int[]{ValidationConfigUtils.getIndex(parameters, parameter,locations,location)};
    }

    public boolean isMonthDependent() {
        return monthDependent;
    }

    public float getRateOfTemporaryShift(final int index, final Parameter parameter, final Location location,
                                         final long time) {
        // For non month dependent functions index is ignored and function 0 is evaluated for the
        // given parameter, location and time.
        final float value = (float) rateOfTemporaryShiftMonthFunctions[rateOfTemporaryShiftMonthDependent ? index : 0]
                .getNumber(parameter, location, time);
        // Only the rate is converted; getTemporaryShiftPeriod returns its value unconverted.
        return configUnitConversion != null ? configUnitConversion.convert(value) : value;
    }

    public float getTemporaryShiftPeriod(final int index, final Parameter parameter, final Location location,
                                         final long time) {
        // Same index rule as the rate: the index is used only when the period functions are month
        // dependent.
        return (float) temporaryShiftPeriodMonthFunctions[temporaryShiftPeriodMonthDependent ? index : 0]
                .getNumber(parameter, location, time);
    }

    public byte getTemporaryShiftValidationLabelType(final int index) {
        // Lookup by series index is delegated to ValidationConfigUtils, which receives the stored
        // array including any -128 sentinel.
        return ValidationConfigUtils.getValidationLabelType(validationLabelTypes, index);
    }

    public String getTemporaryShiftValidationComment(final int index) {
        return ValidationConfigUtils.getValidationComment(validationComment, index);
    }

    public int getTemporaryShiftValidationFlag(final int index) {
        return ValidationConfigUtils.getValidationFlag(validationFlag, index);
    }

    /**
     * Adds the shallow size and the owned arrays, and counts locations only when they are an
     * UnmodifiableLocationList; other Locations implementations are not added.
     */
    @Override
    public long getMemorySize() {
        long result = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(rateOfTemporaryShiftMonthFunctions) +
                MemorySizeUtils.sizeOf(temporaryShiftPeriodMonthFunctions) +
                MemorySizeUtils.sizeOf(validationLabelTypes) +
                MemorySizeUtils.sizeOf(validationComment) +
                MemorySizeUtils.sizeOf(validationFlag);

        if (locations instanceof UnmodifiableLocationList)
            result += MemorySizeUtils.sizeOf(locations);
        return result;
    }
}
