/*
 * Holds the limits for same-reading validation: per-month functions giving a deviation and a
 * period, plus per-rule label types, comments, validation flags and exclude-missings settings, all
 * built from castor configuration objects. The configuration comes in two shapes. A list of
 * function blocks gives one instance per block, scoped to the parameters and locations only when
 * its functions refer to them. A plain list of per-location entries gives one instance whose
 * arrays hold one element per entry. Callers resolve an index with getIndex or getIndices, pass it
 * to the per-index getters, and pass a month to the deviation and period lookups.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.SameReadingFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public final class SameReadingValidationLimits implements MemorySizeProvider {

    public static final Clasz<SameReadingValidationLimits> clasz = Clasz.get(SameReadingValidationLimits.class);

    private final Parameters parameters;
    private final Locations locations;
    /**
     * These three arrays are parallel: one element per per-location entry, or a single element in
     * the function-block form.
     */
    private final byte[] validationLabelTypes;
    private final String[] validationComment;
    private final int[] validationFlag;
    /**
     * True when either the deviation or the period functions vary by month; both flags are fixed
     * in the constructor.
     */
    private final boolean monthDependent;
    /**
     * Indexed by month when deviationMonthDependent is set; otherwise only element 0 is ever read.
     */
    private final NumberAttributeFunction[] sameReadingDeviationFunctions;
    private final NumberAttributeFunction[] sameReadingPeriodFunctions;
    private final boolean deviationMonthDependent;
    private final boolean periodMonthDependent;
    /**
     * May be null; it is applied to deviation values only, never to period values.
     */
    private final UnitConversion configUnitConversion;

	/**
	 * One flag per entry, or a single flag shared by all indices; a null array makes the getter
	 * answer false.
	 */
	private boolean[] excludeMissingsFromSameReadingPeriodArray;



    /**
     * The non-null checks run before the null-castor check, so missing parameters, locations or
     * file throw even when there is no castor. A null castor returns null. Any function blocks
     * give one instance per block. Otherwise the result is a one-element array whose element is
     * itself null when the per-location builder returns null.
     */
    public static SameReadingValidationLimits[] createFromCastor(final ValidationRuleSetComplexTypeChoice3 castor,
                                                                 final AttributeDefs defs,
                                                                 final LocationRelations relations,
                                                                 final Parameters parameters,
                                                                 final Locations locations,
                                                                 final String file,
                                                                 final RegionLocations regionLocations,
                                                                 final ConfigFile sourceFile,
                                                                 final UnitConversion configUnitConversion) {
        Arguments.require.notNull(parameters).notNull(locations).notNull(file);
        if (castor == null)
            return null;
        // Function blocks win; when at least one is present, the plain same-reading entries are
        // ignored.
        if (castor.getSameReadingFunctionsCount() > 0) {
            return clasz.newArrayFromMapped(castor.getSameReadingFunctions(), castor1 ->
                    createFromCastor(castor1, defs, relations, parameters, locations, file, sourceFile, configUnitConversion));
        }
        return new SameReadingValidationLimits[] {
                createFromCastor(defs, relations, castor.getSameReading(), locations, file, regionLocations, sourceFile, configUnitConversion) };
    }

    /**
     * Returns null for an empty entry array or when the month-limit functions cannot be created.
     * Element i of every array built here describes entry i. The parameter scope is always
     * Parameter.NONE.
     */
    private static SameReadingValidationLimits createFromCastor(final AttributeDefs defs,
                                                                final LocationRelations relations,
                                                                final SameReadingComplexType[] castorArray,
                                                                final Locations configLocations,
                                                                final String file,
                                                                final RegionLocations regionLocations,
                                                                final ConfigFile sourceFile,
                                                                final UnitConversion configUnitConversion) {

        if (castorArray.length == 0)
            return null;

        final String[] validationLocations = Clasz.strings.newArray(castorArray.length);
        final byte[] validationLabelType = new byte[castorArray.length];
        final String[] validationComment = Clasz.strings.newArray(castorArray.length);
        final int[] validationFlag = new int[castorArray.length];

        final boolean[] excludeMissingsFromSameReadingPeriod = new boolean[castorArray.length];

        // Element 0 holds the deviation functions and element 1 the period functions, as passed to
        // the constructor below.
        final NumberAttributeFunction[][] functions = ValidationConfigUtils.createSameReadingMonthLimitFunctions(defs, relations, castorArray,
                regionLocations, file, sourceFile);
        if (functions == null)
            return null;

        for (int i = 0; i < castorArray.length; i++) {
            final SameReadingComplexType limits = castorArray[i];
            validationLocations[i] = limits.getLocationId();
            // An absent label is stored as (byte) -128 instead of a parsed label type.
            validationLabelType[i] = limits.getLabel() != null ?
                    ValidationConfigUtils.createValidationLabelType(limits.getLabel().toString()) : (byte) -128;
            validationComment[i] = limits.getComment();
            validationFlag[i] = limits.getValidationFlag().getType();
            excludeMissingsFromSameReadingPeriod[i] = limits.getExcludeMissingsFromSameReadingPeriod();
        }

        // Resolves the collected entry location ids against the configured and region locations,
        // passing the "same reading " text and the file for reporting.
        final Locations locations = ValidationConfigUtils.getLocations(configLocations, validationLocations, "same reading ", file,
                regionLocations, sourceFile);
        return new SameReadingValidationLimits(Parameter.NONE, locations, validationLabelType, validationComment, validationFlag, functions[0],
                functions[1], configUnitConversion, excludeMissingsFromSameReadingPeriod);
    }

    /**
     * Builds one instance from a function block; its per-rule arrays each have exactly one
     * element.
     */
    private static SameReadingValidationLimits createFromCastor(final SameReadingFunctionsComplexType castor,
                                                                final AttributeDefs defs,
                                                                final LocationRelations relations,
                                                                final Parameters parameters,
                                                                final Locations locations,
                                                                final String file,
                                                                final ConfigFile sourceFile,
                                                                final UnitConversion configUnitConversion) {

        final NumberAttributeFunction[] deviationFunctions = ValidationConfigUtils.createMonthLimitFunctions(defs, relations,
                castor.getSameReadingDeviaton(), file, "sameReadingDeviation", sourceFile);
        final NumberAttributeFunction[] periodFunctions = ValidationConfigUtils.createMonthLimitFunctions(defs, relations,
                castor.getSameReadingPeriod(), file, "sameReadingPeriod", sourceFile);

        // bit 2: functions depend on the parameter, bit 1: functions depend on the location
        final int sourceFlags = NumberAttributeFunction.getSourceFlags(deviationFunctions) | NumberAttributeFunction.getSourceFlags(periodFunctions);
        // For example, sourceFlags 1 means only locations are referenced, so the instance keeps
        // the locations and uses Parameter.NONE for parameters; sourceFlags 3 keeps both.
        final boolean parametersUsed = (sourceFlags & 2) != 0;
        final boolean locationsUsed = (sourceFlags & 1) != 0;

        final byte[] validationLabelType = { castor.getLabel() != null ?
                ValidationConfigUtils.createValidationLabelType(castor.getLabel().toString()) : (byte) -128 };
        final String[] validationComment = { castor.getComment() };
        final int[] validationFlag = { castor.getValidationFlag().getType() };

        final boolean[] excludeMissingsFromSameReadingPeriod = { castor.getExcludeMissingsFromSameReadingPeriod() };

        return new SameReadingValidationLimits(parametersUsed ? parameters : Parameter.NONE, locationsUsed ? locations : Location.NONE,
                validationLabelType, validationComment, validationFlag, deviationFunctions, periodFunctions, configUnitConversion,
                excludeMissingsFromSameReadingPeriod);
    }

    /**
     * The arrays are stored as given, without copies. Month dependence is worked out once here, so
     * the lookups below only test booleans.
     */
    private SameReadingValidationLimits(final Parameters parameters, final Locations locations, final byte[] validationLabelTypes,
                                        final String[] validationComment,
                                        int[] validationFlag,
                                        final NumberAttributeFunction[] sameReadingDeviationFunctions,
                                        final NumberAttributeFunction[] sameReadingPeriodFunctions, final UnitConversion configUnitConversion,
                                        boolean[] excludeMissingsFromSameReadingPeriodArray) {

        // Checked only when assertions are enabled; otherwise null scopes pass through.
        assert parameters != null && locations != null;
        this.parameters = parameters;
        this.locations = locations;
        this.sameReadingDeviationFunctions = sameReadingDeviationFunctions;
        this.sameReadingPeriodFunctions = sameReadingPeriodFunctions;
        this.configUnitConversion = configUnitConversion;
        this.validationLabelTypes = validationLabelTypes;
        this.validationComment = validationComment;
        this.deviationMonthDependent = ValidationConfigUtils.isMonthDependent(sameReadingDeviationFunctions);
        this.periodMonthDependent = ValidationConfigUtils.isMonthDependent(sameReadingPeriodFunctions);
        this.monthDependent = deviationMonthDependent || periodMonthDependent;
        this.validationFlag = validationFlag;
        this.excludeMissingsFromSameReadingPeriodArray = excludeMissingsFromSameReadingPeriodArray;
    }

    /**
     * Delegates to ValidationConfigUtils.getIndex with this instance's parameter and location
     * scope.
     */
    public int getIndex(final Parameter parameter, final Location location) {
        return ValidationConfigUtils.getIndex(this.parameters, parameter, this.locations, location);
    }

    /**
     * With neither scope set, the indices come from IntArrayUtils.create with 0 and the last index
     * of the deviation function array; otherwise a single index is looked up.
     */
    public int[] getIndices(final Parameter parameter, final Location location) {
        if (this.parameters == Parameter.NONE && this.locations == Location.NONE)
            return IntArrayUtils.create(0, sameReadingDeviationFunctions.length - 1);
        return new int[] { this.getIndex(parameter, location) };
    }

    public boolean isMonthDependent() {
        return this.monthDependent;
    }

    /**
     * The month is used as the array index only when the deviation functions are month dependent,
     * and then it must be a valid index; otherwise element 0 is used. The function value is
     * narrowed to float and then converted when a unit conversion is set.
     */
    public float getSameReadingDeviation(int month, final Parameter parameter, final Location location, final long time) {
        float f = (float) sameReadingDeviationFunctions[deviationMonthDependent ? month : 0].getNumber(parameter, location, time);
        return configUnitConversion != null ? configUnitConversion.convert(f) : f;
    }

    /**
     * Same month selection as the deviation, but the value is returned without unit conversion.
     */
    public float getSameReadingPeriod(int month, final Parameter parameter, final Location location, final long time) {
        return (float) sameReadingPeriodFunctions[periodMonthDependent ? month : 0].getNumber(parameter, location, time);
    }

    public byte getSameReadingValidationLabelType(final int index) {
        return ValidationConfigUtils.getValidationLabelType(validationLabelTypes, index);
    }

    public String getSameReadingValidationComment(final int index) {
        return ValidationConfigUtils.getValidationComment(validationComment, index);
    }

    public int getSameReadingValidationFlag(final int index) {
        return ValidationConfigUtils.getValidationFlag(validationFlag, index);
    }

	/**
	 * A one-element array answers for every index, which covers the function-block form; for
	 * example, index 3 reads element 0 there. A longer array is indexed directly.
	 */
	public boolean getSameReadingExcludeMissingsFromSameReadingPeriod(int index) {
		if (excludeMissingsFromSameReadingPeriodArray == null)
			return false;
		else if (excludeMissingsFromSameReadingPeriodArray.length == 1)
			return excludeMissingsFromSameReadingPeriodArray[0];
		else
			return excludeMissingsFromSameReadingPeriodArray[index];
	}

    /**
     * For each location, sets the CSV export columns named "CSV_EXPORT_SM_RD_HRS_" plus id from
     * the period functions, and those named "CSV_EXPORT_SM_RD_DVN_" plus id from the deviation
     * functions.
     */
    void createCsvExportColumns(final AttributeDefs defs, Locations locations, Parameter parameter, String id, long time) {
        AttributeDef[] sameReadingCsvColumns = ValidationConfigUtils.getDbfExportAttributeDefs(defs, "CSV_EXPORT_SM_RD_HRS_" + id);
        AttributeDef[] sameReadingCsvColumnsDvn = ValidationConfigUtils.getDbfExportAttributeDefs(defs, "CSV_EXPORT_SM_RD_DVN_" + id);
        for (int locationIndex = 0, n = locations.size(); locationIndex < n; locationIndex++) {
            Location location = locations.get(locationIndex);
            ValidationConfigUtils.setCsvExportValues(location, sameReadingCsvColumns, defs, sameReadingPeriodFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, sameReadingCsvColumnsDvn, defs, sameReadingDeviationFunctions, parameter, time);
        }
    }

    @Override
    public long getMemorySize() {
        // Adds the shallow size and the sizes of the two function arrays, the label types and the
        // comments.
        long result = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(sameReadingDeviationFunctions) +
                MemorySizeUtils.sizeOf(sameReadingPeriodFunctions) +

                MemorySizeUtils.sizeOf(validationLabelTypes) +
                MemorySizeUtils.sizeOf(validationComment);

        // Locations are counted only when they are an UnmodifiableLocationList.
        if (this.locations instanceof UnmodifiableLocationList) {
            result += MemorySizeUtils.sizeOf(locations);
        }
        return result;
    }

}
