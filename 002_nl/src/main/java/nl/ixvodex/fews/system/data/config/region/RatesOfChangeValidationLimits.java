/*
 * Turns rate-of-change validation rules from parsed configuration into objects that give, per
 * month, parameter, location and time, the allowed rate of rise and rate of fall, plus the flag
 * type, label type and comment to use when a limit is exceeded. The public createFromCastor picks
 * one of four private builders from whichever configuration form is present. Table forms give one
 * instance covering many locations, with per-row flag arrays. Function forms give one instance per
 * function element, with single-entry flag arrays. Private constructors store the arrays and work
 * out month dependence, and the getters select a month function and apply the optional unit
 * conversion.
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import static nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction.getSourceFlags;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.createMonthLimitFunctions;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.getLocations;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.getValidationComment;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.getValidationFlagType;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.getValidationLabelType;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;

public final class RatesOfChangeValidationLimits implements MemorySizeProvider {

    /**
     * Array factory for this type; newArrayFromMapped uses it to build the result arrays in
     * createFromCastor, and getMemorySize uses it for the shallow instance size.
     */
    public static final Clasz<RatesOfChangeValidationLimits> clasz = Clasz.get(RatesOfChangeValidationLimits[]::new);

    /**
     * Only used when a function-form time span cannot be parsed and the 24 hour fallback is taken.
     */
    private static final Logger log = Logger.getLogger(RatesOfChangeValidationLimits.class);

    public static final int UNRELIABLE_VALIDATION_FLAG_TYPE = 0;
    public static final int DOUBTFUL_VALIDATION_FLAG_TYPE = 1;

    private final Parameters parameters; // NONE: categorical
    private final Locations locations;  // NONE: regional
    /**
     * True when either the rise or the fall functions vary by month; it is the OR of the two
     * per-side flags set in the constructor.
     */
    private final boolean monthDependent;
    private final NumberAttributeFunction[] rateOfRiseMonthFunctions; // 0: categorical, regional
    private final NumberAttributeFunction[] rateOfFallMonthFunctions; // 0: categorical, regional
    /**
     * Not final because the time-span constructor assigns it after delegating with this(...), and
     * a delegating constructor cannot assign a final field. Builders without a time span leave it
     * at Long.MIN_VALUE, which therefore marks "no time span configured".
     */
    private long timeSpanInMillis = Long.MIN_VALUE;

    /**
     * The flag, label and comment arrays are parallel and indexed by the value from getIndex or
     * getIndices. Table builders size them to the number of configured rows; function builders
     * size them to 1.
     */
    private final int[] rateOfRiseValidationFlagTypes;
    private final int[] rateOfFallValidationFlagTypes;
    private final byte[] rateOfRiseValidationLabelTypes;
    private final byte[] rateOfFallValidationLabelTypes;
    private final String[] rateOfRiseValidationComment;
    private final String[] rateOfFallValidationComment;
    /**
     * Decides whether getRateOfRise uses the month argument to pick a function or always takes
     * element 0.
     */
    private final boolean rateOfRiseMonthDependent;
    private final boolean rateOfFallMonthDependent;
    /**
     * May be null, in which case the configured values are returned unconverted.
     */
    private final UnitConversion configUnitConversion;

    /**
     * Checks the configuration forms in a fixed order and uses the first non-empty one: functions
     * with a time span, then a table with a time span, then functions, then a plain rate-of-change
     * table. A null choice yields null, but referenceId is checked for null first, so it must be
     * non-null even then.
     */
    public static RatesOfChangeValidationLimits[] createFromCastor(
        final ValidationRuleSetComplexTypeChoice2 choice,
        final AttributeDefs attributeDefs,
        final LocationRelations locationRelations,
        final Parameters parameters,
        Locations locations,
        final String referenceId,
        final RegionLocations regionLocations,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion)
        throws ValidationException {
        // Done before the null-choice shortcut, so a null referenceId always fails here.
        Arguments.require.notNull(referenceId);
        if (choice == null)
            return null;
        else if(choice.getRateOfChangeFunctionsTimeSpanCount() > 0)
            return clasz.newArrayFromMapped(choice.getRateOfChangeFunctionsTimeSpan(),
                                            type -> createFromCastor(type, attributeDefs, locationRelations, parameters, locations, referenceId, configFile, configUnitConversion));
        else if(choice.getRateOfChangeTimeSpanCount() > 0)
            return new RatesOfChangeValidationLimits[]{createFromCastor(attributeDefs, locationRelations, choice.getRateOfChangeTimeSpan(), locations, referenceId, regionLocations, configFile, configUnitConversion)};
        else if(choice.getRateOfChangeFunctionsCount() > 0)
            return clasz.newArrayFromMapped(choice.getRateOfChangeFunctions(),
                                            type -> createFromCastor(type, attributeDefs, locationRelations, parameters, locations, referenceId, configFile, configUnitConversion));
        else
            return new RatesOfChangeValidationLimits[]{createFromCastor(attributeDefs, locationRelations, choice.getRateOfChange(), locations, referenceId, regionLocations, configFile, configUnitConversion)};
    }

    /**
     * Builds one instance from a location table: each row gives a location id and the flag, label
     * and comment for rise and fall. The result is never parameter-specific (Parameter.NONE), and
     * its locations are resolved from the row ids.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
        final AttributeDefs attributeDefs,
        final LocationRelations locationRelations,
        final RateOfChangeComplexType[] rateOfChanges,
        Locations regionLocations,
        final String referenceId,
        final RegionLocations regionTimeSeriesLocations,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion) {
        // An empty table means no rule, so null is returned before any arrays or curves are built.
        if (rateOfChanges.length==0)
            return null;
        final String[] locationIds = Clasz.strings.newArray(rateOfChanges.length);
        final int[] rateOfRiseValidationFlagTypes = new int[rateOfChanges.length];
        final int[] rateOfFallValidationFlagTypes = new int[rateOfChanges.length];
        final byte[] rateOfRiseValidationLabelTypes = new byte[rateOfChanges.length];
        final byte[] rateOfFallValidationLabelTypes = new byte[rateOfChanges.length];
        final String[] rateOfRiseValidationComment = Clasz.strings.newArray(rateOfChanges.length);
        final String[] rateOfFallValidationComment = Clasz.strings.newArray(rateOfChanges.length);

        // The utility returns the rise curves at index 0 and the fall curves at index 1, matching
        // the order in the constructor call below. A null result stops construction.
        final NumberAttributeFunction[][] rateOfChangeCurves =
            ValidationConfigUtils.createRateOfChangeMonthLimitFunctions(attributeDefs, locationRelations, rateOfChanges, regionTimeSeriesLocations, referenceId, configFile);
        if(rateOfChangeCurves == null)
            return null;

        for (int i = 0; i < rateOfChanges.length; i++) {
            RateOfChangeComplexType rateOfChange = rateOfChanges[i];
            locationIds[i] = rateOfChange.getLocationId();
            // When rise and fall are configured separately, each side reads its own flag, label
            // and comment. Otherwise the shared settings are copied into both arrays at the same
            // index.
            final RateofRiseFallDifferentComplexType rateofRiseFallDifferent = rateOfChange.getRateofRiseFallDifferent();
            if (rateofRiseFallDifferent!=null) {
                rateOfRiseValidationFlagTypes[i] = rateofRiseFallDifferent.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = rateofRiseFallDifferent.getRateOfFall().getValidationFlag().getType();
                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfRise());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfFall());
                rateOfRiseValidationComment[i] = rateofRiseFallDifferent.getRateOfRise().getComment();
                rateOfFallValidationComment[i] = rateofRiseFallDifferent.getRateOfFall().getComment();

            } else {
                rateOfRiseValidationFlagTypes[i] = rateOfChange.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = rateOfChange.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateOfChange.getRateOfRiseFallSame());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateOfChange.getRateOfRiseFallSame());
                rateOfRiseValidationComment[i] = rateOfChange.getRateOfRiseFallSame().getComment();
                rateOfFallValidationComment[i] = rateOfChange.getRateOfRiseFallSame().getComment();

            }
        }

        // Replaces the incoming locations with those resolved from the row ids. Row i's flag data
        // is then used through the index that getIndex computes against this location list.
        regionLocations = getLocations(regionLocations, locationIds, "rate of change ", referenceId, regionTimeSeriesLocations, configFile);

        return new RatesOfChangeValidationLimits(Parameter.NONE, regionLocations, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment, rateOfChangeCurves[0], rateOfChangeCurves[1], configUnitConversion);
    }

    /**
     * Same as the plain table builder, but each row also carries a time span. A
     * ValidationException from parsing a span is passed to the caller instead of being logged.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
        final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RateOfChangeTimeSpanComplexType[] rateOfChanges, Locations regionLocations, final String referenceId, final RegionLocations regionTimeSeriesLocations,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion)
        throws ValidationException {
        if (rateOfChanges.length==0)
            return null;
        final String[] locationIds = Clasz.strings.newArray(rateOfChanges.length);
        final int[] rateOfRiseValidationFlagTypes = new int[rateOfChanges.length];
        final int[] rateOfFallValidationFlagTypes = new int[rateOfChanges.length];
        final byte[] rateOfRiseValidationLabelTypes = new byte[rateOfChanges.length];
        final byte[] rateOfFallValidationLabelTypes = new byte[rateOfChanges.length];
        final String[] rateOfRiseValidationComment = Clasz.strings.newArray(rateOfChanges.length);
        final String[] rateOfFallValidationComment = Clasz.strings.newArray(rateOfChanges.length);
        // Starts at 0, not Long.MIN_VALUE, so a table with rows always gives a time span. The loop
        // assigns it once per row, so the stored value is the span of the last row.
        long timeSpanInMillis = 0;

        final NumberAttributeFunction[][] rateOfChangeCurves =
            ValidationConfigUtils.createRateOfChangeTimeSpanMonthLimitFunctions(attributeDefs, locationRelations, rateOfChanges, regionTimeSeriesLocations, referenceId, configFile);
        if(rateOfChangeCurves == null)
            return null;

        for (int i = 0; i < rateOfChanges.length; i++) {
            RateOfChangeTimeSpanComplexType rateOfChange = rateOfChanges[i];
            locationIds[i] = rateOfChange.getLocationId();
            // Overwritten on each pass; with two rows of 1 hour and 2 hours the instance ends up
            // with 7200000 ms.
            timeSpanInMillis = CastorUtils.createTimeSpanFromCastor(rateOfChange.getTimeSpan());
            RateOfChangeTimeSpanComplexTypeChoice rateOfChangeTimeSpanComplexTypeChoice = rateOfChange.getRateOfChangeTimeSpanComplexTypeChoice();
            final RateofRiseFallDifferentComplexType rateofRiseFallDifferent = rateOfChangeTimeSpanComplexTypeChoice.getRateofRiseFallDifferent();
            if (rateofRiseFallDifferent!=null) {
                rateOfRiseValidationFlagTypes[i] = rateofRiseFallDifferent.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = rateofRiseFallDifferent.getRateOfFall().getValidationFlag().getType();
                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfRise());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfFall());
                rateOfRiseValidationComment[i] = rateofRiseFallDifferent.getRateOfRise().getComment();
                rateOfFallValidationComment[i] = rateofRiseFallDifferent.getRateOfFall().getComment();

            } else {
                rateOfRiseValidationFlagTypes[i] = rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame());
                rateOfRiseValidationComment[i] = rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame().getComment();
                rateOfFallValidationComment[i] = rateOfChangeTimeSpanComplexTypeChoice.getRateOfRiseFallSame().getComment();
            }
        }

        // Resolves the row location ids in the same way as the plain table builder.
        regionLocations = getLocations(regionLocations, locationIds, "rate of change ", referenceId, regionTimeSeriesLocations, configFile);

        return new RatesOfChangeValidationLimits(Parameter.NONE, regionLocations, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment, timeSpanInMillis, rateOfChangeCurves[0], rateOfChangeCurves[1], configUnitConversion);
    }

    /**
     * Builds one instance from a single function element. Flag, label and comment each go into a
     * one-entry array at index 0. Whether the instance keeps the given parameters and locations,
     * or uses NONE, depends on what the functions themselves refer to.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
        final RateOfChangeFunctionsComplexType rateOfChange,
        final AttributeDefs attributeDefs,
        final LocationRelations locationRelations,
        final Parameters parameters,
        final Locations locations,
        final String referenceId,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion) {
        RateofRiseFallDifferentFunctionComplexType rateofRiseFallDifferent = rateOfChange.getRateofRiseFallDifferent();
        final int[] rateOfRiseValidationFlagTypes = new int[1];
        final int[] rateOfFallValidationFlagTypes = new int[1];
        final byte[] rateOfRiseValidationLabelTypes = new byte[1];
        final byte[] rateOfFallValidationLabelTypes = new byte[1];
        final String[] rateOfRiseValidationComment = new String[1];
        final String[] rateOfFallValidationComment = new String[1];

        final NumberAttributeFunction[] rateOfRiseFunctions;
        final NumberAttributeFunction[] rateOfFallFunctions;
        // Separate rise and fall settings give two independent month function arrays, each
        // labelled for its side.
        if (rateofRiseFallDifferent!=null) {
            rateOfRiseFunctions = createMonthLimitFunctions(attributeDefs, locationRelations, rateofRiseFallDifferent.getRateOfRise(), referenceId, "rateOfRise", configFile);
            rateOfFallFunctions = createMonthLimitFunctions(attributeDefs, locationRelations, rateofRiseFallDifferent.getRateOfFall(), referenceId, "rateOfFall", configFile);
            rateOfRiseValidationFlagTypes[0] = rateofRiseFallDifferent.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = rateofRiseFallDifferent.getRateOfFall().getValidationFlag().getType();
            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfRise());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfFall());
            rateOfRiseValidationComment[0] = rateofRiseFallDifferent.getRateOfRise().getComment();
            rateOfFallValidationComment[0] = rateofRiseFallDifferent.getRateOfFall().getComment();

        }
        else {
            // The shared form gives one array object used for both sides. Because of this,
            // rateOfRiseMonthDependent and rateOfFallMonthDependent always come out equal for this
            // instance.
            rateOfFallFunctions = rateOfRiseFunctions
                = createMonthLimitFunctions(attributeDefs, locationRelations, rateOfChange.getRateOfRiseFallSame(), referenceId, "rateOfRiseFallSame", configFile);
            rateOfRiseValidationFlagTypes[0] = rateOfChange.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = rateOfChange.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateOfChange.getRateOfRiseFallSame());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateOfChange.getRateOfRiseFallSame());
            rateOfRiseValidationComment[0] = rateOfChange.getRateOfRiseFallSame().getComment();
            rateOfFallValidationComment[0] = rateOfChange.getRateOfRiseFallSame().getComment();
        }

        // source flag bits: 2 = parameter dependent, 1 = location dependent
        final int sourceFlags = getSourceFlags(rateOfRiseFunctions) | getSourceFlags(rateOfFallFunctions);
        final boolean parameterDependent = (sourceFlags & 2) != 0;
        final boolean locationDependent = (sourceFlags & 1) != 0;

        // Sides that depend on neither parameter nor location give NONE for both. getIndices then
        // returns all indices instead of looking one up.
        return new RatesOfChangeValidationLimits(
            parameterDependent ? parameters : Parameter.NONE,
            locationDependent ? locations : Location.NONE,
            rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment,
            rateOfRiseFunctions, rateOfFallFunctions,
            configUnitConversion);
    }

    /**
     * Same as the function builder, but it also parses a time span. A parse failure is logged and
     * does not stop construction.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
        final RateOfChangeTimeSpanFunctionsComplexType rateOfChange,
        final AttributeDefs attributeDefs,
        final LocationRelations locationRelations,
        final Parameters parameters,
        final Locations locations,
        final String referenceId,
        final ConfigFile configFile,
        final UnitConversion configUnitConversion) {
        RateOfChangeTimeSpanFunctionsComplexTypeChoice rateOfChangeTimeSpanFunctionsComplexTypeChoice = rateOfChange.getRateOfChangeTimeSpanFunctionsComplexTypeChoice();
        TimeSpanComplexType timeSpanComplexType = rateOfChange.getTimeSpan();

        long timeSpanInMillis;
        try {
            // Unlike the table time-span builder, this one catches the ValidationException. It
            // logs it with the config file and goes on with a default span.
            timeSpanInMillis = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
        }catch (ValidationException e) {
            // 24 h × 60 min × 60 s × 1000 ms = 86400000 ms.
            timeSpanInMillis = 86400000L; // falls back to 24 hours
            log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
        }

        final RateofRiseFallDifferentFunctionComplexType rateofRiseFallDifferent = rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateofRiseFallDifferent();
        final int[] rateOfRiseValidationFlagTypes = new int[1];
        final int[] rateOfFallValidationFlagTypes = new int[1];
        final byte[] rateOfRiseValidationLabelTypes = new byte[1];
        final byte[] rateOfFallValidationLabelTypes = new byte[1];
        final String[] rateOfRiseValidationComment = new String[1];
        final String[] rateOfFallValidationComment = new String[1];

        final NumberAttributeFunction[] rateOfRiseFunctions;
        final NumberAttributeFunction[] rateOfFallFunctions;

        // Same choice between separate and shared rise/fall settings as in the function builder
        // without a time span.
        if (rateofRiseFallDifferent!=null) {
            rateOfRiseFunctions = createMonthLimitFunctions(attributeDefs, locationRelations, rateofRiseFallDifferent.getRateOfRise(), referenceId, "rateOfRise", configFile);
            rateOfFallFunctions = createMonthLimitFunctions(attributeDefs, locationRelations, rateofRiseFallDifferent.getRateOfFall(), referenceId, "rateOfFall", configFile);
            rateOfRiseValidationFlagTypes[0] = rateofRiseFallDifferent.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = rateofRiseFallDifferent.getRateOfFall().getValidationFlag().getType();
            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfRise());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateofRiseFallDifferent.getRateOfFall());
            rateOfRiseValidationComment[0] = rateofRiseFallDifferent.getRateOfRise().getComment();
            rateOfFallValidationComment[0] = rateofRiseFallDifferent.getRateOfFall().getComment();

        }
        else {
            // The shared form uses one array object for both sides, so both month-dependence flags
            // are equal.
            rateOfFallFunctions = rateOfRiseFunctions
                = createMonthLimitFunctions(attributeDefs, locationRelations, rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame(), referenceId, "rateOfRiseFallSame", configFile);
            rateOfRiseValidationFlagTypes[0] = rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame());
            rateOfRiseValidationComment[0] = rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame().getComment();
            rateOfFallValidationComment[0] = rateOfChangeTimeSpanFunctionsComplexTypeChoice.getRateOfRiseFallSame().getComment();
        }

        // source flag bits: 2 = parameter dependent, 1 = location dependent
        final int sourceFlags = getSourceFlags(rateOfRiseFunctions) | getSourceFlags(rateOfFallFunctions);
        final boolean parameterDependent = (sourceFlags & 2) != 0;
        final boolean locationDependent = (sourceFlags & 1) != 0;

        return new RatesOfChangeValidationLimits(
            parameterDependent ? parameters : Parameter.NONE,
            locationDependent ? locations : Location.NONE,
            rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment, timeSpanInMillis,
            rateOfRiseFunctions, rateOfFallFunctions,
            configUnitConversion);
    }

    /**
     * Used by the two time-span builders. It delegates all shared setup and then overrides the
     * default Long.MIN_VALUE span.
     */
    private RatesOfChangeValidationLimits(
        final Parameters parameters,
        final Locations locations,
        final int[] rateOfRiseValidationFlagTypes, final int[] rateOfFallValidationFlagTypes, final byte[] rateOfRiseValidationLabelTypes, final byte[] rateOfFallValidationLabelTypes, final String[] rateOfRiseValidationComment, final String[] rateOfFallValidationComment, long timeSpanInMillis,
        final NumberAttributeFunction[] rateOfRiseFunctions,
        final NumberAttributeFunction[] rateOfFallFunctions,
      final UnitConversion configUnitConversion) {
        this(parameters, locations, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment, rateOfRiseFunctions, rateOfFallFunctions, configUnitConversion);
        this.timeSpanInMillis = timeSpanInMillis;
    }

    /**
     * Stores the arrays as passed, without copying them. Month dependence is derived here from the
     * function arrays, so it always matches the functions stored.
     */
    private RatesOfChangeValidationLimits(
        final Parameters parameters,
        final Locations locations,
        final int[] rateOfRiseValidationFlagTypes, final int[] rateOfFallValidationFlagTypes, final byte[] rateOfRiseValidationLabelTypes, final byte[] rateOfFallValidationLabelTypes, final String[] rateOfRiseValidationComment, final String[] rateOfFallValidationComment,
        final NumberAttributeFunction[] rateOfRiseFunctions,
        final NumberAttributeFunction[] rateOfFallFunctions,
        final UnitConversion configUnitConversion){
        // Parameters and locations must be a real collection or the NONE marker, never null.
        // getIndices compares them by reference against NONE.
        assert parameters != null;
        assert locations != null;
        this.parameters = parameters;
        this.locations = locations;
        this.rateOfRiseMonthFunctions = rateOfRiseFunctions;
        this.rateOfFallMonthFunctions = rateOfFallFunctions;
        this.configUnitConversion = configUnitConversion;
        // Each side is checked separately, so a rule can vary by month for rise while fall uses
        // one function for the whole year.
        this.rateOfRiseMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfRiseFunctions);
        this.rateOfFallMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfFallFunctions);
        this.monthDependent = rateOfRiseMonthDependent || rateOfFallMonthDependent;
        this.rateOfRiseValidationFlagTypes = rateOfRiseValidationFlagTypes;
        this.rateOfFallValidationFlagTypes = rateOfFallValidationFlagTypes;
        this.rateOfRiseValidationLabelTypes = rateOfRiseValidationLabelTypes;
        this.rateOfFallValidationLabelTypes = rateOfFallValidationLabelTypes;
        this.rateOfRiseValidationComment = rateOfRiseValidationComment;
        this.rateOfFallValidationComment = rateOfFallValidationComment;
    }

    /**
     * Gives the position in the flag, label and comment arrays for a parameter and location,
     * resolved against this instance's parameters and locations.
     */
    public int getIndex(final Parameter parameter, final Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    /**
     * When neither parameter nor location narrows the rule, it returns indices from 0 to the last
     * position of rateOfFallMonthFunctions. Otherwise it returns a single looked-up index.
     */
    public int[] getIndices(final Parameter parameter, final Location location) {
        if (parameters == Parameter.NONE && locations == Location.NONE)
            return IntArrayUtils.create(0, rateOfFallMonthFunctions.length - 1);
        else
            return new int[]{getIndex(parameter, location)};
    }

    /**
     * True if either side's functions differ per month; callers can use it to see whether the
     * month argument matters.
     */
    public boolean isMonthDependent() {
        return monthDependent;
    }

    /**
     * Picks the month's function only when rise is month-dependent, else element 0, and evaluates
     * it for the given parameter, location and time. The value is narrowed to float and converted
     * if a unit conversion is set. Its sign is kept as configured.
     */
    public float getRateOfRise(final int month, final Parameter parameter, final Location location, final long time) {
        final float rateOfRise = (float) rateOfRiseMonthFunctions[rateOfRiseMonthDependent ? month : 0].getNumber(parameter, location, time);
        return configUnitConversion == null ? rateOfRise : configUnitConversion.convert(rateOfRise);
    }

    /**
     * The result is always zero or negative, whatever sign was configured: 0.5 and -0.5 both give
     * -0.5. The absolute value is taken after unit conversion, so the conversion sees the
     * configured sign.
     */
    public float getRateOfFall(final int month, final Parameter parameter, final Location location, final long time) {
        final float rateOfFall = (float) rateOfFallMonthFunctions[rateOfFallMonthDependent ? month : 0].getNumber(parameter, location, time);
        return -Math.abs(configUnitConversion == null ? rateOfFall : configUnitConversion.convert(rateOfFall));
    }

    /**
     * The index comes from getIndex or getIndices. The lookup into the per-row array is left to
     * ValidationConfigUtils.
     */
    public int getRateOfRiseValidationFlagType(final int index) {
        return getValidationFlagType(rateOfRiseValidationFlagTypes, index);
    }

    public int getRateOfFallValidationFlagType(final int index) {
        return getValidationFlagType(rateOfFallValidationFlagTypes, index);
    }

    /**
     * Label types are stored as bytes, one per configured row, or one for a function-form rule.
     */
    public byte getRateOfRiseValidationLabelType(final int index) {
        return getValidationLabelType(rateOfRiseValidationLabelTypes, index);
    }

    public byte getRateOfFallValidationLabelType(final int index) {
        return getValidationLabelType(rateOfFallValidationLabelTypes, index);
    }

    /**
     * Comments may be null where the configuration sets none; the utility decides what is returned
     * for the index.
     */
    public String getRateOfRiseValidationComment(final int index) {
        return getValidationComment(rateOfRiseValidationComment, index);
    }

    public String getRateOfFallValidationComment(final int index) {
        return getValidationComment(rateOfFallValidationComment, index);
    }

    private static void makePositive(final float[][] values) {
        for (final float[] floats : values)
            if (floats != null)
                for (int i = 0; i < floats.length; i++)
                    floats[i] = Math.abs(floats[i]);
    }

    /**
     * Writes the current rise and fall limits of each location into the location's CSV export
     * attributes. The attribute definitions are chosen by referenceId.
     */
    void createCsvExportColumns(
        final AttributeDefs attributeDefs,
        final Locations csvExportLocations,
        final Parameter parameter,
        final String referenceId,
        final long time) {
        // The definition names are built from fixed prefixes plus referenceId, so each rule set
        // writes to its own columns.
        final AttributeDef[] rateOfFallAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_RATE_OF_FALL_" + referenceId);
        final AttributeDef[] rateOfRiseAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, "CSV_EXPORT_RATE_OF_RISE_" + referenceId);

        // A rule not tied to locations is exported for every location in the given export set. A
        // location-specific rule exports only its own locations.
        final Locations locations = this.locations == Location.NONE ? csvExportLocations : this.locations;
        final int locationCount = locations.size();
        for (int i = 0; i < locationCount; i++) {
            final Location location = locations.get(i);
            // Fall values are written before rise values for each location, both evaluated for the
            // given parameter and time.
            ValidationConfigUtils.setCsvExportValues(location, rateOfFallAttributeDefs, attributeDefs, rateOfFallMonthFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, rateOfRiseAttributeDefs, attributeDefs, rateOfRiseMonthFunctions, parameter, time);
        }
    }

    /**
     * Gives Long.MIN_VALUE for rules built without a time span; otherwise it holds the parsed span
     * in milliseconds.
     */
    public long getTimeSpanInMillis() {
        return timeSpanInMillis;
    }

    @Override
    public long getMemorySize() {
        // Counts the shallow object plus the function, flag, label and comment arrays of both
        // sides. The parameters and the unit conversion are not counted. Locations are counted
        // only when they are not a LocationSet.
        return clasz.getShallowMemorySize()
            + sizeOf(rateOfFallMonthFunctions)
            + sizeOf(rateOfFallValidationFlagTypes)
            + sizeOf(rateOfFallValidationLabelTypes)
            + sizeOf(rateOfFallValidationComment)
            + sizeOf(rateOfRiseMonthFunctions)
            + sizeOf(rateOfRiseValidationFlagTypes)
            + sizeOf(rateOfRiseValidationLabelTypes)
            + sizeOf(rateOfRiseValidationComment)
            + (!(locations instanceof LocationSet) ? sizeOf(locations) : 0);
    }

}
