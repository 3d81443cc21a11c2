/*
 * Holds hard and soft, minimum and maximum validation limits built from parsed castor
 * configuration. The config is either a list of extreme values, one entry per location, or a
 * single set of limit functions. For each of the four limits the class keeps a label type array, a
 * comment array and an array of NumberAttributeFunction. The limit getters pick one function by
 * the caller's index only when that limit is month dependent, evaluate it for a parameter,
 * location and time, and apply the optional unit conversion. Callers get the index from getIndex,
 * which combines the stored parameters and locations.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public final class ExtremeValuesValidationLimits implements MemorySizeProvider {
    /**
     * Used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<ExtremeValuesValidationLimits> clasz = Clasz.get(ExtremeValuesValidationLimits.class);

    /**
     * Together with locations, this decides how getIndex maps a parameter and location to an
     * index. It is Parameter.NONE when the limits do not vary by parameter.
     */
    private final Parameters parameters;
    private final Locations locations;
    /**
     * True when at least one of the four limit function arrays is month dependent; set once in the
     * constructor.
     */
    private final boolean monthDependent;
    /**
     * The label type arrays hold one entry per configured extreme value in the list form, and
     * exactly one entry in the functions form.
     */
    private final byte[] hardMinValidationLabelTypes;
    private final byte[] hardMaxValidationLabelTypes;
    private final byte[] softMinValidationLabelTypes;
    private final byte[] softMaxValidationLabelTypes;
    /**
     * The comment arrays follow the same layout as the label type arrays.
     */
    private final String[] hardMinValidationComment;
    private final String[] hardMaxValidationComment;
    private final String[] softMinValidationComment;
    private final String[] softMaxValidationComment;
    /**
     * The limit functions are evaluated by the getters. An empty array means that limit is
     * unbounded.
     */
    private final NumberAttributeFunction[] hardMinMonthFunctions;
    private final NumberAttributeFunction[] hardMaxMonthFunctions;
    private final NumberAttributeFunction[] softMinMonthFunctions;
    private final NumberAttributeFunction[] softMaxMonthFunctions;
    /**
     * When non-null, it converts every limit value returned by the getters.
     */
    private final @Nullable UnitConversion configUnitConversion;
    /**
     * These four flags decide whether a getter uses the caller's index or always entry 0.
     */
    private final boolean hardMinMonthDependent;
    private final boolean hardMaxMonthDependent;
    private final boolean softMinMonthDependent;
    private final boolean softMaxMonthDependent;

    /**
     * Returns null when choice is null or when the extreme values list is empty. A non-null
     * extreme values functions element takes priority over the extreme values list.
     */
    public static @Nullable ExtremeValuesValidationLimits createFromCastor(AttributeDefs attributeDefs, LocationRelations locationRelations,
                                                                    @Nullable ValidationRuleSetComplexTypeChoice choice, Parameters parameters, Locations locations,
                                                                    String ruleId, RegionLocations regionLocations, ConfigFile configFile,
                                                                    @Nullable UnitConversion configUnitConversion) {
        // ruleId is checked even when choice is null and null is returned.
        Arguments.require.notNull(ruleId);

        if (choice == null) return null;
        if (choice.getExtremeValuesFunctions() != null)
            return createFromCastor(attributeDefs, locationRelations, choice.getExtremeValuesFunctions(), parameters,
                    locations, ruleId, configFile, configUnitConversion);
        else
            return createFromCastor(attributeDefs, locationRelations, choice.getExtremeValues(), locations, ruleId,
                    regionLocations, configFile, configUnitConversion);
    }

    /**
     * List form: each element gives the limits for one location, so every array is indexed in
     * element order. Parameters are always Parameter.NONE here, so the index depends only on the
     * location.
     */
    private static @Nullable ExtremeValuesValidationLimits createFromCastor(AttributeDefs attributeDefs, LocationRelations locationRelations,
                                                                            ExtremeValuesComplexType[] extremeValues, Locations locations,
                                                                            String ruleId, RegionLocations regionLocations, ConfigFile configFile,
                                                                            @Nullable UnitConversion configUnitConversion) {
        // An empty list yields no limits object at all, rather than one with empty arrays.
        if (extremeValues.length == 0) return null;
        String[] locationIds = Clasz.strings.newArray(extremeValues.length);
        // The outer array is read as hard min, hard max, soft min and soft max, in that order, at
        // indexes 0 to 3 when the object is built below.
        NumberAttributeFunction[][] extremeValuesLimitFunctions = ValidationConfigUtils.createExtremeValuesMonthLimitFunctions(
                attributeDefs, locationRelations, extremeValues, regionLocations, ruleId, configFile);
        byte[] hardMinValidationLabelType = Clasz.bytes.newArray(extremeValues.length);
        byte[] hardMaxValidationLabelType = Clasz.bytes.newArray(extremeValues.length);
        byte[] softMinValidationLabelType = Clasz.bytes.newArray(extremeValues.length);
        byte[] softMaxValidationLabelType = Clasz.bytes.newArray(extremeValues.length);
        String[] hardMinValidationComment = Clasz.strings.newArray(extremeValues.length);
        String[] hardMaxValidationComment = Clasz.strings.newArray(extremeValues.length);
        String[] softMinValidationComment = Clasz.strings.newArray(extremeValues.length);
        String[] softMaxValidationComment = Clasz.strings.newArray(extremeValues.length);
        for (int i = 0; i < extremeValues.length; i++) {
            ExtremeValuesComplexType extremeValue = extremeValues[i];
            locationIds[i] = extremeValue.getLocationId();
            hardMinValidationLabelType[i] = ValidationConfigUtils.createValidationLabelType(extremeValue.getHardMin());
            hardMaxValidationLabelType[i] = ValidationConfigUtils.createValidationLabelType(extremeValue.getHardMax());
            softMinValidationLabelType[i] = ValidationConfigUtils.createValidationLabelType(extremeValue.getSoftMin());
            softMaxValidationLabelType[i] = ValidationConfigUtils.createValidationLabelType(extremeValue.getSoftMax());
            hardMinValidationComment[i] = ValidationConfigUtils.createValidationComment(extremeValue.getHardMin());
            hardMaxValidationComment[i] = ValidationConfigUtils.createValidationComment(extremeValue.getHardMax());
            softMinValidationComment[i] = ValidationConfigUtils.createValidationComment(extremeValue.getSoftMin());
            softMaxValidationComment[i] = ValidationConfigUtils.createValidationComment(extremeValue.getSoftMax());
        }
        // Location ids are resolved only after the loop has collected every id. The resolved
        // Locations keeps the limit arrays and the location index aligned.
        Locations extremeValuesLocations = ValidationConfigUtils.getLocations(
                locations, locationIds, "extreme values", ruleId, regionLocations, configFile);
        return new ExtremeValuesValidationLimits(Parameter.NONE, extremeValuesLocations,
                hardMinValidationLabelType, hardMaxValidationLabelType,
                softMinValidationLabelType, softMaxValidationLabelType,
                hardMinValidationComment, hardMaxValidationComment,
                softMinValidationComment, softMaxValidationComment,
                extremeValuesLimitFunctions[0], extremeValuesLimitFunctions[1], extremeValuesLimitFunctions[2], extremeValuesLimitFunctions[3],
                configUnitConversion);
    }

    /**
     * Functions form: one set of limits applies to all matched series. Each label type and comment
     * array therefore has a single element.
     */
    private static ExtremeValuesValidationLimits createFromCastor(AttributeDefs attributeDefs, LocationRelations locationRelations,
                                                                  ExtremeValuesFunctionsComplexType extremeValues,
                                                                  Parameters parameters, Locations locations,
                                                                  String ruleId, ConfigFile configFile,
                                                                  @Nullable UnitConversion uom) {
        byte[] hardMinLabelType = new byte[]{ValidationConfigUtils.createValidationLabelType(extremeValues.getHardMin())};
        byte[] hardMaxLabelType = new byte[]{ValidationConfigUtils.createValidationLabelType(extremeValues.getHardMax())};
        byte[] softMinLabelType = new byte[]{ValidationConfigUtils.createValidationLabelType(extremeValues.getSoftMin())};
        byte[] softMaxLabelType = new byte[]{ValidationConfigUtils.createValidationLabelType(extremeValues.getSoftMax())};
        String[] hardMinComment = new String[]{ValidationConfigUtils.createValidationComment(extremeValues.getHardMin())};
        String[] hardMaxComment = new String[]{ValidationConfigUtils.createValidationComment(extremeValues.getHardMax())};
        String[] softMinComment = new String[]{ValidationConfigUtils.createValidationComment(extremeValues.getSoftMin())};
        String[] softMaxComment = new String[]{ValidationConfigUtils.createValidationComment(extremeValues.getSoftMax())};
        // The hardMin, hardMax, softMin and softMax names are passed to createMonthLimitFunctions
        // along with ruleId and configFile.
        NumberAttributeFunction[] hardMinLimitFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, extremeValues.getHardMin(), ruleId, "hardMin", configFile);
        NumberAttributeFunction[] hardMaxLimitFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, extremeValues.getHardMax(), ruleId, "hardMax", configFile);
        NumberAttributeFunction[] softMinLimitFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, extremeValues.getSoftMin(), ruleId, "softMin", configFile);
        NumberAttributeFunction[] softMaxLimitFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attributeDefs, locationRelations, extremeValues.getSoftMax(), ruleId, "softMax", configFile);
        // The source flags of all four limits are ORed, so a dimension counts as used if any limit
        // refers to it.
        int flags = NumberAttributeFunction.getSourceFlags(hardMinLimitFunctions)
                | NumberAttributeFunction.getSourceFlags(hardMaxLimitFunctions)
                | NumberAttributeFunction.getSourceFlags(softMinLimitFunctions)
                | NumberAttributeFunction.getSourceFlags(softMaxLimitFunctions);

        // bit 2 selects per-parameter limits, bit 1 per-location limits
        boolean parametersUsed = (flags & 2) != 0;
        boolean locationsUsed = (flags & 1) != 0;
        // Example: flags = 1 keeps the locations and sets parameters to Parameter.NONE. flags = 3
        // keeps both, and flags = 0 drops both, so getIndex no longer varies with either.
        parameters = parametersUsed ? parameters : Parameter.NONE;
        locations = locationsUsed ? locations : Location.NONE;

        return new ExtremeValuesValidationLimits(parameters, locations,
                hardMinLabelType, hardMaxLabelType, softMinLabelType, softMaxLabelType,
                hardMinComment, hardMaxComment, softMinComment, softMaxComment,
                hardMinLimitFunctions, hardMaxLimitFunctions, softMinLimitFunctions, softMaxLimitFunctions,
                uom);
    }

    /**
     * The arrays are stored as given, with no copy.
     */
    private ExtremeValuesValidationLimits(Parameters parameters, Locations locations,
                                          byte[] hardMinValidationLabelTypes, byte[] hardMaxValidationLabelTypes,
                                          byte[] softMinValidationLabelTypes, byte[] softMaxValidationLabelTypes,
                                          String[] hardMinValidationComment, String[] hardMaxValidationComment,
                                          String[] softMinValidationComment, String[] softMaxValidationComment,
                                          NumberAttributeFunction[] hardMinMonthFunctions,
                                          NumberAttributeFunction[] hardMaxMonthFunctions,
                                          NumberAttributeFunction[] softMinMonthFunctions,
                                          NumberAttributeFunction[] softMaxMonthFunctions,
                                          @Nullable UnitConversion configUnitConversion) {
        this.parameters = parameters;
        this.locations = locations;
        this.hardMinMonthFunctions = hardMinMonthFunctions;
        this.hardMaxMonthFunctions = hardMaxMonthFunctions;
        this.softMinMonthFunctions = softMinMonthFunctions;
        this.softMaxMonthFunctions = softMaxMonthFunctions;
        this.configUnitConversion = configUnitConversion;

        // The per-limit month flags must be computed before monthDependent, which is their OR.
        hardMinMonthDependent = ValidationConfigUtils.isMonthDependent(hardMinMonthFunctions);
        hardMaxMonthDependent = ValidationConfigUtils.isMonthDependent(hardMaxMonthFunctions);
        softMinMonthDependent = ValidationConfigUtils.isMonthDependent(softMinMonthFunctions);
        softMaxMonthDependent = ValidationConfigUtils.isMonthDependent(softMaxMonthFunctions);
        monthDependent = hardMinMonthDependent || hardMaxMonthDependent
                || softMinMonthDependent || softMaxMonthDependent;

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
     * The result is the index the getters and the label type and comment accessors expect.
     */
    public int getIndex(Parameter parameter, Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    public boolean isMonthDependent() {
        return monthDependent;
    }

    /**
     * A month-dependent object is always time dependent. Otherwise each limit's functions are
     * checked for this location, in the order hard max, hard min, soft max, soft min.
     */
    public boolean isTimeDependent(Location location) {
        if (monthDependent) return true;
        if (NumberAttributeFunction.isTimeDependent(hardMaxMonthFunctions, location)) return true;
        if (NumberAttributeFunction.isTimeDependent(hardMinMonthFunctions, location)) return true;
        if (NumberAttributeFunction.isTimeDependent(softMaxMonthFunctions, location)) return true;
        if (NumberAttributeFunction.isTimeDependent(softMinMonthFunctions, location)) return true;
        return false;
    }

    /**
     * The value is taken from the function at index when the hard min is month dependent, and
     * otherwise from entry 0 for every index. It is cast to float and then converted by
     * configUnitConversion if one is set.
     */
    public float getHardMin(int index, Parameter parameterId, Location locationId, long time) {
        // With no hard min function there is no lower limit, so negative infinity is returned and
        // the unit conversion is skipped.
        if (hardMinMonthFunctions.length == 0) return Float.NEGATIVE_INFINITY;
        float value = (float) hardMinMonthFunctions[hardMinMonthDependent ? index : 0].getNumber(
                parameterId, locationId, time);
        return configUnitConversion == null ? value : configUnitConversion.convert(value);
    }

    /**
     * Same lookup as getHardMin. An empty array gives positive infinity, meaning no upper limit.
     */
    public float getHardMax(int index, Parameter parameterId, Location locationId, long time) {
        if (hardMaxMonthFunctions.length == 0) return Float.POSITIVE_INFINITY;
        float value = (float) hardMaxMonthFunctions[hardMaxMonthDependent ? index : 0].getNumber(
                parameterId, locationId, time);
        return configUnitConversion == null ? value : configUnitConversion.convert(value);
    }

    /**
     * Same lookup as getHardMin, for the soft lower limit.
     */
    public float getSoftMin(int index, Parameter parameterId, Location locationId, long time) {
        if (softMinMonthFunctions.length == 0) return Float.NEGATIVE_INFINITY;
        float value = (float) softMinMonthFunctions[softMinMonthDependent ? index : 0].getNumber(
                parameterId, locationId, time);
        return configUnitConversion == null ? value : configUnitConversion.convert(value);
    }

    /**
     * Same lookup as getHardMax, for the soft upper limit.
     */
    public float getSoftMax(int index, Parameter parameterId, Location locationId, long time) {
        if (softMaxMonthFunctions.length == 0) return Float.POSITIVE_INFINITY;
        float value = (float) softMaxMonthFunctions[softMaxMonthDependent ? index : 0].getNumber(
                parameterId, locationId, time);
        return configUnitConversion == null ? value : configUnitConversion.convert(value);
    }

    /**
     * The label type accessors pass the stored array and the index to
     * ValidationConfigUtils.getValidationLabelType, so both the list and functions layouts go
     * through one lookup.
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
     * The comment accessors pass the stored array and the index to
     * ValidationConfigUtils.getValidationComment, in the same way as the label type accessors.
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
     * The attribute names are built from the parameter id. For example, a parameter with id Q
     * looks up CSV_EXPORT_HARD_MIN_Q, CSV_EXPORT_HARD_MAX_Q, CSV_EXPORT_SOFT_MIN_Q and
     * CSV_EXPORT_SOFT_MAX_Q.
     */
    void createCsvExportColumns(AttributeDefs attributeDefs, Locations locations, Parameter parameter, long time) {
        AttributeDef[] hardMinAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_HARD_MIN_%s", parameter.getId()));
        AttributeDef[] hardMaxAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_HARD_MAX_%s", parameter.getId()));
        AttributeDef[] softMinAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_SOFT_MIN_%s", parameter.getId()));
        AttributeDef[] softMaxAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_SOFT_MAX_%s", parameter.getId()));
        // The loop runs over the locations argument, not the field of the same name, and writes
        // all four limits for each location at the given time.
        locations.forEach(location -> {
            ValidationConfigUtils.setCsvExportValues(location, hardMinAttributeDefs, attributeDefs, hardMinMonthFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, hardMaxAttributeDefs, attributeDefs, hardMaxMonthFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, softMinAttributeDefs, attributeDefs, softMinMonthFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, softMaxAttributeDefs, attributeDefs, softMaxMonthFunctions, parameter, time);
        });
    }

    /**
     * The total is the shallow size plus the twelve limit, label type and comment arrays.
     */
    @Override
    public long getMemorySize() {
        // An object already counted during this measurement adds nothing, so limits shared by
        // several owners are counted once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(hardMinMonthFunctions)
                + MemorySizeUtils.sizeOf(hardMaxMonthFunctions)
                + MemorySizeUtils.sizeOf(softMinMonthFunctions)
                + MemorySizeUtils.sizeOf(softMaxMonthFunctions)
                + MemorySizeUtils.sizeOf(hardMinValidationLabelTypes)
                + MemorySizeUtils.sizeOf(hardMaxValidationLabelTypes)
                + MemorySizeUtils.sizeOf(softMinValidationLabelTypes)
                + MemorySizeUtils.sizeOf(softMaxValidationLabelTypes)
                + MemorySizeUtils.sizeOf(hardMinValidationComment)
                + MemorySizeUtils.sizeOf(hardMaxValidationComment)
                + MemorySizeUtils.sizeOf(softMinValidationComment)
                + MemorySizeUtils.sizeOf(softMaxValidationComment);
    }
}
