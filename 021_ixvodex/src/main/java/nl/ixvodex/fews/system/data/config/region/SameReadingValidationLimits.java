/*
 * Builds and holds same-reading validation limits: a deviation and a period for each location,
 * each stored as a float array filled by ValidationConfigUtils.createMonthLimits. The public
 * factory accepts one of two castor shapes. One is a list of per-location entries, whose location
 * ids are resolved against the set's locations. The other is a pair of function definitions
 * evaluated for every location of the time series set. Both paths end in the private constructor,
 * which records whether either table varies by month. Callers get a location index from
 * getLocationIndex and pass it with a month index to the limit getters; the same tables also fill
 * dbf export attributes.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.SameReadingFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ObjectArrayUtils;

public class SameReadingValidationLimits {

    private final Location[] locations;
    /**
     * The outer index follows locations, and each inner array holds the month limits built for
     * that location; sameReadingPeriod uses the same layout.
     */
    private final float[][] sameReadingDeviation;
    private final float[][] sameReadingPeriod;
    /**
     * Set only in the constructor and read through isMonthDependent.
     */
    private boolean monthDependent;

    public static SameReadingValidationLimits createFromCastor(ValidationRuleSetComplexTypeChoice3 choice,
                                                               Locations setLocations,
                                                               String validationRuleSetId,
                                                               ConfigFile configFile,
                                                               UnitConversion configUnitConversion) {
        // Both arguments are checked before the null-choice return, so they are required even when
        // no same-reading rule is configured.
        if (setLocations == null)
            throw new IllegalArgumentException("setLocations == null");
        if (validationRuleSetId == null)
            throw new IllegalArgumentException("validationRuleSetId == null");

        // No same-reading rule returns null rather than empty limits, so callers must handle null.
        if (choice == null) return null;

        // The functions form is used when present; otherwise the list form is used.
        if (choice.getSameReadingFunctions() != null)
            return createFromCastor(choice.getSameReadingFunctions(), setLocations, validationRuleSetId,
                    configFile, configUnitConversion);
        else
            return createFromCastor(choice.getSameReading(), setLocations, validationRuleSetId,
                    configFile, configUnitConversion);
    }

    private static SameReadingValidationLimits createFromCastor(SameReadingComplexType[] castor,
                                                                Locations setLocations,
                                                                String validationRuleSetId,
                                                                ConfigFile configFile, UnitConversion configUnitConversion) {
        // An empty entry list also yields null, the same as the no-choice case.
        if (castor.length == 0) return null;
        String[] locationIds = new String[castor.length];
        float[][] sameReadingDeviation = new float[castor.length][];
        float[][] sameReadingPeriod = new float[castor.length][];

        // The arrays are filled in parallel, so index i in locationIds, sameReadingDeviation and
        // sameReadingPeriod all refer to the same castor entry.
        for (int i = 0; i < castor.length; i++) {
            SameReadingComplexType item = castor[i];
            locationIds[i] = item.getLocationId();
            sameReadingDeviation[i] = ValidationConfigUtils.createMonthLimits(item.getSameReadingDeviaton(), validationRuleSetId,
                    "sameReadingDeviation", configFile, configUnitConversion);
            sameReadingPeriod[i] = ValidationConfigUtils.createMonthLimits(item.getSameReadingPeriod(), validationRuleSetId,
                    "sameReadingPeriod", configFile, configUnitConversion);
        }
        // Ids are resolved in one call after the loop, and the returned array is stored as it is,
        // so its order must match the limit rows built above.
        Location[] locations = ValidationConfigUtils.getLocations(setLocations, locationIds, "same reading ",
                validationRuleSetId, configFile);
        return new SameReadingValidationLimits(locations, sameReadingDeviation, sameReadingPeriod);
    }

    /**
     * Here every location of the time series set gets a row, because the functions are evaluated
     * per location instead of naming locations.
     */
    private static SameReadingValidationLimits createFromCastor(SameReadingFunctionsComplexType castor, Locations timeSeriesSetLocations,
                                                                String validationRuleSetId, ConfigFile configFile, UnitConversion configUnitConversion) {
        // Each function array is built once and reused for every location in the loop below.
        LocationNumberAttributeFunction[] sameReadingDeviationFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                castor.getSameReadingDeviaton(), validationRuleSetId, "sameReadingDeviation", configFile);
        LocationNumberAttributeFunction[] sameReadingPeriodFunctions = ValidationConfigUtils.createMonthLimitFunctions(
                castor.getSameReadingPeriod(), validationRuleSetId, "sameReadingPeriod", configFile);
        Location[] locations = timeSeriesSetLocations.toArray();
        float[][] sameReadingDeviation = new float[locations.length][];
        float[][] sameReadingPeriod = new float[locations.length][];
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];

            sameReadingDeviation[i] = ValidationConfigUtils.createMonthLimits(sameReadingDeviationFunctions, location,
                    validationRuleSetId, "sameReadingDeviation", configFile, configUnitConversion);
            sameReadingPeriod[i] = ValidationConfigUtils.createMonthLimits(sameReadingPeriodFunctions, location,
                    validationRuleSetId, "sameReadingPeriod", configFile, configUnitConversion);
        }
        return new SameReadingValidationLimits(locations, sameReadingDeviation, sameReadingPeriod);
    }

    private SameReadingValidationLimits(Location[] locations, float[][] sameReadingDeviation, float[][] sameReadingPeriod) {
        this.locations = locations;
        this.sameReadingDeviation = sameReadingDeviation;
        this.sameReadingPeriod = sameReadingPeriod;
        // If deviation is month dependent and period is not, the whole set still reports month
        // dependence.
        monthDependent = ValidationConfigUtils.isMonthDependent(sameReadingDeviation) || ValidationConfigUtils.isMonthDependent(sameReadingPeriod);
    }

    /**
     * With no locations held, 0 is returned so the single shared row is used; otherwise the result
     * of ObjectArrayUtils.indexOf is passed on unchanged to the getters.
     */
    public int getLocationIndex(Location location) {
        if (locations == null) return 0;
        return ObjectArrayUtils.indexOf(locations, location);
    }

    public boolean isMonthDependent() {
        return monthDependent;
    }

    /**
     * locationIndex should come from getLocationIndex so that it lines up with the outer index of
     * the table.
     */
    public float getSameReadingDeviation(int locationIndex, int monthIndex) {
        return ValidationConfigUtils.getLimit(sameReadingDeviation, locationIndex, monthIndex);
    }

    public float getSameReadingPeriod(int locationIndex, int monthIndex) {
        return ValidationConfigUtils.getLimit(sameReadingPeriod, locationIndex, monthIndex);
    }

    /**
     * Writes the limits into per-location dbf export attributes: period values go to the
     * DBF_EXPORT_SM_RD_HRS columns and deviation values go to the DBF_EXPORT_SM_RD_DVN columns,
     * each name suffixed with parameter.
     */
    void createDbfExportColumns(Location[] locations, String parameter) {
        LocationAttributeDef[] sameReadingHoursAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(
                "DBF_EXPORT_SM_RD_HRS" + parameter);
        LocationAttributeDef[] sameReadingDeviationAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(
                "DBF_EXPORT_SM_RD_DVN" + parameter);
        // without own locations a single limit set applies to all given locations
        if (this.locations != null) locations = this.locations;
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            // With own locations, i indexes both tables directly; without them, every given
            // location reads row 0, so three given locations all export sameReadingPeriod[0].
            int index = this.locations == null ? 0 : i;
            ValidationConfigUtils.setDbfExportValues(location, sameReadingHoursAttributeDefs, sameReadingPeriod[index]);
            ValidationConfigUtils.setDbfExportValues(location, sameReadingDeviationAttributeDefs, sameReadingDeviation[index]);
        }
    }
}
