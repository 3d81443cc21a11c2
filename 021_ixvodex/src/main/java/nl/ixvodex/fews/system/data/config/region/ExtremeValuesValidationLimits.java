/*
 * Holds hard and soft minimum and maximum validation limits per location and month, built from one
 * of two configuration forms: a list of explicit per-location entries, or a set of month functions
 * evaluated for every location of the time series set. The static factories read the configuration
 * into four parallel tables whose rows line up with the locations array. They then hand these to
 * the private constructor, which works out once whether any table varies by month. Callers turn a
 * location into a row with getLocationIndex, then read limits by row and month index.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ObjectArrayUtils;

public class ExtremeValuesValidationLimits {
	/**
	 * Sets the row order for the four limit tables; when null, getLocationIndex and
	 * createDbfExportColumns treat every location as row 0.
	 */
	private final Location[] locations;
	/**
	 * Has one row per entry of locations, each row holding the month limits made by
	 * ValidationConfigUtils.createMonthLimits; the other three tables share this layout.
	 */
	private final float[][] hardMins;
	private final float[][] hardMaxs;
	private final float[][] softMins;
	private final float[][] softMaxs;
	/**
	 * Assigned only in the constructor: true when any of the four tables is reported month
	 * dependent.
	 */
	private boolean monthDependent;

	public static ExtremeValuesValidationLimits createFromCastor(
			ValidationRuleSetComplexTypeChoice choice,
			Locations timeSeriesSetLocations,
			String validationRuleSetId,
			ConfigFile configFile,
			UnitConversion configUnitConversion) {
		// Both arguments are checked before the null choice check, so a missing rule set id throws
		// even when there is nothing to build.
		if (timeSeriesSetLocations == null) {
			throw new IllegalArgumentException("timeSeriesSetLocations == null");
		}
		if (validationRuleSetId == null) {
			throw new IllegalArgumentException("validationRuleSetId == null");
		}
		if (choice == null) {
			return null;
		}
		// Month functions take precedence; the explicit extreme values list is read only when no
		// functions are configured.
		if (choice.getExtremeValuesFunctions() != null) {
			return createFromCastor(choice.getExtremeValuesFunctions(),
					timeSeriesSetLocations, validationRuleSetId,
					configFile, configUnitConversion);
		}
		return createFromCastor(choice.getExtremeValues(),
				timeSeriesSetLocations, validationRuleSetId, configFile, configUnitConversion);
	}

	public static ExtremeValuesValidationLimits createFromCastor(
			ExtremeValuesComplexType[] castor,
			Locations timeSeriesSetLocations,
			String validationRuleSetId,
			ConfigFile configFile,
			UnitConversion configUnitConversion) {
		// An empty list yields null rather than an object with zero rows.
		if (castor.length == 0) {
			return null;
		}

		// Arrays are filled in the order of the configured entries, so row i of each table belongs
		// to locationIds[i].
		final String[] locationIds = new String[castor.length];
		final float[][] hardMins = new float[castor.length][];
		final float[][] hardMaxs = new float[castor.length][];
		final float[][] softMins = new float[castor.length][];
		final float[][] softMaxs = new float[castor.length][];

		for (int i = 0; i < castor.length; i++) {
			final ExtremeValuesComplexType item = castor[i];
			locationIds[i] = item.getLocationId();
			hardMins[i] = ValidationConfigUtils.createMonthLimits(
					item.getHardMin(), validationRuleSetId, "hardMin",
					configFile, configUnitConversion);
			hardMaxs[i] = ValidationConfigUtils.createMonthLimits(
					item.getHardMax(), validationRuleSetId, "hardMax",
					configFile, configUnitConversion);
			softMins[i] = ValidationConfigUtils.createMonthLimits(
					item.getSoftMin(), validationRuleSetId, "softMin",
					configFile, configUnitConversion);
			softMaxs[i] = ValidationConfigUtils.createMonthLimits(
					item.getSoftMax(), validationRuleSetId, "softMax",
					configFile, configUnitConversion);
		}
		// Ids are resolved against the time series set only after all limits are read, and the
		// entries' order is kept for the rows.
		Location[] locations = ValidationConfigUtils.getLocations(
				timeSeriesSetLocations, locationIds,
				"extreme values", validationRuleSetId,
				configFile);
		return new ExtremeValuesValidationLimits(locations, hardMins, hardMaxs, softMins, softMaxs);
	}

	public static ExtremeValuesValidationLimits createFromCastor(
			ExtremeValuesFunctionsComplexType castor,
			Locations timeSeriesSetLocations,
			String validationRuleSetId,
			ConfigFile configFile,
			UnitConversion configUnitConversion) {
		// Functions are built once and then evaluated per location below, so each location of the
		// time series set gets its own row from a single config element.
		final LocationNumberAttributeFunction[] hardMinMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(
				castor.getHardMin(), validationRuleSetId, "hardMin", configFile);
		final LocationNumberAttributeFunction[] hardMaxMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(
				castor.getHardMax(), validationRuleSetId, "hardMax", configFile);
		final LocationNumberAttributeFunction[] softMinMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(
				castor.getSoftMin(), validationRuleSetId, "softMin", configFile);
		final LocationNumberAttributeFunction[] softMaxMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(
				castor.getSoftMax(), validationRuleSetId, "softMax", configFile);

		// Rows follow the order of the time series set locations, which lets getLocationIndex find
		// each of them.
		final Location[] locations = timeSeriesSetLocations.toArray();
		final float[][] hardMins = new float[locations.length][];
		final float[][] hardMaxs = new float[locations.length][];
		final float[][] softMins = new float[locations.length][];
		final float[][] softMaxs = new float[locations.length][];
		for (int i = 0; i < locations.length; i++) {
			final Location location = locations[i];
			hardMins[i] = ValidationConfigUtils.createMonthLimits(hardMinMonthFunctions, location,
					validationRuleSetId, "hardMin", configFile, configUnitConversion);
			hardMaxs[i] = ValidationConfigUtils.createMonthLimits(hardMaxMonthFunctions, location,
					validationRuleSetId, "hardMax", configFile, configUnitConversion);
			softMins[i] = ValidationConfigUtils.createMonthLimits(softMinMonthFunctions, location,
					validationRuleSetId, "softMin", configFile, configUnitConversion);
			softMaxs[i] = ValidationConfigUtils.createMonthLimits(softMaxMonthFunctions, location,
					validationRuleSetId, "softMax", configFile, configUnitConversion);
		}
		return new ExtremeValuesValidationLimits(locations, hardMins, hardMaxs, softMins, softMaxs);
	}

	private ExtremeValuesValidationLimits(Location[] locations, float[][] hardMins, float[][] hardMaxs, float[][] softMins, float[][] softMaxs) {
		this.locations = locations;
		this.hardMins = hardMins;
		this.hardMaxs = hardMaxs;
		this.softMins = softMins;
		this.softMaxs = softMaxs;
		this.monthDependent = ValidationConfigUtils.isMonthDependent(hardMins)
				|| ValidationConfigUtils.isMonthDependent(hardMaxs)
				|| ValidationConfigUtils.isMonthDependent(softMins)
				|| ValidationConfigUtils.isMonthDependent(softMaxs);
	}

	/**
	 * Returns the row for location in the limit tables; for a location not in the array, the
	 * result is whatever ObjectArrayUtils.indexOf returns for a miss.
	 */
	public int getLocationIndex(Location location) {
		if (locations == null) {
			return 0;
		}
		return ObjectArrayUtils.indexOf(locations, location);
	}

	public boolean isMonthDependent() {
		return monthDependent;
	}

	/**
	 * Passes the whole table plus both indices to ValidationConfigUtils.getLimit; the three
	 * getters below work the same way on their own tables.
	 */
	public float getHardMin(int locationIndex, int monthIndex) {
		return ValidationConfigUtils.getLimit(hardMins, locationIndex, monthIndex);
	}

	public float getHardMax(int locationIndex, int monthIndex) {
		return ValidationConfigUtils.getLimit(hardMaxs, locationIndex, monthIndex);
	}

	public float getSoftMin(int locationIndex, int monthIndex) {
		return ValidationConfigUtils.getLimit(softMins, locationIndex, monthIndex);
	}

	public float getSoftMax(int locationIndex, int monthIndex) {
		return ValidationConfigUtils.getLimit(softMaxs, locationIndex, monthIndex);
	}

	/**
	 * Writes each location's four limit rows into dbf export attributes named by a fixed prefix
	 * plus parameter, e.g. parameter X gives DBF_EXPORT_HRDMNX for hard minimums.
	 */
	void createDbfExportColumns(Location[] locations, String parameter) {
		final LocationAttributeDef[] hardMinAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_HRDMN" + parameter);
		final LocationAttributeDef[] hardMaxAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_HRDMX" + parameter);
		final LocationAttributeDef[] softMinAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_SFTMN" + parameter);
		final LocationAttributeDef[] softMaxAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_SFTMX" + parameter);

		// Own locations override the argument; the passed array is used only when this object has
		// no locations.
		if (this.locations != null) {
			locations = this.locations;
		}

		for (int i = 0; i < locations.length; i++) {
			final Location location = locations[i];
			// Without own locations, every location takes row 0, e.g. three passed locations all
			// export hardMins[0] and the first rows of the other tables.
			final int index = this.locations == null ? 0 : i;
			ValidationConfigUtils.setDbfExportValues(location, hardMinAttributeDefs, hardMins[index]);
			ValidationConfigUtils.setDbfExportValues(location, hardMaxAttributeDefs, hardMaxs[index]);
			ValidationConfigUtils.setDbfExportValues(location, softMinAttributeDefs, softMins[index]);
			ValidationConfigUtils.setDbfExportValues(location, softMaxAttributeDefs, softMaxs[index]);
		}
	}
}
