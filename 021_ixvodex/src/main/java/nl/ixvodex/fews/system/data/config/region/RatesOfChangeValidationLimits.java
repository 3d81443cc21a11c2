/*
 * Holds rate-of-rise and rate-of-fall limits per location, each stored as an array of limit values
 * that may vary by month, together with one validation flag type per limit and an optional time
 * span. The public createFromCastor inspects the castor choice and hands it to one of four private
 * overloads: time-span functions, time-span entries, functions, or plain entries. The entry forms
 * build one row per configured location id and then resolve those ids to locations. The function
 * forms evaluate their functions for every location of the time series set and keep a single flag
 * type. Every overload stores limits as absolute values, and getRateOfFall negates them on read,
 * so callers get a positive rise bound and a negative fall bound.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.RateOfChangeFunctionsComplexType;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexType;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexTypeChoice;
import nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType;
import nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ObjectArrayUtils;

public class RatesOfChangeValidationLimits {
    public static final int UNRELIABLE_VALIDATION_FLAG_TYPE = 0;
    public static final int DOUBTFUL_VALIDATION_FLAG_TYPE = 1;

    /**
     * Rows of rateOfRise, rateOfFall and, for entry forms, the flag type arrays line up with this
     * array by index; when it is null, getLocationIndex returns 0 and createDbfExportColumns
     * reuses row 0.
     */
    private final Location[] locations;
    /**
     * One row per location holding the array from ValidationConfigUtils.createMonthLimits; rows
     * may be null, which makePositive skips, and values are kept non-negative.
     */
    private final float[][] rateOfRise;
    private final float[][] rateOfFall;
    /**
     * Computed once in the constructor from the arrays it receives.
     */
    private boolean monthDependent;
    /**
     * Long.MIN_VALUE marks that no time span was configured; only the public six-argument
     * constructor replaces it.
     */
    private long timeSpanInMillis = Long.MIN_VALUE;
    /**
     * One entry per location for entry forms, but a single entry shared by all locations for
     * function forms.
     */
    private final int[] rateOfRiseValidationFlagTypes;
    private final int[] rateOfFallValidationFlagTypes;

    /**
     * Checks run in a fixed priority: time-span functions first, then a non-empty time-span entry
     * array, then functions, and otherwise the plain rate-of-change entries, whose overload
     * returns null when that array is empty.
     */
    public static RatesOfChangeValidationLimits createFromCastor(ValidationRuleSetComplexTypeChoice2 choice,
                                                                 Locations timeSeriesSetLocations,
                                                                 String validationRuleSetId,
                                                                 ConfigFile configFile,
                                                                 UnitConversion configUnitConversion)
    {
        // Both required arguments are checked before the null-choice test, so a missing choice
        // still throws when either of them is null.
        if (timeSeriesSetLocations == null) {
            throw new IllegalArgumentException("timeSeriesSetLocations == null");
        }
        if (validationRuleSetId == null) {
            throw new IllegalArgumentException("validationRuleSetId == null");
        }

        // A rule set without a rate-of-change element has no limits, signalled by null rather than
        // an empty object.
        if (choice == null) {
            return null;
        }

        if (choice.getRateOfChangeFunctionsTimeSpan() != null) {
            return createFromCastor(choice.getRateOfChangeFunctionsTimeSpan(),
                    timeSeriesSetLocations,
                    validationRuleSetId,
                    configFile,
                    configUnitConversion);
        } else if (choice.getRateOfChangeTimeSpan().length > 0) {
            return createFromCastor(choice.getRateOfChangeTimeSpan(),
                    timeSeriesSetLocations,
                    validationRuleSetId,
                    configFile,
                    configUnitConversion);
        } else if (choice.getRateOfChangeFunctions() != null) {
            return createFromCastor(choice.getRateOfChangeFunctions(),
                    timeSeriesSetLocations,
                    validationRuleSetId,
                    configFile,
                    configUnitConversion);
        } else {
            return createFromCastor(choice.getRateOfChange(),
                    timeSeriesSetLocations,
                    validationRuleSetId,
                    configFile,
                    configUnitConversion);
        }
    }

    /**
     * Each castor item i supplies locationIds[i], the limit rows and the flag types at the same
     * index, so all arrays stay parallel.
     */
    private static RatesOfChangeValidationLimits createFromCastor(RateOfChangeComplexType[] castor,
                                                                  Locations timeSeriesSetLocations,
                                                                  String validationRuleSetId,
                                                                  ConfigFile configFile,
                                                                  UnitConversion configUnitConversion)
    {
        // No entries means no limits, so the caller gets null as with a missing choice.
        if (castor.length == 0) {
            return null;
        }

        String[] locationIds = new String[castor.length];
        float[][] rateOfRise = new float[castor.length][];
        float[][] rateOfFall = new float[castor.length][];
        int[] rateOfRiseValidationFlagTypes = new int[castor.length];
        int[] rateOfFallValidationFlagTypes = new int[castor.length];
        for (int i = 0; i < castor.length; i++) {
            RateOfChangeComplexType item = castor[i];
            locationIds[i] = item.getLocationId();

            // A rise/fall-different element carries separate limits and flags; otherwise a single
            // rise/fall-same element supplies both.
            RateofRiseFallDifferentComplexType different = item.getRateofRiseFallDifferent();
            if (different != null) {
                rateOfRise[i] = ValidationConfigUtils.createMonthLimits(different.getRateOfRise(), validationRuleSetId, "rateOfRise", configFile, configUnitConversion);
                rateOfFall[i] = ValidationConfigUtils.createMonthLimits(different.getRateOfFall(), validationRuleSetId, "rateOfFall", configFile, configUnitConversion);
                rateOfRiseValidationFlagTypes[i] = different.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = different.getRateOfFall().getValidationFlag().getType();
            } else {
                // Rise and fall rows point to the same array, so makePositive visits it twice;
                // this is harmless because taking the absolute value twice gives the same result.
                float[] rateOfRiseFallSame = ValidationConfigUtils.createMonthLimits(item.getRateOfRiseFallSame(), validationRuleSetId, "rateOfRiseFallSame", configFile, configUnitConversion);
                rateOfRise[i] = rateOfRiseFallSame;
                rateOfFall[i] = rateOfRiseFallSame;
                rateOfRiseValidationFlagTypes[i] = item.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = item.getRateOfRiseFallSame().getValidationFlag().getType();
            }
        }
        // Stored values become absolute; for example a configured fall of -0.5 is stored as 0.5
        // and read back as -0.5 by getRateOfFall.
        makePositive(rateOfRise);
        makePositive(rateOfFall);

        // The resolved locations become the array that getLocationIndex searches, so its order
        // must match the rows built above.
        Location[] locations = ValidationConfigUtils.getLocations(timeSeriesSetLocations,
                locationIds,
                "rate of change ",
                validationRuleSetId,
                configFile
        );
        return new RatesOfChangeValidationLimits(locations, rateOfRise, rateOfFall,
                rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes);
    }

    private static RatesOfChangeValidationLimits createFromCastor(RateOfChangeTimeSpanComplexType[] castor,
                                                                  Locations timeSeriesSetLocations,
                                                                  String validationRuleSetId,
                                                                  ConfigFile configFile,
                                                                  UnitConversion configUnitConversion)
    {
        if (castor.length == 0) {
            return null;
        }

        String[] locationIds = new String[castor.length];
        float[][] rateOfRise = new float[castor.length][];
        float[][] rateOfFall = new float[castor.length][];
        int[] rateOfRiseValidationFlagTypes = new int[castor.length];
        int[] rateOfFallValidationFlagTypes = new int[castor.length];
        // Each item overwrites this value, so only the last item's span is kept; for example,
        // spans of 1 hour then 2 hours leave 2 hours.
        long timeSpanInMillis = 0;
        for (int i = 0; i < castor.length; i++) {
            RateOfChangeTimeSpanComplexType item = castor[i];
            locationIds[i] = item.getLocationId();
            TimeSpanComplexType complexType = item.getTimeSpan();
            timeSpanInMillis = CastorUtils.createTimeSpanFromCastor(complexType);
            // The rise/fall choice sits on a nested choice object here, unlike the plain entry
            // form, but is handled the same way.
            RateOfChangeTimeSpanComplexTypeChoice choice = item.getRateOfChangeTimeSpanComplexTypeChoice();

            RateofRiseFallDifferentComplexType different = choice.getRateofRiseFallDifferent();
            if (different != null) {
                rateOfRise[i] = ValidationConfigUtils.createMonthLimits(different.getRateOfRise(), validationRuleSetId, "rateOfRise", configFile, configUnitConversion);
                rateOfFall[i] = ValidationConfigUtils.createMonthLimits(different.getRateOfFall(), validationRuleSetId, "rateOfFall", configFile, configUnitConversion);
                rateOfRiseValidationFlagTypes[i] = different.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = different.getRateOfFall().getValidationFlag().getType();
            } else {
                float[] rateOfRiseFallSame = ValidationConfigUtils.createMonthLimits(choice.getRateOfRiseFallSame(), validationRuleSetId, "rateOfRiseFallSame", configFile, configUnitConversion);
                rateOfRise[i] = rateOfRiseFallSame;
                rateOfFall[i] = rateOfRiseFallSame;
                rateOfRiseValidationFlagTypes[i] = choice.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = choice.getRateOfRiseFallSame().getValidationFlag().getType();
            }
        }
        makePositive(rateOfRise);
        makePositive(rateOfFall);

        Location[] locations = ValidationConfigUtils.getLocations(timeSeriesSetLocations,
                locationIds,
                "rate of change ",
                validationRuleSetId,
                configFile
        );
        return new RatesOfChangeValidationLimits(locations, rateOfRise, rateOfFall,
                rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, timeSpanInMillis);
    }

    /**
     * Functions are built once from the castor element and then evaluated per location, giving one
     * row per location of the time series set.
     */
    private static RatesOfChangeValidationLimits createFromCastor(RateOfChangeFunctionsComplexType castor,
                                                                  Locations timeSeriesSetLocations,
                                                                  String validationRuleSetId,
                                                                  ConfigFile configFile,
                                                                  UnitConversion configUnitConversion)
    {
        RateofRiseFallDifferentFunctionComplexType different = castor.getRateofRiseFallDifferent();
        final LocationNumberAttributeFunction[] rateOfRiseMonthFunctions;
        final LocationNumberAttributeFunction[] rateOfFallMonthFunctions;
        // Single-element flag arrays: one flag type covers all locations in the function forms.
        int[] rateOfRiseValidationFlagTypes = new int[1];
        int[] rateOfFallValidationFlagTypes = new int[1];
        if (different != null) {
            rateOfRiseMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(different.getRateOfRise(), validationRuleSetId, "rateOfRise", configFile);
            rateOfFallMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(different.getRateOfFall(), validationRuleSetId, "rateOfFall", configFile);
            rateOfRiseValidationFlagTypes[0] = different.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = different.getRateOfFall().getValidationFlag().getType();
        } else {
            // Both directions share one function array, so rise and fall rows are computed from
            // the same functions.
            LocationNumberAttributeFunction[] rateOfRiseFallSameMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(castor.getRateOfRiseFallSame(), validationRuleSetId, "rateOfRiseFallSame", configFile);
            rateOfRiseMonthFunctions = rateOfRiseFallSameMonthFunctions;
            rateOfFallMonthFunctions = rateOfRiseFallSameMonthFunctions;
            rateOfRiseValidationFlagTypes[0] = castor.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = castor.getRateOfRiseFallSame().getValidationFlag().getType();
        }

        // Rows follow the order of timeSeriesSetLocations.toArray(), which is also the array
        // stored for index lookups.
        Location[] locations = timeSeriesSetLocations.toArray();
        float[][] rateOfRise = new float[locations.length][];
        float[][] rateOfFall = new float[locations.length][];
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            // Each location gets its own limit row from evaluating the month functions for that
            // location.
            rateOfRise[i] = ValidationConfigUtils.createMonthLimits(rateOfRiseMonthFunctions, location, validationRuleSetId, "rateOfRise", configFile, configUnitConversion);
            rateOfFall[i] = ValidationConfigUtils.createMonthLimits(rateOfFallMonthFunctions, location, validationRuleSetId, "rateOfFall", configFile, configUnitConversion);
        }
        makePositive(rateOfRise);
        makePositive(rateOfFall);
        return new RatesOfChangeValidationLimits(locations, rateOfRise, rateOfFall, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes);
    }

    /**
     * Same as the functions overload, plus a single time span read from the outer castor element.
     */
    private static RatesOfChangeValidationLimits createFromCastor(RateOfChangeTimeSpanFunctionsComplexType castor,
                                                                  Locations timeSeriesSetLocations,
                                                                  String validationRuleSetId,
                                                                  ConfigFile configFile,
                                                                  UnitConversion configUnitConversion)
    {
        RateOfChangeTimeSpanFunctionsComplexTypeChoice choice = castor.getRateOfChangeTimeSpanFunctionsComplexTypeChoice();
        TimeSpanComplexType complexType = castor.getTimeSpan();
        long timeSpanInMillis = CastorUtils.createTimeSpanFromCastor(complexType);
        RateofRiseFallDifferentFunctionComplexType different = choice.getRateofRiseFallDifferent();
        final LocationNumberAttributeFunction[] rateOfRiseMonthFunctions;
        final LocationNumberAttributeFunction[] rateOfFallMonthFunctions;
        int[] rateOfRiseValidationFlagTypes = new int[1];
        int[] rateOfFallValidationFlagTypes = new int[1];
        if (different != null) {
            rateOfRiseMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(different.getRateOfRise(), validationRuleSetId, "rateOfRise", configFile);
            rateOfFallMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(different.getRateOfFall(), validationRuleSetId, "rateOfFall", configFile);
            rateOfRiseValidationFlagTypes[0] = different.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = different.getRateOfFall().getValidationFlag().getType();
        } else {
            LocationNumberAttributeFunction[] rateOfRiseFallSameMonthFunctions = ValidationConfigUtils.createMonthLimitFunctions(choice.getRateOfRiseFallSame(), validationRuleSetId, "rateOfRiseFallSame", configFile);
            rateOfRiseMonthFunctions = rateOfRiseFallSameMonthFunctions;
            rateOfFallMonthFunctions = rateOfRiseFallSameMonthFunctions;
            rateOfRiseValidationFlagTypes[0] = choice.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = choice.getRateOfRiseFallSame().getValidationFlag().getType();
        }

        Location[] locations = timeSeriesSetLocations.toArray();
        float[][] rateOfRise = new float[locations.length][];
        float[][] rateOfFall = new float[locations.length][];
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            rateOfRise[i] = ValidationConfigUtils.createMonthLimits(rateOfRiseMonthFunctions, location, validationRuleSetId, "rateOfRise", configFile, configUnitConversion);
            rateOfFall[i] = ValidationConfigUtils.createMonthLimits(rateOfFallMonthFunctions, location, validationRuleSetId, "rateOfFall", configFile, configUnitConversion);
        }
        makePositive(rateOfRise);
        makePositive(rateOfFall);
        return new RatesOfChangeValidationLimits(locations, rateOfRise, rateOfFall,
                rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, timeSpanInMillis);
    }

    /**
     * Delegates to the private constructor, which leaves timeSpanInMillis at Long.MIN_VALUE, and
     * then sets the span.
     */
    public RatesOfChangeValidationLimits(Location[] locations, float[][] rateOfRise, float[][] rateOfFall,
                                         int[] rateOfRiseValidationFlagTypes, int[] rateOfFallValidationFlagTypes,
                                         long timeSpanInMillis)
    {
        this(locations, rateOfRise, rateOfFall, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes );
        this.timeSpanInMillis = timeSpanInMillis;
    }

    private RatesOfChangeValidationLimits(Location[] locations, float[][] rateOfRise, float[][] rateOfFall,
                                          int[] rateOfRiseValidationFlagTypes, int[] rateOfFallValidationFlagTypes) {
        this.locations = locations;
        this.rateOfRise = rateOfRise;
        this.rateOfFall = rateOfFall;
        // Month dependence is true if either the rise or the fall arrays vary by month.
        this.monthDependent = ValidationConfigUtils.isMonthDependent(rateOfRise) || ValidationConfigUtils.isMonthDependent(rateOfFall);
        this.rateOfRiseValidationFlagTypes = rateOfRiseValidationFlagTypes;
        this.rateOfFallValidationFlagTypes = rateOfFallValidationFlagTypes;
    }

    /**
     * With null locations every lookup maps to row 0; otherwise the result of
     * ObjectArrayUtils.indexOf is passed on unchanged.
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
     * The locationIndex comes from getLocationIndex and the monthIndex from the caller; the lookup
     * itself is left to ValidationConfigUtils.getLimit.
     */
    public float getRateOfRise(int locationIndex, int monthIndex) {
        return ValidationConfigUtils.getLimit(rateOfRise, locationIndex, monthIndex);
    }

    public float getRateOfFall(int locationIndex, int monthIndex) {
        // Negated because fall limits are stored as absolute values; a stored 0.5 is returned as
        // -0.5.
        return -ValidationConfigUtils.getLimit(rateOfFall, locationIndex, monthIndex);
    }

    public int getRateOfRiseValidationFlagType(int locationIndex) {
        return ValidationConfigUtils.getValidationFlagType(rateOfRiseValidationFlagTypes, locationIndex);
    }

    public int getRateOfFallValidationFlagType(int locationIndex) {
        return ValidationConfigUtils.getValidationFlagType(rateOfFallValidationFlagTypes, locationIndex);
    }

    /**
     * Replaces every value in place with its absolute value and skips null rows; it is used for
     * both rise and fall arrays despite the parameter name.
     */
    private static void makePositive(float[][] rateOfRise) {
        for (int i = 0; i < rateOfRise.length; i++) {
            float[] limits = rateOfRise[i];
            if (limits != null) {
                for (int j = 0; j < limits.length; j++) {
                    limits[j] = Math.abs(limits[j]);
                }
            }
        }
    }

    /**
     * Writes fall and rise limit rows onto location attributes named from the parameter; for
     * example, parameter "H" uses the attribute definitions for "DBF_EXPORT_FALLH" and
     * "DBF_EXPORT_RISEH".
     */
    void createDbfExportColumns(Location[] locations, String parameter) {
        LocationAttributeDef[] rateOfFallAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_FALL" + parameter);
        LocationAttributeDef[] rateOfRiseAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs("DBF_EXPORT_RISE" + parameter);

        // The object's own locations, when present, replace the argument so that rows and
        // locations stay aligned.
        if (this.locations != null) {
            locations = this.locations;
        }
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            // Without own locations, every passed location receives the values of row 0.
            int index = this.locations == null ? 0 : i;
            ValidationConfigUtils.setDbfExportValues(location, rateOfFallAttributeDefs, rateOfFall[index]);
            ValidationConfigUtils.setDbfExportValues(location, rateOfRiseAttributeDefs, rateOfRise[index]);
        }
    }

    public long getTimeSpanInMillis() {
        return timeSpanInMillis;
    }
}
