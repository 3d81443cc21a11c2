/*
 * Builds immutable hard and soft minimum/maximum validation limits from parsed configuration, in
 * one of two forms: a list of per-location rule sets, or one function-based rule set for all
 * entries. The public factory picks the form, and a private builder fills parallel arrays of label
 * types and comments plus four arrays of month limit functions (hardMin, hardMax, softMin,
 * softMax). The constructor works out which limits vary by month. Callers get an entry index from
 * getIndex for the label type and comment getters. The limit getters take a month index, evaluate
 * the matching function and apply the optional unit conversion, returning an infinity when a limit
 * is absent.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Instances of this class are immutable.
 */
public final class ExtremeValuesValidationLimits implements MemorySizeProvider {
    /**
     * Type descriptor; getMemorySize uses its shallow size as the base of the footprint estimate.
     */
    public static final Clasz<ExtremeValuesValidationLimits> clasz =
            Clasz.get(ExtremeValuesValidationLimits[]::new);

    /**
     * Parameter space that getIndex resolves against; Parameter.NONE when the limits do not vary
     * by parameter.
     */
    private final Parameters parameters;
    /**
     * Location space that getIndex resolves against; Location.NONE when the function form does not
     * vary by location.
     */
    private final Locations locations;
    /**
     * True when at least one of the four limits is month dependent, as computed in the constructor
     * from the per-limit flags.
     */
    private final boolean monthDependent;
    /**
     * Per-entry label types. The list form has one element per configured rule set, in
     * configuration order; the function form always has exactly one element.
     */
    private final byte[] hardMinValidationLabelTypes;
    private final byte[] hardMaxValidationLabelTypes;
    private final byte[] softMinValidationLabelTypes;
    private final byte[] softMaxValidationLabelTypes;
    /**
     * Per-entry comments, aligned element by element with the label type arrays.
     */
    private final String[] hardMinValidationComment;
    private final String[] hardMaxValidationComment;
    private final String[] softMinValidationComment;
    private final String[] softMaxValidationComment;
    /**
     * Limit functions for one bound. When that bound is month dependent, the getter indexes them
     * by month number index; otherwise only element 0 is read. A null or empty array means the
     * bound is absent.
     */
    private final NumberAttributeFunction[] hardMinMonthFunctions;
    private final NumberAttributeFunction[] hardMaxMonthFunctions;
    private final NumberAttributeFunction[] softMinMonthFunctions;
    private final NumberAttributeFunction[] softMaxMonthFunctions;
    /**
     * Optional conversion applied to every computed limit value; null means values are returned as
     * configured.
     */
    private final UnitConversion configUnitConversion;
    /**
     * Cached per limit so each getter can decide whether to use the caller's month index or fall
     * back to element 0.
     */
    private final boolean hardMinMonthDependent;
    private final boolean hardMaxMonthDependent;
    private final boolean softMinMonthDependent;
    private final boolean softMaxMonthDependent;

    /**
     * Entry point that returns null when no rule set is configured. Otherwise it dispatches on
     * which choice of the parsed rule set is filled in.
     */
    public static ExtremeValuesValidationLimits createFromCastor(final AttributeDefs attributeDefs,
                                                                 final LocationRelations locationRelations,
                                                                 final ValidationRuleSetComplexTypeChoice validationRuleSetChoice,
                                                                 final Parameters parameters,
                                                                 final Locations locations,
                                                                 final String name,
                                                                 final RegionLocations regionLocations,
                                                                 final ConfigFile configFile,
                                                                 final UnitConversion configUnitConversion) {
        // The name is checked first, so a null name fails even when the choice itself is null.
        Arguments.require.notNull(name);

        // With no rule set choice there are no extreme value limits, and callers receive null
        // rather than an empty instance.
        if (validationRuleSetChoice == null) {
            return null;
        } else if (validationRuleSetChoice.getExtremeValuesFunctions() != null) {
            return createFromCastor(attributeDefs, locationRelations, validationRuleSetChoice.getExtremeValuesFunctions(), parameters, locations, name, configFile, configUnitConversion);
        } else {
            return createFromCastor(attributeDefs, locationRelations, validationRuleSetChoice.getExtremeValues(), locations, name, regionLocations, configFile, configUnitConversion);
        }
    }

    /**
     * Builds limits from a list of per-location rule sets; entry i of every array comes from rule
     * set i.
     */
    private static ExtremeValuesValidationLimits createFromCastor(final AttributeDefs attributeDefs,
                                                                  final LocationRelations locationRelations,
                                                                  final ExtremeValuesComplexType[] castorValidationRuleSets,
                                                                  final Locations locations,
                                                                  final String name,
                                                                  final RegionLocations regionLocations,
                                                                  final ConfigFile configFile,
                                                                  final UnitConversion configUnitConversion) {
        // An empty list yields null, just like a missing rule set in the public factory.
        if (castorValidationRuleSets.length == 0)
            return null;

        final String[] locationIds = Clasz.strings.newArray(castorValidationRuleSets.length);
        // The result holds one function array per bound in the order hardMin, hardMax, softMin,
        // softMax, matching the constructor arguments below. A null result aborts creation with
        // null.
        NumberAttributeFunction[][] monthFunctions = ValidationConfigUtils.createExtremeValuesMonthLimitFunctions(
                attributeDefs, locationRelations, castorValidationRuleSets, regionLocations, name, configFile);
        if (monthFunctions == null) return null;

        final byte[] hardMinValidationLabelTypes = Clasz.bytes.newArray(castorValidationRuleSets.length);
        final byte[] hardMaxValidationLabelTypes = Clasz.bytes.newArray(castorValidationRuleSets.length);
        final byte[] softMinValidationLabelTypes = Clasz.bytes.newArray(castorValidationRuleSets.length);
        final byte[] softMaxValidationLabelTypes = Clasz.bytes.newArray(castorValidationRuleSets.length);

        final String[] hardMinValidationComment = Clasz.strings.newArray(castorValidationRuleSets.length);
        final String[] hardMaxValidationComment = Clasz.strings.newArray(castorValidationRuleSets.length);
        final String[] softMinValidationComment = Clasz.strings.newArray(castorValidationRuleSets.length);
        final String[] softMaxValidationComment = Clasz.strings.newArray(castorValidationRuleSets.length);

        // One pass fills all eight aligned arrays and the location id list, so index i means the
        // same rule set everywhere.
        for (int i = 0; i < castorValidationRuleSets.length; i++) {
            ExtremeValuesComplexType castorValidationRuleSet = castorValidationRuleSets[i];
            locationIds[i] = castorValidationRuleSet.getLocationId();

            hardMinValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getHardMin());
            hardMaxValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getHardMax());
            softMinValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getSoftMin());
            softMaxValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getSoftMax());

            hardMinValidationComment[i] = ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getHardMin());
            hardMaxValidationComment[i] = ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getHardMax());
            softMinValidationComment[i] = ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getSoftMin());
            softMaxValidationComment[i] = ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getSoftMax());
        }

        // Resolves the collected location ids into the Locations that getIndex later searches.
        Locations limitLocations = ValidationConfigUtils.getLocations(locations, locationIds, "extreme values", name, regionLocations, configFile);

        // The list form does not vary by parameter, so Parameter.NONE is used while the resolved
        // locations define the index space.
        return new ExtremeValuesValidationLimits(Parameter.NONE, limitLocations,
                hardMinValidationLabelTypes,
                hardMaxValidationLabelTypes,
                softMinValidationLabelTypes,
                softMaxValidationLabelTypes,
                hardMinValidationComment,
                hardMaxValidationComment,
                softMinValidationComment,
                softMaxValidationComment,
                monthFunctions[0], monthFunctions[1], monthFunctions[2], monthFunctions[3],
                configUnitConversion);
    }

    /**
     * Builds limits from a single function-based rule set; every label type and comment array gets
     * a single element shared by all parameters and locations.
     */
    private static ExtremeValuesValidationLimits createFromCastor(final AttributeDefs attributeDefs,
                                                                  final LocationRelations locationRelations,
                                                                  final ExtremeValuesFunctionsComplexType castorValidationRuleSet,
                                                                  final Parameters parameters1,
                                                                  final Locations locations1,
                                                                  final String name,
                                                                  final ConfigFile configFile,
                                                                  final UnitConversion configUnitConversion) {
        final byte[] hardMinValidationLabelTypes = new byte[]{ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getHardMin())};
        final byte[] hardMaxValidationLabelTypes = new byte[]{ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getHardMax())};
        final byte[] softMinValidationLabelTypes = new byte[]{ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getSoftMin())};
        final byte[] softMaxValidationLabelTypes = new byte[]{ValidationConfigUtils.createValidationLabelType(castorValidationRuleSet.getSoftMax())};
        final String[] hardMinValidationComment = new String[]{ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getHardMin())};
        final String[] hardMaxValidationComment = new String[]{ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getHardMax())};
        final String[] softMinValidationComment = new String[]{ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getSoftMin())};
        final String[] softMaxValidationComment = new String[]{ValidationConfigUtils.createValidationComment(castorValidationRuleSet.getSoftMax())};

        // create month limit functions
        final NumberAttributeFunction[] hardMinMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, castorValidationRuleSet.getHardMin(), name, "hardMin", configFile);
        // Each bound gets its own function array, and the bound name string is passed alongside
        // the rule set name.
        final NumberAttributeFunction[] hardMaxMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, castorValidationRuleSet.getHardMax(), name, "hardMax", configFile);
        final NumberAttributeFunction[] softMinMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, castorValidationRuleSet.getSoftMin(), name, "softMin", configFile);
        final NumberAttributeFunction[] softMaxMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, castorValidationRuleSet.getSoftMax(), name, "softMax", configFile);

        // the month functions can also be explicitly defined for a subset of all parameters and/or locations
        // check whether the function depend on parameters and/or locations so that they can be applied
        // to the full set of parameters and/or locations.
        // source flag 2 marks parameter dependence, source flag 1 marks location dependence
        int sourceFlags = NumberAttributeFunction.getSourceFlags(hardMinMonthFunctions) |
                NumberAttributeFunction.getSourceFlags(hardMaxMonthFunctions) |
                NumberAttributeFunction.getSourceFlags(softMinMonthFunctions) |
                NumberAttributeFunction.getSourceFlags(softMaxMonthFunctions);
        // Worked example: if the hardMin functions report flags 1 and the softMax functions report
        // flags 2, the OR gives 3, so both tests are true. If every function reports 0, the limits
        // collapse to Parameter.NONE and Location.NONE.
        boolean parameterDependent = (sourceFlags & 2) != 0;
        boolean locationDependent = (sourceFlags & 1) != 0;
        // Using NONE for an unused dimension keeps the index space minimal, so getIndex is
        // resolved only against the dimensions the functions actually read.
        Parameters parameters2 = parameterDependent ? parameters1 : Parameter.NONE;
        Locations locations2 = locationDependent ? locations1 : Location.NONE;

        return new ExtremeValuesValidationLimits(parameters2, locations2,
                hardMinValidationLabelTypes,
                hardMaxValidationLabelTypes,
                softMinValidationLabelTypes,
                softMaxValidationLabelTypes,
                hardMinValidationComment,
                hardMaxValidationComment,
                softMinValidationComment,
                softMaxValidationComment,
                hardMinMonthFunctions, hardMaxMonthFunctions, softMinMonthFunctions, softMaxMonthFunctions,
                configUnitConversion);
    }

    /**
     * Stores the given arrays as is, without copying, and derives the month dependence flags from
     * the function arrays.
     */
    private ExtremeValuesValidationLimits(
            final Parameters parameters,
            final Locations locations,
            final byte[] hardMinValidationLabelTypes,
            final byte[] hardMaxValidationLabelTypes,
            final byte[] softMinValidationLabelTypes,
            final byte[] softMaxValidationLabelTypes,
            final String[] hardMinValidationComment,
            final String[] hardMaxValidationComment,
            final String[] softMinValidationComment,
            final String[] softMaxValidationComment,
            final NumberAttributeFunction[] hardMinMonthFunctions,
            final NumberAttributeFunction[] hardMaxMonthFunctions,
            final NumberAttributeFunction[] softMinMonthFunctions,
            final NumberAttributeFunction[] softMaxMonthFunctions,
            final UnitConversion configUnitConversion) {
        // These checks run only when assertions are enabled; both factories always pass a non-null
        // set or NONE.
        assert parameters != null;
        assert locations != null;
        this.parameters = parameters;
        this.locations = locations;
        this.hardMinMonthFunctions = hardMinMonthFunctions;
        this.hardMaxMonthFunctions = hardMaxMonthFunctions;
        this.softMinMonthFunctions = softMinMonthFunctions;
        this.softMaxMonthFunctions = softMaxMonthFunctions;
        this.configUnitConversion = configUnitConversion;
        // The per-limit flags must be computed before monthDependent, which combines them.
        hardMinMonthDependent = ValidationConfigUtils.isMonthDependent(hardMinMonthFunctions);
        hardMaxMonthDependent = ValidationConfigUtils.isMonthDependent(hardMaxMonthFunctions);
        softMinMonthDependent = ValidationConfigUtils.isMonthDependent(softMinMonthFunctions);
        softMaxMonthDependent = ValidationConfigUtils.isMonthDependent(softMaxMonthFunctions);
        monthDependent = hardMinMonthDependent || hardMaxMonthDependent || softMinMonthDependent || softMaxMonthDependent;

        this.hardMinValidationLabelTypes = hardMinValidationLabelTypes;
        this.hardMaxValidationLabelTypes = hardMaxValidationLabelTypes;
        this.softMinValidationLabelTypes = softMinValidationLabelTypes;
        this.softMaxValidationLabelTypes = softMaxValidationLabelTypes;

        this.hardMinValidationComment = hardMinValidationComment;
        this.hardMaxValidationComment = hardMaxValidationComment;
        this.softMinValidationComment = softMinValidationComment;
        this.softMaxValidationComment = softMaxValidationComment;
    }

    /**
     * Returns the entry index used by the label type and comment getters, resolved through the
     * configured parameters and locations; both may be NONE.
     */
    public int getIndex(Parameter parameter, Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    /**
     * Lets callers skip per-month evaluation when no limit varies by month.
     */
    public boolean isMonthDependent() {
        return monthDependent;
    }

    /**
     * A missing hardMin returns negative infinity, leaving the low side unbounded. A month index
     * of 5 reads element 5 only when hardMin is month dependent; otherwise element 0 is used. The
     * function result is narrowed to float before the optional unit conversion.
     */
    public float getHardMin(int monthNumberIndex, Parameter parameter, Location location, long month) {
        if (hardMinMonthFunctions == null || hardMinMonthFunctions.length == 0)
            return Float.NEGATIVE_INFINITY;

        monthNumberIndex = hardMinMonthDependent ? monthNumberIndex : 0;
        float f = (float) hardMinMonthFunctions[monthNumberIndex].getNumber(parameter, location, month);
        return configUnitConversion == null ? f : configUnitConversion.convert(f);
    }

    /**
     * A missing hardMax returns positive infinity, leaving the high side unbounded; index
     * selection and conversion follow the same steps as getHardMin.
     */
    public float getHardMax(int monthNumberIndex, Parameter parameter, Location location, long month) {
        if (hardMaxMonthFunctions == null || hardMaxMonthFunctions.length == 0)
            return Float.POSITIVE_INFINITY;

        monthNumberIndex = hardMaxMonthDependent ? monthNumberIndex : 0;
        float f = (float) hardMaxMonthFunctions[monthNumberIndex].getNumber(parameter, location, month);
        return configUnitConversion == null ? f : configUnitConversion.convert(f);
    }

    /**
     * A missing softMin returns negative infinity; element 0 is used unless softMin is month
     * dependent.
     */
    public float getSoftMin(int monthNumberIndex, Parameter parameter, Location location, long month) {
        if (softMinMonthFunctions == null || softMinMonthFunctions.length == 0)
            return Float.NEGATIVE_INFINITY;

        monthNumberIndex = softMinMonthDependent ? monthNumberIndex : 0;
        float f = (float) softMinMonthFunctions[monthNumberIndex].getNumber(parameter, location, month);
        return configUnitConversion == null ? f : configUnitConversion.convert(f);
    }

    /**
     * A missing softMax returns positive infinity; element 0 is used unless softMax is month
     * dependent.
     */
    public float getSoftMax(int monthNumberIndex, Parameter parameter, Location location, long month) {
        if (softMaxMonthFunctions == null || softMaxMonthFunctions.length == 0)
            return Float.POSITIVE_INFINITY;

        monthNumberIndex = softMaxMonthDependent ? monthNumberIndex : 0;
        float f = (float) softMaxMonthFunctions[monthNumberIndex].getNumber(parameter, location, month);
        return configUnitConversion == null ? f : configUnitConversion.convert(f);
    }

    /**
     * The index is expected to come from getIndex; lookup is delegated so all four label arrays
     * share one access rule.
     */
    public byte getHardMinValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(hardMinValidationLabelTypes, index);
    }

    public byte getHardMaxValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(hardMaxValidationLabelTypes, index);
    }

    public byte getSoftMinValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(softMinValidationLabelTypes, index);
    }

    public byte getSoftMaxValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(softMaxValidationLabelTypes, index);
    }

    /**
     * Comment lookups use the same index as the label type getters, because the arrays are filled
     * in parallel.
     */
    public String getHardMinValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(hardMinValidationComment, index);
    }

    public String getHardMaxValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(hardMaxValidationComment, index);
    }

    public String getSoftMinValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(softMinValidationComment, index);
    }

    public String getSoftMaxValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(softMaxValidationComment, index);
    }

    /**
     * Writes CSV export attribute values for one parameter and month across the given locations.
     * The attribute definitions are looked up by names built from the parameter id; for example,
     * id "H" yields "CSV_EXPORT_HARD_MIN_H". The locations argument shadows the field of the same
     * name.
     */
    void createCsvExportColumns(final AttributeDefs attributeDefs, final Locations locations, final Parameter parameter, final long month) {
        final AttributeDef[] hardMinCsvExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_HARD_MIN_" + parameter.getId());
        final AttributeDef[] hardMaxCsvExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_HARD_MAX_" + parameter.getId());
        final AttributeDef[] softMinCsvExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_SOFT_MIN_" + parameter.getId());
        final AttributeDef[] softMaxCsvExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_SOFT_MAX_" + parameter.getId());

        for (int locationNumberIndex = 0, locationCount = locations.size(); locationNumberIndex < locationCount; locationNumberIndex++) {
            // Each element is cast to Location before being handed to the export helper.
            final Location location = (Location) locations.get(locationNumberIndex);
            // create hard min attributes
            ValidationConfigUtils.setCsvExportValues(location, hardMinCsvExportAttributeDefs, attributeDefs, hardMinMonthFunctions, parameter, month);
            // The remaining three bounds are exported the same way, each with its own attribute
            // definitions and function array.
            ValidationConfigUtils.setCsvExportValues(location, hardMaxCsvExportAttributeDefs, attributeDefs, hardMaxMonthFunctions, parameter, month);
            ValidationConfigUtils.setCsvExportValues(location, softMinCsvExportAttributeDefs, attributeDefs, softMinMonthFunctions, parameter, month);
            ValidationConfigUtils.setCsvExportValues(location, softMaxCsvExportAttributeDefs, attributeDefs, softMaxMonthFunctions, parameter, month);
        }
    }

    /**
     * Estimates the footprint as the shallow size plus the twelve arrays. The parameters,
     * locations and unit conversion references are not added.
     */
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(hardMinMonthFunctions) +
                MemorySizeUtils.sizeOf(hardMaxMonthFunctions) +
                MemorySizeUtils.sizeOf(softMinMonthFunctions) +
                MemorySizeUtils.sizeOf(softMaxMonthFunctions) +
                MemorySizeUtils.sizeOf(hardMinValidationLabelTypes) +
                MemorySizeUtils.sizeOf(hardMaxValidationLabelTypes) +
                MemorySizeUtils.sizeOf(softMinValidationLabelTypes) +
                MemorySizeUtils.sizeOf(softMaxValidationLabelTypes) +
                MemorySizeUtils.sizeOf(hardMinValidationComment) +
                MemorySizeUtils.sizeOf(hardMaxValidationComment) +
                MemorySizeUtils.sizeOf(softMinValidationComment) +
                MemorySizeUtils.sizeOf(softMaxValidationComment);
    }
}
