/*
 * Builds per-location, per-month limits for temporary-shift validation from parsed validation-rule
 * configuration. The configuration comes in two forms: an explicit list of items, one per location
 * id, or functions that are evaluated for every location of the time series set. Both forms
 * produce three parallel arrays, where locations[i] pairs with rateOfTemporaryShift[i] and
 * temporaryShiftPeriod[i]. Callers first turn a Location into a row with getLocationIndex, then
 * read a limit with that row and a month index. Whether any limit varies by month is worked out
 * once, in the constructor.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.TemporaryShiftComplexType;
import nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ObjectArrayUtils;

public class TemporaryShiftValidationLimits {
    private final Location[] locations;
    private final float[][] rateOfTemporaryShift;
    private final float[][] temporaryShiftPeriod;
    private boolean monthDependent;

    /**
     * Checks the required arguments first, so a missing location set or rule set id fails even
     * when choice is null. A null choice means no temporary-shift rule and gives null. When the
     * function form is present it wins, and the item list is not read.
     */
    public static TemporaryShiftValidationLimits createFromCastor(ValidationRuleSetComplexTypeChoice4 choice, Locations timeSeriesSetLocations,
                                                                  String validationRuleSetId, ConfigFile configFile, UnitConversion configUnitConversion) {
        if (timeSeriesSetLocations == null) {
            throw new IllegalArgumentException("timeSeriesSetLocations == null");
        }
        if (validationRuleSetId == null) {
            throw new IllegalArgumentException("validationRuleSetId == null");
        }
        if (choice == null) {
            return null;
        }
        if (choice.getTemporaryShiftFunctions() != null) {
            return createFromCastor(choice.getTemporaryShiftFunctions(), timeSeriesSetLocations,
                    validationRuleSetId, configFile, configUnitConversion);
        } else {
            return createFromCastor(choice.getTemporaryShift(), timeSeriesSetLocations,
                    validationRuleSetId, configFile, configUnitConversion);
        }
    }

    private static TemporaryShiftValidationLimits createFromCastor(TemporaryShiftComplexType[] castor,
                                                                   Locations timeSeriesSetLocations,
                                                                   String validationRuleSetId,
                                                                   ConfigFile configFile,
                                                                   UnitConversion configUnitConversion) {
        // An empty item list gives null, so callers get no limits object at all rather than one
        // with zero rows.
        if (castor.length == 0) {
            return null;
        }
        // Row i of all three arrays comes from castor[i], which keeps the location ids and both
        // limit tables aligned by position.
        String[] locationIds = new String[castor.length];
        float[][] rateOfTemporaryShift = new float[castor.length][];
        float[][] temporaryShiftPeriod = new float[castor.length][];

        for (int i = 0; i < castor.length; i++) {
            TemporaryShiftComplexType item = castor[i];
            locationIds[i] = item.getLocationId();
            rateOfTemporaryShift[i] = ValidationConfigUtils.createMonthLimits(item.getRateOfTemporaryShift(), validationRuleSetId,
                    "rateOfTemporaryShift", configFile, configUnitConversion);
            temporaryShiftPeriod[i] = ValidationConfigUtils.createMonthLimits(item.getTemporaryShiftPeriod(), validationRuleSetId,
                    "temporaryShiftPeriod", configFile, configUnitConversion);
        }
        // Location ids are resolved only against the time series set's locations, and the
        // resulting array keeps the same row order as the item list.
        Location[] locations = ValidationConfigUtils.getLocations(timeSeriesSetLocations, locationIds,
                "temporary shift validation", validationRuleSetId, configFile);
        return new TemporaryShiftValidationLimits(locations, rateOfTemporaryShift, temporaryShiftPeriod);
    }

    /**
     * Builds the month functions for both limits once, then evaluates them for each location of
     * the time series set. Every location of the set therefore gets its own row, whether or not
     * the configuration names it.
     */
    private static TemporaryShiftValidationLimits createFromCastor(TemporaryShiftFunctionsComplexType castor,
                                                                   Locations timeSeriesSetLocations,
                                                                   String validationRuleSetId,
                                                                   ConfigFile configFile,
                                                                   UnitConversion configUnitConversion) {

        LocationNumberAttributeFunction[] rateOfTemporaryShiftMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(castor.getRateOfTemporaryShift(), validationRuleSetId,
                "rateOfTemporaryShift", configFile);
        LocationNumberAttributeFunction[] temporaryShiftPeriodMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(castor.getTemporaryShiftPeriod(), validationRuleSetId,
                "temporaryShiftPeriod", configFile);

        // Rows follow the order of the set's own location array, which is the order
        // getLocationIndex searches.
        Location[] locations = timeSeriesSetLocations.toArray();
        float[][] rateOfTemporaryShift = new float[locations.length][];
        float[][] temporaryShiftPeriod = new float[locations.length][];
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            rateOfTemporaryShift[i] = ValidationConfigUtils.createMonthLimits(
                    rateOfTemporaryShiftMonthFunctions,
                    location,
                    validationRuleSetId,
                    "rateOfTemporaryShift",
                    configFile,
                    configUnitConversion);
            temporaryShiftPeriod[i] = ValidationConfigUtils.createMonthLimits(
                    temporaryShiftPeriodMonthFunctions,
                    location,
                    validationRuleSetId,
                    "temporaryShiftPeriod",
                    configFile,
                    configUnitConversion);
        }
        return new TemporaryShiftValidationLimits(locations, rateOfTemporaryShift, temporaryShiftPeriod);
    }


    /**
     * The arrays are stored as given, without copying, so they must keep the same length and row
     * order as locations.
     */
    private TemporaryShiftValidationLimits(Location[] locations, float[][] rateOfTemporaryShift, float[][] temporaryShiftPeriod) {
        this.locations = locations;
        this.rateOfTemporaryShift = rateOfTemporaryShift;
        this.temporaryShiftPeriod = temporaryShiftPeriod;
        // The flag is true when either limit table varies by month according to
        // ValidationConfigUtils. It is computed once here because the fields never change
        // afterwards.
        monthDependent = ValidationConfigUtils.isMonthDependent(rateOfTemporaryShift) || ValidationConfigUtils.isMonthDependent(temporaryShiftPeriod);
    }

    /**
     * Returns the row of location in the parallel arrays. When there is no locations array, every
     * location maps to row 0.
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
     * locationIndex should come from getLocationIndex. The array lookup and the handling of
     * monthIndex are left to ValidationConfigUtils.getLimit.
     */
    public float getRateOfTemporaryShift(int locationIndex, int monthIndex) {
        return ValidationConfigUtils.getLimit(rateOfTemporaryShift, locationIndex, monthIndex);
    }

    /**
     * Reads the period table in the same way as the rate table, using the same row and month
     * indices.
     */
    public float getTemporaryShiftPeriod(int locationIndex, int monthIndex) {
        return ValidationConfigUtils.getLimit(temporaryShiftPeriod, locationIndex, monthIndex);
    }

}
