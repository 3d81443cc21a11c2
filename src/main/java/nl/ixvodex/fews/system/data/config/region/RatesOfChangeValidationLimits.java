/*
 * Turns rate-of-change validation config into limits and answers lookups on them: for each index,
 * a maximum rise rate, a maximum fall rate, and the flag type, label type and comment to use when
 * a value breaks either limit. The public createFromCastor checks four config forms in a fixed
 * order and builds one instance per config element; per-location tables and function-based limits
 * each have a plain and a time-span variant. A caller first gets an index from getIndex or
 * getIndices, then passes that same index to the rate and validation getters. Rates come from
 * NumberAttributeFunction arrays evaluated at a time, with an optional unit conversion applied.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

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
import nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every field except timeSpanInMillis is final, and the constructors keep the passed arrays
 * without copying them. The rise and fall arrays are parallel: slot i of each flag, label and
 * comment array belongs to the same location or function entry.
 */
@Immutable
public final class RatesOfChangeValidationLimits implements MemorySizeProvider {
    public static final Clasz<RatesOfChangeValidationLimits> clasz = Clasz.get(RatesOfChangeValidationLimits.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Type codes of the flag enum values, looked up by name once when the class loads, so callers
     * can compare the ints returned by the flag getters against them.
     */
    public static final int UNRELIABLE_VALIDATION_FLAG_TYPE = RateOfChangeValidationLimitFlagEnumStringType.valueOf("unreliable").getType();
    public static final int DOUBTFUL_VALIDATION_FLAG_TYPE = RateOfChangeValidationLimitFlagEnumStringType.valueOf("doubtful").getType();
    public static final int PERSISTENT_UNRELIABLE_FLAG_TYPE = RateOfChangeValidationLimitFlagEnumStringType.valueOf("persistent unreliable").getType();

    private final Parameters parameters;
    private final Locations locations;

    /**
     * True when either the rise or the fall functions vary by month. It is derived in the
     * constructor and checked first by isTimeDependent.
     */
    private final boolean monthDependent;
    /**
     * For per-location limits these arrays come from row 0 (rise) and row 1 (fall) of the month
     * limit function table. For function-based limits they are the arrays built from the rise and
     * fall config, which can be the same array object.
     */
    private final NumberAttributeFunction[] rateOfRiseMonthFunctions;
    private final NumberAttributeFunction[] rateOfFallMonthFunctions;
    /**
     * Long.MIN_VALUE means no time span was configured. Only the time-span constructor overwrites
     * it, so getTimeSpanInMillis returns this sentinel for the other two forms.
     */
    private long timeSpanInMillis = Long.MIN_VALUE;

    /**
     * One byte per entry: one per location for per-location limits, and a single slot for
     * function-based limits.
     */
    private final byte[] rateOfRiseValidationFlagTypes;
    private final byte[] rateOfFallValidationFlagTypes;

    private final byte[] rateOfRiseValidationLabelTypes;
    private final byte[] rateOfFallValidationLabelTypes;

    private final String[] rateOfRiseValidationComment;
    private final String[] rateOfFallValidationComment;
    /**
     * Decide per direction whether getRateOfRise and getRateOfFall use the caller's index or
     * always slot 0.
     */
    private final boolean rateOfRiseMonthDependent;
    private final boolean rateOfFallMonthDependent;

    /**
     * Null means rates are returned in the config's own unit without conversion.
     */
    @Nullable
    private final UnitConversion configUnitConversion;

    /**
     * Returns null when no rule set choice is given. Otherwise it returns one instance for a
     * per-location table, or one instance per element for function lists.
     */
    @Nullable
    public static RatesOfChangeValidationLimits[] createFromCastor(
            @Nullable ValidationRuleSetComplexTypeChoice2 validationRuleSetChoice,
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            Parameters parameters,
            Locations locations,
            String parameterId,
            RegionLocations regionLocations,
            ConfigFile configFile,
            UnitConversion configUnitConversion) {
        // parameterId is checked even when the choice is null, so a missing id fails before the
        // early return.
        Arguments.require.notNull(parameterId);
        if (validationRuleSetChoice == null)
            return null;

        // Order of precedence: time-span functions, then time-span table, then functions, then the
        // plain rateOfChange table. Only the first non-empty form is used, and the others are
        // ignored. Each mapped function element goes to the overload that matches its type, with
        // parameterId passed as the context string.
        if (validationRuleSetChoice.getRateOfChangeFunctionsTimeSpanCount() > 0)
            return clasz.newArrayFromMapped(validationRuleSetChoice.getRateOfChangeFunctionsTimeSpan(), rateOfChangeFunctionsType ->
                    createFromCastor(rateOfChangeFunctionsType, attributeDefs, locationRelations, parameters, locations, parameterId, configFile, configUnitConversion));
         else if (validationRuleSetChoice.getRateOfChangeTimeSpanCount() > 0)
            return new RatesOfChangeValidationLimits[]{createFromCastor(attributeDefs, locationRelations, validationRuleSetChoice.getRateOfChangeTimeSpan(), locations,
                    parameterId, regionLocations, configFile, configUnitConversion)};
         else if (validationRuleSetChoice.getRateOfChangeFunctionsCount() > 0)
            return clasz.newArrayFromMapped(validationRuleSetChoice.getRateOfChangeFunctions(), rateOfChangeFunctionsType ->
                    createFromCastor(rateOfChangeFunctionsType, attributeDefs, locationRelations, parameters, locations, parameterId, configFile, configUnitConversion));
        else
            return new RatesOfChangeValidationLimits[]{createFromCastor(attributeDefs, locationRelations, validationRuleSetChoice.getRateOfChange(), locations,
                    parameterId, regionLocations, configFile, configUnitConversion)};
    }

    /**
     * Builds one instance from a per-location table. Entry i fills slot i of every array, and the
     * instance is not parameter dependent. It returns null when the table is empty or the month
     * limit functions cannot be built.
     */
    @Nullable
    private static RatesOfChangeValidationLimits createFromCastor(
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            RateOfChangeComplexType[] rateOfChangeArray,
            Locations locations,
            String parameterId,
            RegionLocations regionLocations,
            ConfigFile configFile,
            UnitConversion configUnitConversion) {
        if (rateOfChangeArray.length == 0) return null;

        // Collected in table order so that getLocations can resolve them into the Locations that
        // index the parallel arrays.
        String[] locationIds = Clasz.strings.newArray(rateOfChangeArray.length);

        byte[] rateOfRiseValidationFlagTypes = new byte[rateOfChangeArray.length];
        byte[] rateOfFallValidationFlagTypes = new byte[rateOfChangeArray.length];

        byte[] rateOfRiseValidationLabelTypes = new byte[rateOfChangeArray.length];
        byte[] rateOfFallValidationLabelTypes = new byte[rateOfChangeArray.length];

        String[] rateOfRiseValidationComment = Clasz.strings.newArray(rateOfChangeArray.length);
        String[] rateOfFallValidationComment = Clasz.strings.newArray(rateOfChangeArray.length);
        // The month functions are built for the whole table before the loop. Row 0 feeds the rise
        // limits and row 1 feeds the fall limits in the constructor call below.
        NumberAttributeFunction[][] monthLimitFunctions = ValidationConfigUtils.createRateOfChangeMonthLimitFunctions(attributeDefs, locationRelations, rateOfChangeArray, regionLocations, parameterId, configFile);
        // A null table aborts the whole object; no partial limits are built.
        if (monthLimitFunctions == null) return null;
        for (int i = 0; i < rateOfChangeArray.length; i++) {
            RateOfChangeComplexType aux = rateOfChangeArray[i];
            locationIds[i] = aux.getLocationId();
            RateofRiseFallDifferentComplexType differentFromCastor = aux.getRateofRiseFallDifferent();
            // A rise/fall-different entry supplies separate flag, label and comment values for
            // each direction.
            if (differentFromCastor != null) {
                rateOfRiseValidationFlagTypes[i] = (byte) differentFromCastor.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = (byte) differentFromCastor.getRateOfFall().getValidationFlag().getType();

                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(differentFromCastor.getRateOfRise());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(differentFromCastor.getRateOfFall());

                rateOfRiseValidationComment[i] = differentFromCastor.getRateOfRise().getComment();
                rateOfFallValidationComment[i] = differentFromCastor.getRateOfFall().getComment();

            } else {
                // A rise/fall-same entry has one definition, so its flag, label and comment are
                // copied into both the rise and the fall slot at index i.
                rateOfRiseValidationFlagTypes[i] = (byte) aux.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = (byte) aux.getRateOfRiseFallSame().getValidationFlag().getType();

                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux.getRateOfRiseFallSame());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux.getRateOfRiseFallSame());

                rateOfRiseValidationComment[i] = aux.getRateOfRiseFallSame().getComment();
                rateOfFallValidationComment[i] = aux.getRateOfRiseFallSame().getComment();
            }
        }

        // The locations parameter is reassigned to the resolved set. The label "rate of change "
        // is passed to getLocations along with the parameter id and config file.
        locations = ValidationConfigUtils.getLocations(locations, locationIds, "rate of change ", parameterId, regionLocations, configFile);

        // This constructor leaves timeSpanInMillis at Long.MIN_VALUE.
        return new RatesOfChangeValidationLimits(
                Parameter.NONE,
                locations,
                rateOfRiseValidationFlagTypes,
                rateOfFallValidationFlagTypes,
                rateOfRiseValidationLabelTypes,
                rateOfFallValidationLabelTypes,
                rateOfRiseValidationComment,
                rateOfFallValidationComment,
                monthLimitFunctions[0],
                monthLimitFunctions[1],
                configUnitConversion);
    }

    /**
     * Time-span variant of the per-location factory. Unlike the function variant, it has no
     * one-day fallback: a failed parse makes it return null.
     */
    @Nullable
    private static RatesOfChangeValidationLimits createFromCastor(
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            RateOfChangeTimeSpanComplexType[] rateOfChangeArray,
            Locations locations,
            String parameterId,
            RegionLocations regionLocations,
            ConfigFile configFile,
            UnitConversion configUnitConversion) {
        // An empty table yields null, before any month functions are built.
        if (rateOfChangeArray.length == 0) return null;

        String[] locationIds = Clasz.strings.newArray(rateOfChangeArray.length);

        byte[] rateOfRiseValidationFlagTypes = new byte[rateOfChangeArray.length];
        byte[] rateOfFallValidationFlagTypes = new byte[rateOfChangeArray.length];

        byte[] rateOfRiseValidationLabelTypes = new byte[rateOfChangeArray.length];
        byte[] rateOfFallValidationLabelTypes = new byte[rateOfChangeArray.length];

        String[] rateOfRiseValidationComment = Clasz.strings.newArray(rateOfChangeArray.length);
        String[] rateOfFallValidationComment = Clasz.strings.newArray(rateOfChangeArray.length);
        // Uses the time-span flavour of the month function builder. The row 0/row 1 rise/fall
        // layout is the same as in the plain table factory.
        NumberAttributeFunction[][] monthLimitFunctions = ValidationConfigUtils.createRateOfChangeTimeSpanMonthLimitFunctions(attributeDefs, locationRelations, rateOfChangeArray, regionLocations, parameterId, configFile);
        if (monthLimitFunctions == null) return null;

        // Only one time span is kept for the whole array. Each element that parses replaces the
        // previous value. An element whose time span fails to parse drops the whole limits object.
        long timeSpan = 0;
        for (int i = 0; i < rateOfChangeArray.length; i++) {
            RateOfChangeTimeSpanComplexType aux = rateOfChangeArray[i];
            locationIds[i] = aux.getLocationId();

            TimeSpanComplexType timeSpanT = aux.getTimeSpan();
            try {
                // A parse failure is logged and no limits object is built.
                timeSpan = CastorUtils.createTimeSpanFromCastor(timeSpanT, configFile);
            } catch (Exception e) {
                log.error(e);
                return null;
            }

            // The rise/fall choice sits one level deeper here than in the plain table, inside the
            // time-span choice element.
            RateOfChangeTimeSpanComplexTypeChoice aux2 = aux.getRateOfChangeTimeSpanComplexTypeChoice();

            RateofRiseFallDifferentComplexType aux3 = aux2.getRateofRiseFallDifferent();
            // Same split as the plain table: separate values for each direction, or a shared
            // definition copied into both slots.
            if (aux3 != null) {
                rateOfRiseValidationFlagTypes[i] = (byte) aux3.getRateOfRise().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = (byte) aux3.getRateOfFall().getValidationFlag().getType();

                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux3.getRateOfRise());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux3.getRateOfFall());

                rateOfRiseValidationComment[i] = aux3.getRateOfRise().getComment();
                rateOfFallValidationComment[i] = aux3.getRateOfFall().getComment();

            } else {
                rateOfRiseValidationFlagTypes[i] = (byte) aux2.getRateOfRiseFallSame().getValidationFlag().getType();
                rateOfFallValidationFlagTypes[i] = (byte) aux2.getRateOfRiseFallSame().getValidationFlag().getType();

                rateOfRiseValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux2.getRateOfRiseFallSame());
                rateOfFallValidationLabelTypes[i] = ValidationConfigUtils.createValidationLabelType(aux2.getRateOfRiseFallSame());

                rateOfRiseValidationComment[i] = aux2.getRateOfRiseFallSame().getComment();
                rateOfFallValidationComment[i] = aux2.getRateOfRiseFallSame().getComment();
            }

        }
        // Locations are resolved only after every entry's time span has parsed, because a failure
        // returns early inside the loop.
        locations = ValidationConfigUtils.getLocations(locations, locationIds, "rate of change ", parameterId, regionLocations, configFile);

        // Passes the last parsed time span. With two entries of one hour and two hours, the object
        // keeps two hours for all locations.
        return new RatesOfChangeValidationLimits(
                Parameter.NONE,
                locations,
                rateOfRiseValidationFlagTypes,
                rateOfFallValidationFlagTypes,
                rateOfRiseValidationLabelTypes,
                rateOfFallValidationLabelTypes,
                rateOfRiseValidationComment,
                rateOfFallValidationComment,
                timeSpan,
                monthLimitFunctions[0],
                monthLimitFunctions[1],
                configUnitConversion);
    }

    /**
     * Builds one instance from a single function definition. All arrays have length 1, so every
     * lookup uses slot 0 unless the functions are month dependent.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
            RateOfChangeFunctionsComplexType functionsType,
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            Parameters parameters,
            Locations locations,
            String context,
            ConfigFile configFile,
            UnitConversion configUnitConversion) {

        // A non-null rise/fall-different element selects the two-function path; otherwise the
        // rise/fall-same element is read.
        RateofRiseFallDifferentFunctionComplexType functionDifferentFromCastor = functionsType.getRateofRiseFallDifferent();

        // One slot each, because one function definition covers every parameter and location it
        // applies to.
        byte[] rateOfRiseValidationFlagTypes = new byte[1];
        byte[] rateOfFallValidationFlagTypes = new byte[1];

        byte[] rateOfRiseValidationLabelTypes = new byte[1];
        byte[] rateOfFallValidationLabelTypes = new byte[1];

        String[] rateOfRiseValidationComment = new String[1];
        String[] rateOfFallValidationComment = new String[1];

        // createMonthLimitFunctions gets a context string and a direction tag ("rateOfRise",
        // "rateOfFall" or "rateOfRiseFallSame") along with the config file.
        NumberAttributeFunction[] rateOfRiseAttributeFunctions, rateOfFallAttributeFunctions;
        if (functionDifferentFromCastor != null) {
            rateOfRiseAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, functionDifferentFromCastor.getRateOfRise(), context, "rateOfRise", configFile);
            rateOfFallAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, functionDifferentFromCastor.getRateOfFall(), context, "rateOfFall", configFile);

            rateOfRiseValidationFlagTypes[0] = (byte) functionDifferentFromCastor.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = (byte) functionDifferentFromCastor.getRateOfFall().getValidationFlag().getType();

            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionDifferentFromCastor.getRateOfRise());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionDifferentFromCastor.getRateOfFall());

            rateOfRiseValidationComment[0] = functionDifferentFromCastor.getRateOfRise().getComment();
            rateOfFallValidationComment[0] = functionDifferentFromCastor.getRateOfFall().getComment();
        } else {
            // In the shared case the rise and fall fields refer to the same function array, so
            // both directions evaluate identical functions.
            rateOfRiseAttributeFunctions = rateOfFallAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, functionsType.getRateOfRiseFallSame(), context, "rateOfRiseFallSame", configFile);

            rateOfRiseValidationFlagTypes[0] = (byte) functionsType.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = (byte) functionsType.getRateOfRiseFallSame().getValidationFlag().getType();

            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionsType.getRateOfRiseFallSame());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionsType.getRateOfRiseFallSame());

            rateOfRiseValidationComment[0] = functionsType.getRateOfRiseFallSame().getComment();
            rateOfFallValidationComment[0] = functionsType.getRateOfRiseFallSame().getComment();
        }

        // bit 2: parameter dependent, bit 1: location dependent
        int sourceFlags = NumberAttributeFunction.getSourceFlags(rateOfRiseAttributeFunctions) | NumberAttributeFunction.getSourceFlags(rateOfFallAttributeFunctions);
        // Example: rise flags 2 and fall flags 1 OR to 3, so the instance keeps both the
        // parameters and the locations for index lookup. Flags 0 leave both as NONE, and
        // getIndices then spans all function slots.
        boolean parameterDependant = (sourceFlags & 2) != 0;
        boolean locationDependant = (sourceFlags & 1) != 0;

        // Parameters and locations are kept only when some function reads from them, which makes
        // getIndex depend only on the dimensions the functions actually use.
        return new RatesOfChangeValidationLimits(
                parameterDependant ? parameters : Parameter.NONE,
                locationDependant ? locations : Location.NONE,
                rateOfRiseValidationFlagTypes,
                rateOfFallValidationFlagTypes,
                rateOfRiseValidationLabelTypes,
                rateOfFallValidationLabelTypes,
                rateOfRiseValidationComment,
                rateOfFallValidationComment,
                rateOfRiseAttributeFunctions,
                rateOfFallAttributeFunctions,
                configUnitConversion);
    }

    /**
     * Time-span version of the function factory. It parses the time span first, then builds rise
     * and fall functions exactly as the plain function factory does.
     */
    private static RatesOfChangeValidationLimits createFromCastor(
            RateOfChangeTimeSpanFunctionsComplexType functionsType,
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            Parameters parameters,
            Locations locations,
            String context,
            ConfigFile configFile,
            UnitConversion configUnitConversion) {

        // The rise/fall choice is nested in a choice element here, while the time span is read
        // from the outer element.
        RateOfChangeTimeSpanFunctionsComplexTypeChoice aux = functionsType.getRateOfChangeTimeSpanFunctionsComplexTypeChoice();

        // On a parse failure the object is still built, using the one-day fallback below, and the
        // error is only logged.
        TimeSpanComplexType timeSpanCastor = functionsType.getTimeSpan();
        long timeSpan;
        try {
            timeSpan = CastorUtils.createTimeSpanFromCastor(timeSpanCastor, configFile);
        } catch (Exception e) {
            // fall back to one day
            timeSpan = 86400000L;
            log.error(e);
        }

        // Same split as the plain function factory: separate rise and fall functions, or one
        // shared definition.
        RateofRiseFallDifferentFunctionComplexType functionDifferentFromCastor = aux.getRateofRiseFallDifferent();

        byte[] rateOfRiseValidationFlagTypes = new byte[1];
        byte[] rateOfFallValidationFlagTypes = new byte[1];

        byte[] rateOfRiseValidationLabelTypes = new byte[1];
        byte[] rateOfFallValidationLabelTypes = new byte[1];

        String[] rateOfRiseValidationComment = new String[1];
        String[] rateOfFallValidationComment = new String[1];

        NumberAttributeFunction[] rateOfRiseAttributeFunctions, rateOfFallAttributeFunctions;
        if (functionDifferentFromCastor != null) {
            rateOfRiseAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, functionDifferentFromCastor.getRateOfRise(), context, "rateOfRise", configFile);
            rateOfFallAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, functionDifferentFromCastor.getRateOfFall(), context, "rateOfFall", configFile);

            rateOfRiseValidationFlagTypes[0] = (byte) functionDifferentFromCastor.getRateOfRise().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = (byte) functionDifferentFromCastor.getRateOfFall().getValidationFlag().getType();

            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionDifferentFromCastor.getRateOfRise());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(functionDifferentFromCastor.getRateOfFall());

            rateOfRiseValidationComment[0] = functionDifferentFromCastor.getRateOfRise().getComment();
            rateOfFallValidationComment[0] = functionDifferentFromCastor.getRateOfFall().getComment();
        } else {
            // The chained assignment makes both directions share one array instance.
            rateOfRiseAttributeFunctions = rateOfFallAttributeFunctions = ValidationConfigUtils.createMonthLimitFunctions(attributeDefs, locationRelations, aux.getRateOfRiseFallSame(), context, "rateOfRiseFallSame", configFile);

            rateOfRiseValidationFlagTypes[0] = (byte) aux.getRateOfRiseFallSame().getValidationFlag().getType();
            rateOfFallValidationFlagTypes[0] = (byte) aux.getRateOfRiseFallSame().getValidationFlag().getType();

            rateOfRiseValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(aux.getRateOfRiseFallSame());
            rateOfFallValidationLabelTypes[0] = ValidationConfigUtils.createValidationLabelType(aux.getRateOfRiseFallSame());

            rateOfRiseValidationComment[0] = aux.getRateOfRiseFallSame().getComment();
            rateOfFallValidationComment[0] = aux.getRateOfRiseFallSame().getComment();
        }

        // bit 2: parameter dependent, bit 1: location dependent
        int sourceFlags = NumberAttributeFunction.getSourceFlags(rateOfRiseAttributeFunctions) | NumberAttributeFunction.getSourceFlags(rateOfFallAttributeFunctions);
        boolean parameterDependant = (sourceFlags & 2) != 0;
        boolean locationDependant = (sourceFlags & 1) != 0;

        // Dependency on parameters and locations is derived from the source flags, as in the plain
        // function factory.
        return new RatesOfChangeValidationLimits(
                parameterDependant ? parameters : Parameter.NONE,
                locationDependant ? locations : Location.NONE,
                rateOfRiseValidationFlagTypes,
                rateOfFallValidationFlagTypes,
                rateOfRiseValidationLabelTypes,
                rateOfFallValidationLabelTypes,
                rateOfRiseValidationComment,
                rateOfFallValidationComment,
                timeSpan,
                rateOfRiseAttributeFunctions,
                rateOfFallAttributeFunctions,
                configUnitConversion);
    }

    /**
     * Delegates all shared setup to the main constructor, then stores the time span. This is the
     * only place timeSpanInMillis is changed from its sentinel.
     */
    private RatesOfChangeValidationLimits(
            Parameters parameters,
            Locations locations,
            byte[] rateOfRiseValidationFlagTypes,
            byte[] rateOfFallValidationFlagTypes,
            byte[] rateOfRiseValidationLabelTypes,
            byte[] rateOfFallValidationLabelTypes,
            String[] rateOfRiseValidationComment,
            String[] rateOfFallValidationComment,
            long timeSpanInMillis,
            NumberAttributeFunction[] rateOfRiseFunction,
            NumberAttributeFunction[] rateOfFallFunction,
            UnitConversion configUnitConversion) {
        this(parameters, locations, rateOfRiseValidationFlagTypes, rateOfFallValidationFlagTypes, rateOfRiseValidationLabelTypes, rateOfFallValidationLabelTypes, rateOfRiseValidationComment, rateOfFallValidationComment, rateOfRiseFunction, rateOfFallFunction, configUnitConversion);
        this.timeSpanInMillis = timeSpanInMillis;
    }

    /**
     * Main constructor. It stores the arrays as given and derives the month-dependence flags from
     * the function arrays.
     */
    private RatesOfChangeValidationLimits(
            Parameters parameters,
            Locations locations,
            byte[] rateOfRiseValidationFlagTypes,
            byte[] rateOfFallValidationFlagTypes,
            byte[] rateOfRiseValidationLabelTypes,
            byte[] rateOfFallValidationLabelTypes,
            String[] rateOfRiseValidationComment,
            String[] rateOfFallValidationComment,
            NumberAttributeFunction[] rateOfRiseMonthFunctions,
            NumberAttributeFunction[] rateOfFallMonthFunctions,
            @Nullable UnitConversion configUnitConversion) {
        this.parameters = parameters;
        this.locations = locations;
        this.rateOfRiseMonthFunctions = rateOfRiseMonthFunctions;
        this.rateOfFallMonthFunctions = rateOfFallMonthFunctions;

        this.configUnitConversion = configUnitConversion;

        // Computed once per direction here, so the rate getters do not re-examine the functions on
        // every call.
        rateOfRiseMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfRiseMonthFunctions);
        rateOfFallMonthDependent = ValidationConfigUtils.isMonthDependent(rateOfFallMonthFunctions);
        // The combined flag lets isTimeDependent answer without evaluating any function when
        // either direction changes by month.
        this.monthDependent = rateOfRiseMonthDependent || rateOfFallMonthDependent;

        this.rateOfRiseValidationFlagTypes = rateOfRiseValidationFlagTypes;
        this.rateOfFallValidationFlagTypes = rateOfFallValidationFlagTypes;

        this.rateOfRiseValidationLabelTypes = rateOfRiseValidationLabelTypes;
        this.rateOfFallValidationLabelTypes = rateOfFallValidationLabelTypes;

        this.rateOfRiseValidationComment = rateOfRiseValidationComment;
        this.rateOfFallValidationComment = rateOfFallValidationComment;
    }

    /**
     * getIndex looks up the index from whichever of parameters and locations are not NONE. The
     * result is the slot to pass to the rate and validation getters.
     */
    public int getIndex(Parameter parameter, Location location) {
        return ValidationConfigUtils.getIndex(parameters, parameter, locations, location);
    }

    /**
     * Returns the single index from getIndex unless both parameters and locations are NONE.
     */
    public int[] getIndices(Parameter parameter, Location location) {
        // With no parameter or location dimension, the indices built from 0 and the last position
        // of the fall function array are returned, so a caller can visit every function slot.
        if (parameters.isNone() && locations.isNone())
            return IntArrayUtils.create(0, rateOfFallMonthFunctions.length - 1);
        else
            return new int[]{getIndex(parameter, location)};
    }

    public boolean isMonthDependent() {
        return monthDependent;
    }

    /**
     * Month dependence short-circuits to true. Otherwise the fall functions and then the rise
     * functions are asked whether they vary in time for this location.
     */
    public boolean isTimeDependent(Location location) {
        if (monthDependent)
            return true;
        else if (NumberAttributeFunction.isTimeDependent(rateOfFallMonthFunctions, location))
            return true;
        else return NumberAttributeFunction.isTimeDependent(rateOfRiseMonthFunctions, location);
    }

    /**
     * Evaluates the rise function at the given time for this parameter and location and returns it
     * as a float.
     */
    public float getRateOfRise(int index, Parameter parameter, Location location, long time) {
        // When the rise functions are not month dependent, slot 0 is used whatever index is
        // passed.
        float aux = (float) rateOfRiseMonthFunctions[rateOfRiseMonthDependent ? index : 0].getNumber(parameter, location, time);
        // The conversion is applied after the cast to float.
        return configUnitConversion == null ? aux : configUnitConversion.convert(aux);
    }

    /**
     * The result is always zero or negative, whatever sign the config uses.
     */
    public float getRateOfFall(int index, Parameter parameter, Location location, long time) {
        float aux = (float) rateOfFallMonthFunctions[rateOfFallMonthDependent ? index : 0].getNumber(parameter, location, time);
        // Example: a configured fall of 0.5 or -0.5 both come back as -0.5 (after any unit
        // conversion), so callers can compare it directly against a negative change.
        return -Math.abs(configUnitConversion == null ? aux : configUnitConversion.convert(aux));
    }

    /**
     * The index must be one returned by getIndex or getIndices. For function-based limits the
     * arrays have one slot, so it is read through ValidationConfigUtils rather than by direct
     * array access.
     */
    public int getRateOfRiseValidationFlagType(int index) {
        return ValidationConfigUtils.getValidationFlagType(rateOfRiseValidationFlagTypes, index);
    }

    public int getRateOfFallValidationFlagType(int index) {
        return ValidationConfigUtils.getValidationFlagType(rateOfFallValidationFlagTypes, index);
    }

    /**
     * Label types were computed from the config by createValidationLabelType when the instance was
     * built.
     */
    public byte getRateOfRiseValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(rateOfRiseValidationLabelTypes, index);
    }
    public byte getRateOfFallValidationLabelType(int index) {
        return ValidationConfigUtils.getValidationLabelType(rateOfFallValidationLabelTypes, index);
    }

    /**
     * May return null when no comment was configured for this entry.
     */
    @Nullable
    public String getRateOfRiseValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(rateOfRiseValidationComment, index);
    }

    @Nullable
    public String getRateOfFallValidationComment(int index) {
        return ValidationConfigUtils.getValidationComment(rateOfFallValidationComment, index);
    }

    /**
     * Writes export values for each location from the rise and fall functions at the given time,
     * into attribute defs whose names are built from parameterId.
     */
    void createCsvExportColumns(AttributeDefs attributeDefs, Locations locations, Parameter parameter, String parameterId, long time) {
        // Example: parameterId "H" selects the export attribute defs named by
        // "CSV_EXPORT_RATE_OF_FALL_H" and "CSV_EXPORT_RATE_OF_RISE_H".
        AttributeDef[] rateOfFallAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_RATE_OF_FALL_%s", parameterId));
        AttributeDef[] rateOfRiseAttributeDefs = ValidationConfigUtils.getDbfExportAttributeDefs(attributeDefs, String.format("CSV_EXPORT_RATE_OF_RISE_%s", parameterId));
        // The instance's own locations replace the caller's only when they are not NONE, so
        // location-independent limits are exported for every location the caller passes.
        if (!this.locations.isNone())
            locations = this.locations;
        // For each location the fall values are written first, then the rise values.
        locations.forEach(location -> {
            ValidationConfigUtils.setCsvExportValues(location, rateOfFallAttributeDefs, attributeDefs, rateOfFallMonthFunctions, parameter, time);
            ValidationConfigUtils.setCsvExportValues(location, rateOfRiseAttributeDefs, attributeDefs, rateOfRiseMonthFunctions, parameter, time);
        });
    }

    /**
     * Returns Long.MIN_VALUE unless the limits came from a time-span config.
     */
    public long getTimeSpanInMillis() {
        return timeSpanInMillis;
    }

    @Override
    public long getMemorySize() {
        // Guards against counting an instance twice when it is reachable from more than one place.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Includes both the rise and the fall function arrays even when they are the same object.
        long size =
                clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(rateOfFallMonthFunctions) +
                MemorySizeUtils.sizeOf(rateOfFallValidationFlagTypes) +
                MemorySizeUtils.sizeOf(rateOfFallValidationLabelTypes) +
                MemorySizeUtils.sizeOf(rateOfFallValidationComment) +

                MemorySizeUtils.sizeOf(rateOfRiseMonthFunctions) +
                MemorySizeUtils.sizeOf(rateOfRiseValidationFlagTypes) +
                MemorySizeUtils.sizeOf(rateOfRiseValidationLabelTypes) +
                MemorySizeUtils.sizeOf(rateOfRiseValidationComment);

        // Locations are added to the total only when they are not a LocationSet.
        if (!(locations instanceof LocationSet))
            size += MemorySizeUtils.sizeOf(locations);

        return size;
    }
}
