/*
 * Holds the same-reading validation limits for one rule: for each index, a deviation function, a
 * period function, a label type, a comment, a flag and an exclude-missings setting. The public
 * createFromCastor picks between two forms. A list of same-reading functions gives one instance
 * per entry, with one label, comment and flag each. Per-location readings give a single instance
 * whose arrays have one slot per reading, in the order the readings were configured. Callers
 * resolve an index with getIndex or getIndices and pass it to the getters. The getters only use
 * the index when the values vary per month or per reading; otherwise they read slot 0.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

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

@Immutable
public final class SameReadingValidationLimits implements MemorySizeProvider {

	/**
	 * Clasz handle used to build result arrays in createFromCastor and to get the shallow size in
	 * getMemorySize.
	 */
	public static final Clasz<SameReadingValidationLimits> clasz = Clasz.get(SameReadingValidationLimits.class);

	private final Parameters parameters;
	private final Locations locations;
	/**
	 * One entry per reading in the per-location form, a single entry in the functions form; -0x80
	 * is stored when no label is configured.
	 */
	private final byte[] validationLabelTypes;
	private final String[] validationComment;
	private final int[] validationFlag;
	private final boolean monthDependent;
	/**
	 * Only indexed by the caller's index when deviationMonthDependent is set; otherwise element 0
	 * is the only one read.
	 */
	private final NumberAttributeFunction[] sameReadingDeviationFunctions;
    private final NumberAttributeFunction[] sameReadingPeriodFunctions;
    private final boolean deviationMonthDependent;
	private final boolean periodMonthDependent;
	@Nullable private final UnitConversion configUnitConversion;
	/**
	 * Parallel to the readings in the per-location form, or a single element applied to every
	 * index in the functions form.
	 */
	@Nullable private final boolean[] excludeMissingsFromSameReadingPeriodArray;

	/**
	 * Validates parameters, locations and configFile before the null check on choice, so a null
	 * choice with a null parameters argument still fails. When at least one same-reading functions
	 * element is present, each one maps to its own instance and the readings are ignored.
	 * Otherwise the result is a one-element array holding whatever the per-location factory
	 * returns, and that can be null.
	 */
	@Nullable
	public static SameReadingValidationLimits[] createFromCastor(@Nullable ValidationRuleSetComplexTypeChoice3 choice,
																 AttributeDefs attrDefs, LocationRelations locationRelations, Parameters parameters,
																 Locations locations, String configFile, RegionLocations regionLocations,
																 ConfigFile file, UnitConversion configUnitConversion) {
		Arguments.require.notNull(parameters).notNull(locations).notNull(configFile);
		if (choice == null) return null;
		if (choice.getSameReadingFunctionsCount() > 0) {
			return clasz.newArrayFromMapped(choice.getSameReadingFunctions(), sameReadingFunctions ->
					createFromCastor(sameReadingFunctions, attrDefs, locationRelations, parameters, locations,
							configFile, file, configUnitConversion));
		} else {
			return new SameReadingValidationLimits[] {
					createFromCastor(attrDefs, locationRelations, choice.getSameReading(), locations, configFile,
							regionLocations, file, configUnitConversion)
			};
		}
	}

	/**
	 * Builds one instance from per-location readings and returns null when there are no readings
	 * or when no month limit functions can be created. The returned limits array is read as
	 * deviation functions at 0 and period functions at 1. The label, comment, flag and exclude
	 * arrays are filled in the same order as the readings, so index i always refers to
	 * readings[i]. Parameters are always NONE in this form. The locations come from resolving the
	 * reading location ids against allLocations.
	 */
	@Nullable
    private static SameReadingValidationLimits createFromCastor(AttributeDefs attrDefs, LocationRelations locationRelations,
																SameReadingComplexType[] readings, Locations allLocations, String configFile,
																RegionLocations regionLocations, ConfigFile file,
																UnitConversion configUnitConversion) {
		if (readings.length == 0) return null;
		final String[] locationIds = Clasz.strings.newArray(readings.length);
		final byte[] validationLabelTypes = new byte[readings.length];
		final String[] validationComment = Clasz.strings.newArray(readings.length);
		final int[] validationFlag = new int[readings.length];
		final boolean[] excludeMissingsFromSameReadingPeriodArray = new boolean[readings.length];
		final NumberAttributeFunction[][] limits = ValidationConfigUtils.createSameReadingMonthLimitFunctions(
				attrDefs, locationRelations, readings, regionLocations, configFile, file);
		if (limits == null) return null;
		for (int i = 0; i < readings.length; i++) {
			final SameReadingComplexType reading = readings[i];
			locationIds[i] = reading.getLocationId();
			// A reading without a label gets -0x80 rather than a converted label type.
			validationLabelTypes[i] = reading.getLabel()!=null?ValidationConfigUtils.createValidationLabelType(reading.getLabel().toString()): -0x80;
			validationComment[i] = reading.getComment();
			validationFlag[i] = reading.getValidationFlag().getType();
			excludeMissingsFromSameReadingPeriodArray[i] = reading.getExcludeMissingsFromSameReadingPeriod();
		}
		final Locations limitLocations = ValidationConfigUtils.getLocations(
				allLocations, locationIds,"same reading ", configFile, regionLocations, file);
		return new SameReadingValidationLimits(Parameter.NONE, limitLocations,
				validationLabelTypes, validationComment, validationFlag,limits[0], limits[1], configUnitConversion,
				excludeMissingsFromSameReadingPeriodArray);
	}

	/**
	 * Builds one instance from a single functions element. Parameters and locations are kept only
	 * when at least one of the two function arrays depends on them; otherwise NONE is used. For
	 * example, deviation flags 1 and period flags 0 give sourceFlags 1, so the instance keeps
	 * allLocations and uses Parameter.NONE.
	 */
	private static SameReadingValidationLimits createFromCastor(SameReadingFunctionsComplexType choice, AttributeDefs attrDefs, LocationRelations locationRelations,
																Parameters allParameters, Locations allLocations, String configFile,
																ConfigFile file, UnitConversion configUnitConversion) {
		final NumberAttributeFunction[] sameReadingDeviationFunctions = ValidationConfigUtils.createMonthLimitFunctions(
				attrDefs, locationRelations, choice.getSameReadingDeviaton(), configFile, "sameReadingDeviation", file);
        final NumberAttributeFunction[] sameReadingPeriodFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                attrDefs, locationRelations, choice.getSameReadingPeriod(), configFile, "sameReadingPeriod", file);
        // Combines the flags of both arrays so that a dependency in either one keeps the matching
        // parameter or location set.
        final int sourceFlags = NumberAttributeFunction.getSourceFlags(sameReadingDeviationFunctions) | NumberAttributeFunction.getSourceFlags(sameReadingPeriodFunctions);
		// flag 2 marks parameter dependent functions, flag 1 location dependent functions
		boolean hasParameters = (sourceFlags & 2) != 0;
		boolean hasLocations = (sourceFlags & 1) != 0;
		final byte[] validationLabelTypes = new byte[]{choice.getLabel()!=null? ValidationConfigUtils.createValidationLabelType(choice.getLabel().toString()): -0x80};
		final String[] validationComment = new String[]{choice.getComment()};
		final int[] validationFlag = new int[]{choice.getValidationFlag().getType()};
		final boolean[] excludeMissingsFromSameReadingPeriodArray = new boolean[]{choice.getExcludeMissingsFromSameReadingPeriod()};
		final Parameters parameters = hasParameters ? allParameters : Parameter.NONE;
        final Locations locations = hasLocations ? allLocations : Location.NONE;
		return new SameReadingValidationLimits(parameters, locations, validationLabelTypes, validationComment,
                validationFlag, sameReadingDeviationFunctions, sameReadingPeriodFunctions, configUnitConversion,
				excludeMissingsFromSameReadingPeriodArray);
	}

	private SameReadingValidationLimits(Parameters parameters, Locations locations,
										byte[] validationLabelTypes, String[] validationComment,
										int[] validationFlag, NumberAttributeFunction[] sameReadingDeviationFunctions,
										NumberAttributeFunction[] sameReadingPeriodFunctions, @Nullable UnitConversion configUnitConversion,
										@Nullable boolean[] excludeMissingsFromSameReadingPeriodArray) {
		this.parameters = parameters;
		this.locations = locations;
		this.sameReadingDeviationFunctions = sameReadingDeviationFunctions;
		this.sameReadingPeriodFunctions = sameReadingPeriodFunctions;
		this.configUnitConversion = configUnitConversion;
		this.validationLabelTypes = validationLabelTypes;
		this.validationComment = validationComment;
		// Month dependence is computed for each array separately, because each getter uses it to
		// decide whether to index into its own array or always read element 0.
		this.deviationMonthDependent = ValidationConfigUtils.isMonthDependent(this.sameReadingDeviationFunctions);
		this.periodMonthDependent = ValidationConfigUtils.isMonthDependent(this.sameReadingPeriodFunctions);
		this.monthDependent = this.deviationMonthDependent || this.periodMonthDependent;
		this.validationFlag = validationFlag;
		this.excludeMissingsFromSameReadingPeriodArray = excludeMissingsFromSameReadingPeriodArray;
	}

	/**
	 * Index into the per-index arrays for the given parameter and location, resolved against the
	 * parameters and locations kept by this instance.
	 */
	public int getIndex(Parameter parameter, Location location) {
		return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
	}

	/**
	 * When both parameters and locations are NONE, no single slot can be chosen. It then passes 0
	 * and the last deviation-function index to IntArrayUtils.create so that every slot is covered.
	 * Otherwise it returns the one index from getIndex.
	 */
	public int[] getIndices(Parameter parameter, Location location) {
		if (parameters.isNone() && locations.isNone())
			return IntArrayUtils.create(0, sameReadingDeviationFunctions.length - 1);
		return new int[] { getIndex(parameter, location) };
	}

	public boolean isMonthDependent() {
		return monthDependent;
	}

	/**
	 * Month dependence alone is enough to say yes. Otherwise the deviation functions and then the
	 * period functions are asked whether they vary over time for this location.
	 */
	public boolean isTimeDependent(Location location) {
		if (monthDependent)
			return true;
		if (NumberAttributeFunction.isTimeDependent(sameReadingDeviationFunctions, location))
			return true;
	    return NumberAttributeFunction.isTimeDependent(sameReadingPeriodFunctions, location);
    }

	/**
	 * For example, with deviationMonthDependent false and index 5, element 0 is evaluated. The
	 * configured unit conversion is applied only to the deviation, never to the period.
	 */
	public float getSameReadingDeviation(int index, Parameter parameter, Location location, long time) {
		float deviation = (float)sameReadingDeviationFunctions[deviationMonthDependent?index:0].getNumber(parameter, location, time);
		return configUnitConversion!=null?configUnitConversion.convert(deviation):deviation;
	}

	public float getSameReadingPeriod(int index, Parameter parameter, Location location, long time) {
		return (float) sameReadingPeriodFunctions[periodMonthDependent?index:0].getNumber(parameter, location, time);
	}

	public byte getSameReadingValidationLabelType(int index) {
		return ValidationConfigUtils.getValidationLabelType(validationLabelTypes, index);
	}

	@Nullable
	public String getSameReadingValidationComment(int index) {
		return ValidationConfigUtils.getValidationComment(validationComment, index);
	}

	public int getSameReadingValidationFlag(int index) {
		return ValidationConfigUtils.getValidationFlag(validationFlag, index);
	}

	/**
	 * A null array gives false. A one-element array answers for every index, which is the
	 * functions form. Otherwise the index must lie within the per-reading array.
	 */
	public boolean getSameReadingExcludeMissingsFromSameReadingPeriod(int index) {
		if (excludeMissingsFromSameReadingPeriodArray == null)
			return false;
		if (excludeMissingsFromSameReadingPeriodArray.length == 1)
			return excludeMissingsFromSameReadingPeriodArray[0];
		return excludeMissingsFromSameReadingPeriodArray[index];
	}

	/**
	 * Looks up export attribute definitions named from the suffix, using HRS for the period and
	 * DVN for the deviation. It then writes the values of both function arrays, evaluated at the
	 * given time and parameter, for each location in allLocations.
	 */
	void createCsvExportColumns(AttributeDefs attrDefs, Locations allLocations, Parameter parameter, String sufix, long time) {
		final AttributeDef[] sameReadingPeriodDbfExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(
				attrDefs, String.format("CSV_EXPORT_SM_RD_HRS_%s", sufix));
		final AttributeDef[] sameReadingDeviationDbfExportAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(
				attrDefs, String.format("CSV_EXPORT_SM_RD_DVN_%s", sufix));
		allLocations.forEach(location -> {
			ValidationConfigUtils.setCsvExportValues(location, sameReadingPeriodDbfExportAttributeDefs, attrDefs,
					sameReadingPeriodFunctions, parameter, time);
			ValidationConfigUtils.setCsvExportValues(location, sameReadingDeviationDbfExportAttributeDefs, attrDefs,
					sameReadingDeviationFunctions, parameter, time);
		});
	}

    @Override
	public long getMemorySize() {
		// Returns 0 for an instance already counted so that shared instances add to a total only
		// once.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		long size = clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(sameReadingDeviationFunctions) +
				MemorySizeUtils.sizeOf(sameReadingPeriodFunctions) +
				MemorySizeUtils.sizeOf(validationLabelTypes) +
				MemorySizeUtils.sizeOf(validationComment) +
				MemorySizeUtils.sizeOf(validationFlag);
		// The locations collection is counted only when it is an UnmodifiableLocationList; other
		// Locations values, such as NONE, add nothing.
		if (locations instanceof UnmodifiableLocationList)
			size += MemorySizeUtils.sizeOf(locations);
		return size;
	}

}
