/*
 * Turns one parsed threshold value set configuration record into one or more ThresholdValueSet
 * objects, then answers, for a measured value or range, which level thresholds it crosses and how
 * severe they are. The public createFromCastor resolves the time series sets once and decides
 * whether to build one set or one set per location. The private createFromCastor appends a plain
 * set and, when a rating curve element is configured, a second set whose id ends in "_rc". That
 * second set either holds values already converted through a deprecated rating curve, or keeps raw
 * values plus a Convert direction. For the raw case, resolveForRatingCurve later builds a
 * converted copy. At run time isApplicable matches a series header against the stored time series
 * sets, and the getCrossed… and getMaxWarningLevel… methods rank the level thresholds in the
 * selected groups.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.DischargeStageConversionComplexType;
import nl.ixvodex.fews.castor.ForecastAvailableValueComplexType;
import nl.ixvodex.fews.castor.RatingCurveMappingComplexType;
import nl.ixvodex.fews.castor.RatingCurverLocationAndQualifierSequence;
import nl.ixvodex.fews.castor.StageDischargeConversionComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoice;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds the threshold values that apply to one group of time series. It also holds what is needed
 * to convert level and max values through a rating curve. Every field is assigned only in the
 * constructor, and the value arrays are kept by reference.
 */
public class ThresholdValueSet {
    public static final nl.ixvodex.util.Clasz<ThresholdValueSet> clasz = nl.ixvodex.util.Clasz.get(ThresholdValueSet.class);
    /**
     * Tells convertLevelThresholdValues and convertMaxThresholdValues which way to push values
     * through a rating curve. NONE marks sets whose values need no further conversion. Any value
     * other than TO_STAGE, NONE included, is converted with toDischarge.
     */
    public enum Convert {
        NONE, TO_DISCHARGE, TO_STAGE
    }

    private static final Logger log = Logger.getLogger(ThresholdValueSet.class);

    private final String id;
    private final String name;
    private final String description;
    /**
     * The series this set applies to; isApplicable accepts a header only if it matches one of
     * these.
     */
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Never null, though it may be empty. isLevelThresholdValid reports false for an empty array,
     * and the crossing queries then find nothing.
     */
    private final LevelThresholdValue[] levelThresholdValues;
    /**
     * Never null and may be empty; the "_rc" set built from a deprecated rating curve, and any set
     * made by resolveForRatingCurve, store the shared empty array here.
     */
    private final RateThresholdValue[] rateThresholdValues;
    /**
     * Never null and may be empty; converted together with the level values by
     * convertMaxThresholdValues.
     */
    private final MaxThresholdValue[] maxThresholdValues;
    /**
     * The only value array-like field that may be null; isForecastAvailableThresholdValid tests
     * exactly that.
     */
    private final ForecastAvailableThresholdValue forecastAvailableThreshold;
    /**
     * Location.NONE rather than null when no rating curve location is configured, so callers can
     * compare without null checks.
     */
    private Location ratingCurveLocation;
    /**
     * QualifierSet.NONE when the conversion element lists no rating curve qualifiers.
     */
    private QualifierSet ratingCurveQualifierSet;
    private Convert convert;

    /**
     * Rejects null for every argument except name, description and forecastAvailableThreshold.
     * Sentinels such as Location.NONE, QualifierSet.NONE, Convert.NONE and the EMPTY_ARRAY
     * constants must be passed instead of null.
     */
    public ThresholdValueSet(final String id, final String name, final String description, final TimeSeriesSets timeSeriesSets,
                             final LevelThresholdValue[] levelThresholdValues, final RateThresholdValue[] rateThresholdValues,
                             final MaxThresholdValue[] maxThresholdValues,
                             final ForecastAvailableThresholdValue forecastAvailableThreshold,
                             final Location ratingCurveLocation, final QualifierSet ratingCurveQualifierSet,
                             final Convert convert) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        if (timeSeriesSets == null) {
            throw new IllegalArgumentException("timeSeriesSets == null");
        }
        if (levelThresholdValues == null) {
            throw new IllegalArgumentException("levelThresholdValues == null");
        }
        if (rateThresholdValues == null) {
            throw new IllegalArgumentException("rateThresholdValues == null");
        }
        if (maxThresholdValues == null) {
            throw new IllegalArgumentException("maxThresholdValues == null");
        }
        if (ratingCurveLocation == null) {
            throw new IllegalArgumentException("ratingCurveLocation == null");
        }
        if (ratingCurveQualifierSet == null) {
            throw new IllegalArgumentException("ratingCurveQualifierSet == null");
        }
        if (convert == null) {
            throw new IllegalArgumentException("convert == null");
        }
        // The arrays are stored as given, not copied, so a plain set and its "_rc" sibling built
        // from one record share the same level, rate and max arrays.
        this.description = description;
        this.forecastAvailableThreshold = forecastAvailableThreshold;
        this.id = id;
        this.levelThresholdValues = levelThresholdValues;
        this.maxThresholdValues = maxThresholdValues;
        this.name = name;
        this.rateThresholdValues = rateThresholdValues;
        this.timeSeriesSets = timeSeriesSets;
        this.ratingCurveLocation = ratingCurveLocation;
        this.ratingCurveQualifierSet = ratingCurveQualifierSet;
        this.convert = convert;
    }

    /**
     * Appends every set it builds to res and returns nothing, so the caller owns the list and may
     * receive several sets per record. Example: record "T" with series at locations A and B and at
     * least one location-dependent value function yields "T_A" and "T_B". Each of these may be
     * followed by "T_A_rc" or "T_B_rc" when a rating curve element is present. Without such
     * functions it yields "T" and maybe "T_rc".
     */
    public static void createFromCastor(final ThresholdValueSetComplexType castor, final LocationSets locationSets,
                                        final Parameters parameters, final Qualifiers qualifiers,
                                        final ModuleInstanceDescriptors moduleInstanceDescriptors,
                                        final ModuleInstanceSets moduleInstanceSets, final Locations locations, final TimeSteps timeSteps,
                                        final ThresholdGroups thresholdGroups, final DeprecatedRatingCurves deprecatedRatingCurves,
                                        final ConfigFile configFile, final List<ThresholdValueSet> res) throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("castor");
        }
        // Time series sets are resolved once here, in GMT, and reused or split per location below.
        final TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(castor.getTimeSeriesSet(), locationSets,
                parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, DateUtils.GMT);

        String id = castor.getId();

        // One function slot per configured threshold value; a non-null entry in any of the three
        // arrays marks the record as location dependent.
        LocationNumberAttributeFunction[] levelThresholdValueFunctions = LevelThresholdValue.createValueFunctionsFromCastor(castor.getLevelThresholdValue(), id, configFile);
        LocationNumberAttributeFunction[] rateThresholdValueFunctions = RateThresholdValue.createValueFunctionsFromCastor(castor.getRateThresholdValue(), id, configFile);
        LocationNumberAttributeFunction[] maxThresholdValueFunctions = MaxThresholdValue.createValueFunctionsFromCastor(castor.getMaxThresholdValue(), id, configFile);
        boolean locationDependent = ObjectArrayUtils.containsNonNull(levelThresholdValueFunctions) ||
                ObjectArrayUtils.containsNonNull(rateThresholdValueFunctions) ||
                ObjectArrayUtils.containsNonNull(maxThresholdValueFunctions);
        // Location-independent path: one call with the record's own id and a null location, which
        // the value factories receive as is.
        if (!locationDependent) {
            createFromCastor(castor.getId(), castor, timeSeriesSets, parameters, qualifiers, locations, null,
                             thresholdGroups, deprecatedRatingCurves,
                             levelThresholdValueFunctions, rateThresholdValueFunctions, maxThresholdValueFunctions,
                    configFile, res);
            return;
        } else {
            // An old-style ratingCurve element combined with location-dependent functions is only
            // logged; building continues below and the element is still processed for each
            // location.
            if (castor.getThresholdValueSetComplexTypeChoice() != null && castor.getThresholdValueSetComplexTypeChoice().getRatingCurve() != null) {
                log.error("Config.Error:Don't specify the old style rating curve in threshold value set " + id + " in combination with location dependent value functions\n" + configFile);
            }
        }
        // Each location gets its own subset of the series via createSubSets and its own id
        // "<recordId>_<locationId>", so the location-dependent functions can be evaluated per
        // location.
        Locations timeSeriesSetLocations = timeSeriesSets.getLocations();
        int n = timeSeriesSetLocations.size();
        for (int i = 0; i < n; i++) {
            Location location = timeSeriesSetLocations.get(i);
            TimeSeriesSets singleLocationTimeSeriesSets = timeSeriesSets.createSubSets(location);
            createFromCastor(castor.getId() + '_' + location.getId(),
                             castor, singleLocationTimeSeriesSets, parameters, qualifiers, locations, location, thresholdGroups, deprecatedRatingCurves,
                    levelThresholdValueFunctions, rateThresholdValueFunctions, maxThresholdValueFunctions,
                    configFile, res);
        }
    }

    /**
     * Builds at most two sets for one id and appends them in a fixed order: the plain set first,
     * then the "_rc" set if any. Errors in the rating curve part are logged and stop only the
     * "_rc" set, because the plain set is already in res by then. Missing deprecated or
     * location-based rating curves throw ValidationException instead.
     */
    private static void createFromCastor(String id, final ThresholdValueSetComplexType castor, TimeSeriesSets timeSeriesSets, final Parameters parameters,
                                         final Qualifiers qualifiers, Locations locations, Location location,
                                         final ThresholdGroups thresholdGroups,
            final DeprecatedRatingCurves deprecatedRatingCurves, LocationNumberAttributeFunction[] levelThresholdValueFunctions, LocationNumberAttributeFunction[] rateThresholdValueFunctions, LocationNumberAttributeFunction[] maxThresholdValueFunctions, final ConfigFile configFile, final List<ThresholdValueSet> res)
            throws ValidationException {
        assert id != null;
        // Ids and texts are interned because many sets may be built from one configuration and
        // share these strings.
        id = id.intern();
        String name = TextUtils.intern(castor.getName(), id);
        String description = TextUtils.intern(castor.getDescription());

        // Null when the record has no conversion choice; otherwise the parameters named by the
        // active conversion element that also occur in the series.
        Set<Parameter> ratingCurveParameters = getRatingCurveParameters(castor, timeSeriesSets, parameters);
        TimeSeriesSets ratingCurveTimeSeriesSets;
        TimeSeriesSets nonRatingCurveTimeSeriesSets;
        // Series whose parameter is in the rating curve set go to the "_rc" set, and all others
        // stay in the plain set. When ratingCurveParameters is empty, every series ends up in the
        // plain set.
        if (ratingCurveParameters != null) {
            final TimeSeriesSets[] splitted = splitTimeSeriesSets(timeSeriesSets, ratingCurveParameters);
            ratingCurveTimeSeriesSets = splitted[0];
            nonRatingCurveTimeSeriesSets = splitted[1];
        } else {
            ratingCurveTimeSeriesSets = null;
            nonRatingCurveTimeSeriesSets = timeSeriesSets;
        }

        // The unit is taken from the plain series only, because rating curve series carry the
        // other quantity and unit.
        final String internalUnit = getInternalUnit(nonRatingCurveTimeSeriesSets.getParameters(), castor.getId()); // may be null
        // Null when no conversion is needed or none could be found; the same conversion is handed
        // to all three value factories.
        final UnitConversion unitConversion = getUnitConversion(castor, nonRatingCurveTimeSeriesSets.getParameters(), internalUnit);

        // The record id, not the per-location id, is passed here, so messages from the factories
        // name the configured record; location is null on the location-independent path.
        final LevelThresholdValue[] levelThresholdValues = LevelThresholdValue.createFromCastor(castor.getLevelThresholdValue(), thresholdGroups, levelThresholdValueFunctions, location, castor.getId(), configFile, unitConversion);
        final RateThresholdValue[] rateThresholdValues = RateThresholdValue.createFromCastor(castor.getRateThresholdValue(), thresholdGroups, rateThresholdValueFunctions, location, castor.getId(), configFile, unitConversion);
        final MaxThresholdValue[] maxThresholdValues = MaxThresholdValue.createFromCastor(castor.getMaxThresholdValue(), thresholdGroups, maxThresholdValueFunctions, location, castor.getId(), configFile, unitConversion);

        ForecastAvailableThresholdValue forecastValue = null;

        final ForecastAvailableValueComplexType castorForecast = castor.getForecastAvailableThresholdValue();

        if (castorForecast != null) {
            forecastValue = ForecastAvailableThresholdValue.createFromCastor(castorForecast, thresholdGroups, parameters);
        }

        // The plain set never converts, so it gets Location.NONE, QualifierSet.NONE and
        // Convert.NONE.
        final ThresholdValueSet nonRatingCurveThresholdValueSet =
                nonRatingCurveTimeSeriesSets == null ? null :
                        new ThresholdValueSet(id, name, description, nonRatingCurveTimeSeriesSets, levelThresholdValues,
                                rateThresholdValues, maxThresholdValues, forecastValue,
                                Location.NONE, QualifierSet.NONE, Convert.NONE);
        res.add(nonRatingCurveThresholdValueSet);

        // Without a conversion choice no "_rc" set is built; the plain set already holds every
        // series.
        final ThresholdValueSetComplexTypeChoice choice = castor.getThresholdValueSetComplexTypeChoice();
        if (choice == null) {
            return;
        }

        // A non-null choice made getRatingCurveParameters return a set, so the split above ran and
        // this variable was assigned.
        assert ratingCurveTimeSeriesSets != null;
        // The assert expects the rating curve series to have at least one parameter whose group
        // has a unit.
        final String internalRatingCurveUnit = getInternalUnit(ratingCurveTimeSeriesSets.getParameters(), castor.getId());
        assert internalRatingCurveUnit != null;

        final RatingCurveMappingComplexType castorCurve = choice.getRatingCurve();
        final DischargeStageConversionComplexType dischargeStageConversion = choice.getDischargeStageConversion();
        final StageDischargeConversionComplexType stageDischargeConversion = choice.getStageDischargeConversion();

        // When any deprecated rating curves are configured, only the ratingCurve element is
        // accepted. The conversion is then done here, once, instead of being deferred to
        // resolveForRatingCurve.
        if (deprecatedRatingCurves.size() > 0) {
            if (dischargeStageConversion != null) {
                log.error("The dischargeStageConversion xml element can only be used with the new 2010.01 type rating curves, use the ratingCurve xml element instead");
                return;
            }
            if (stageDischargeConversion != null) {
                log.error("Config.Error: The dischargeStageConversion xml element can only be used with the new 2010.01 type rating curves, use the ratingCurve xml element instead\n" + configFile);
                return;
            }

            // The ratingCurve id must name a deprecated curve; otherwise configuration loading
            // fails with a ValidationException.
            DeprecatedRatingCurveTransformation deprecatedRatingCurve = deprecatedRatingCurves.getUsingRatingCurveId(castorCurve.getId());
            if (deprecatedRatingCurve == null) {
                throw new ValidationException("RatingCurve " + castorCurve.getId() + " does not exit for ThresholdValueSet " + castor.getId());
            }
            // The transformation is reversed when the configured curve type string differs from
            // the type the deprecated curve reports. Extrapolation is turned off before
            // converting, so values outside the curve are not extended beyond it.
            deprecatedRatingCurve.setReverseTransformation(!castorCurve.getRatingCurveType().
                    toString().equals(deprecatedRatingCurve.getRatingCurveType()));
            deprecatedRatingCurve.setExtrapolation(false);

            // May throw IllegalArgumentException when a level value lies outside the curve. The
            // resulting "_rc" set keeps only converted level values, drops rate and max values,
            // and is marked Convert.NONE because nothing remains to convert.
            LevelThresholdValue[] convertedLevelThresholdValues = convertLevelThresholdsWithDeprecatedRatingCurve(levelThresholdValues,
                    deprecatedRatingCurve, castorCurve.getId());
            final ThresholdValueSet ratingCurveThresholdValueSet = new ThresholdValueSet((id + "_rc").intern(), name, description, ratingCurveTimeSeriesSets,
                    convertedLevelThresholdValues, RateThresholdValue.EMPTY_ARRAY, MaxThresholdValue.EMPTY_ARRAY, forecastValue,
                    Location.NONE, QualifierSet.NONE, Convert.NONE);
            res.add(ratingCurveThresholdValueSet);
            return;
        }
        // New-style ratingCurve element: its id must be an existing location id. The set keeps
        // unconverted values and a direction, and resolveForRatingCurve converts them once the
        // curve at that location is known.
        if (castorCurve != null) {
            Location ratingCurveLocation = locations.get(castorCurve.getId());
            if (ratingCurveLocation == null) {
                throw new ValidationException("Rating curve id (" + castorCurve.getId() + ") should refer to existing location (threshold value set " + castor.getId() + ')');
            }
            // LEVELTOFLOW maps to TO_DISCHARGE; every other curve type maps to TO_STAGE.
            Convert convert = castorCurve.getRatingCurveType() == RatingCurveTypeEnumStringType.LEVELTOFLOW ? Convert.TO_DISCHARGE : Convert.TO_STAGE;
            final ThresholdValueSet ratingCurveThresholdValueSet = new ThresholdValueSet((id + "_rc").intern(), name, description, ratingCurveTimeSeriesSets,
                            levelThresholdValues, rateThresholdValues, maxThresholdValues, forecastValue,
                            ratingCurveLocation, QualifierSet.NONE, convert);
            res.add(ratingCurveThresholdValueSet);
            return;
        }

        // Reached only with castorCurve null; when both conversion elements are set,
        // dischargeStageConversion wins.
        final RatingCurverLocationAndQualifierSequence sequence = dischargeStageConversion != null ?
                dischargeStageConversion.getRatingCurverLocationAndQualifierSequence() :
                stageDischargeConversion.getRatingCurverLocationAndQualifierSequence();

        // The location and qualifier sequence is optional; without it the "_rc" set uses
        // Location.NONE and QualifierSet.NONE.
        String ratingCurveLocationId = sequence == null ? null : sequence.getRatingCurveLocationId(); // may be null
        String[] ratingCurveQualifierIds = sequence == null ? StringArrayUtils.EMPTY_ARRAY : sequence.getRatingCurveQualifierId(); // may be empty

        Location ratingCurveLocation;
        if (ratingCurveLocationId == null) {
            ratingCurveLocation = Location.NONE;
        } else {
            // An unknown location id is only logged and returns without an "_rc" set; the plain
            // set is kept.
            ratingCurveLocation = locations.get(ratingCurveLocationId);
            if (ratingCurveLocation == null) {
                log.error("Config.Error Can not find the location with id " + ratingCurveLocationId + " specified for ratingCurveLocation\n" + configFile);
                return;
            }
        }
        QualifierSet ratingCurveQualifierSet;
        if (ratingCurveQualifierIds.length == 0) {
            ratingCurveQualifierSet = QualifierSet.NONE;
        } else {
            // Every listed qualifier id must resolve; the first unknown one is logged and ends the
            // method without an "_rc" set, so no partial qualifier set is ever built.
            Qualifier[] ratingCurveQualifiers = new Qualifier[ratingCurveQualifierIds.length];

            int n = ratingCurveQualifierIds.length;
            for (int i = 0; i < n; i++) {
                String ratingCurveQualifierId = ratingCurveQualifierIds[i];
                Qualifier qualifier = qualifiers.get(ratingCurveQualifierId);
                if (qualifier == null) {
                    log.error("Config.Error Can not find the ratingCurveQualifier with id " + ratingCurveQualifierId + '\n' + configFile);
                    return;
                }
                ratingCurveQualifiers[i] = qualifier;
            }
            ratingCurveQualifierSet = new QualifierSet(ratingCurveQualifiers);
        }
        // A stageDischargeConversion element yields TO_DISCHARGE; a dischargeStageConversion
        // element yields TO_STAGE.
        Convert convert = stageDischargeConversion != null ? Convert.TO_DISCHARGE : Convert.TO_STAGE;
        final ThresholdValueSet ratingCurveThresholdValueSet = new ThresholdValueSet((id + "_rc").intern(), name, description, ratingCurveTimeSeriesSets,
                levelThresholdValues, rateThresholdValues, maxThresholdValues, forecastValue,
                ratingCurveLocation, ratingCurveQualifierSet, convert);
        res.add(ratingCurveThresholdValueSet);
    }

    /**
     * Returns null in four cases: no unit configured, no internal unit, equal units, or no config
     * unit conversions for the parameter group. Otherwise it returns the converter from the
     * configured unit to the internal unit. That converter may still be null, and then an error is
     * logged.
     */
    private static UnitConversion getUnitConversion(final ThresholdValueSetComplexType castor, final Parameters parameters,
                                                    final String internalUnit) {
        final String configUnit = castor.getUnit();
        if (configUnit == null) {
            return null;
        }
        if (internalUnit == null || internalUnit.equals(configUnit)) {
            return null;
        }

        // A non-null internalUnit means getInternalUnit saw at least one parameter, so get(0) has
        // an element. Only the first parameter's group supplies the conversions.
        final UnitConversions configUnitConversions = parameters.get(0).getGroup().getConfigUnitConversions();
        if (configUnitConversions == null) {
            log.error("Config.Error: Threshold value set "
                + castor.getId()
                + " specifies unit that differs from the unit of the parameter. "
                + "Please supply a configUnitConversionId in the Parameters configuration, "
                + "and the corresponding file under the UnitConversions. "
                + "Skipping unit conversion for now");
            return null;
        }

        final UnitConversion res = configUnitConversions.getExistingUnitConverter(configUnit, internalUnit);
        
        if (res == null) {
            log.error(
                "Config.Error: Unit conversion from "
                + configUnit
                + " to " + internalUnit
                + " not found in " + configUnitConversions.getDescriptor()
                + ". Required due to unit specification by thresholdValueSet " + castor.getId());
        } else if (log.isDebugEnabled())
            log.info("Using " + res + " to convert configured ThresholdValueSet values in set " + castor.getId());

        return res;
    }

    /**
     * Returns the unit of the first parameter's group, or null for no parameters. Each later
     * parameter whose group unit differs is logged, but the first unit is still returned. Example:
     * units m, m3/s, m3/s give two error lines and the result "m".
     */
    private static String getInternalUnit(final Parameters parameters, final String id) {
        if (parameters.size() == 0) {
            return null;
        }
        ParameterGroup group = parameters.get(0).getGroup();
        int n = parameters.size();
        for (int i = 1; i < n; i++) {
            Parameter parameter = parameters.get(i);
            if (!TextUtils.equals(group.getUnit(), parameter.getGroup().getUnit())) {
                log.error("Threshold value set " + id + " applies to time series with parameters with differing units ");
            }
        }
        return group.getUnit();
    }


    /**
     * Picks the parameter ids from dischargeStageConversion, else stageDischargeConversion, else
     * ratingCurve, in that order of precedence. Ids that are unknown or absent from the given
     * series are logged and skipped, so the result can be empty but is non-null whenever a choice
     * exists.
     */
    private static Set<Parameter> getRatingCurveParameters(ThresholdValueSetComplexType castor, TimeSeriesSets timeSeriesSets, final Parameters parameters) {
        final ThresholdValueSetComplexTypeChoice choice = castor.getThresholdValueSetComplexTypeChoice();
        if (choice == null) {
            return null;
        }
        final DischargeStageConversionComplexType dischargeStageConversion = choice.getDischargeStageConversion();
        final StageDischargeConversionComplexType stageDischargeConversion = choice.getStageDischargeConversion();
        final RatingCurveMappingComplexType ratingCurve = choice.getRatingCurve();

        final String[] parameterIds;
        final String elementName;
        if (dischargeStageConversion != null) {
            parameterIds = dischargeStageConversion.getStageParameterId();
            elementName = "stateParameterId";
        } else if (stageDischargeConversion != null) {
            parameterIds = stageDischargeConversion.getDischargeParameterId();
            elementName = "dischargeParameterId";
        } else {
            parameterIds = ratingCurve.getParameterId();
            elementName = "ratingCurve parameterId";
        }
        // A set, so an id listed twice yields the parameter once; splitTimeSeriesSets only tests
        // membership.
        Set<Parameter> res = new HashSet<Parameter>();
        for (int i = 0; i < parameterIds.length; i++) {
            String parameterId = parameterIds[i];
            final Parameter parameter = parameters.get(parameterId);
            if (parameter == null) {
                log.error("Config.Error. Can not find parameter " + parameterId + " specified for " + elementName + " for threshold value set " + castor.getId());
            } else if (!timeSeriesSets.containParameter(parameter)) {
                log.error("Config.Error. Can not find parameter " + parameterId + " specified for " + elementName + " in specified time series sets for threshold value set " + castor.getId());
            } else {
                res.add(parameter);
            }
        }
        return res;
    }

    public String getId() {
        return id;
    }

    /**
     * Valid means at least one level value is configured; the arrays themselves are never null.
     */
    public boolean isLevelThresholdValid() {
        return levelThresholdValues.length > 0;
    }

    public boolean isRateThresholdValid() {
        return rateThresholdValues.length > 0;
    }

    public boolean isMaxThresholdValid() {
        return maxThresholdValues.length > 0;
    }

    /**
     * The forecast-available threshold is optional and is the only part tested by null.
     */
    public boolean isForecastAvailableThresholdValid() {
        return forecastAvailableThreshold != null;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }


    public int getLevelThresholdValuesCount() {
        return levelThresholdValues.length;
    }

    /**
     * Sorts a copy, so the stored array, which the "_rc" set may share, keeps its order.
     */
    @Deprecated
    public Iterator<LevelThresholdValue> sortedLevelValueIterator() {
        // Float.compare orders ascending, puts NaN values last and places -0.0 before 0.0.
        List<LevelThresholdValue> res = new ArrayList<LevelThresholdValue>(Arrays.asList(levelThresholdValues));
        Collections.sort(res, new Comparator<LevelThresholdValue>() {
            @Override
            public int compare(final LevelThresholdValue a, final LevelThresholdValue b) {
                return Float.compare(a.getValue(), b.getValue());
            }
        });
        return res.iterator();
    }


    public int getRateThresholdValuesCount() {
        return rateThresholdValues.length;
    }

    /**
     * The index must lie in 0 to getRateThresholdValuesCount() minus one; otherwise the array
     * access throws ArrayIndexOutOfBoundsException.
     */
    public RateThresholdValue getRateThresholdValue(final int index) {
        return rateThresholdValues[index];
    }

    public int getMaxThresholdValuesCount() {
        return maxThresholdValues.length;
    }

    /**
     * Same index range rule as getRateThresholdValue, bounded by getMaxThresholdValuesCount().
     */
    public MaxThresholdValue getMaxThresholdValue(final int index) {
        return maxThresholdValues[index];
    }

    public ForecastAvailableThresholdValue getForecastAvailableThreshold() {
        return forecastAvailableThreshold;
    }

    /**
     * True as soon as one of the stored series sets matches the header; an empty set of series
     * never matches.
     */
    public boolean isApplicable(final FewsTimeSeriesHeader header) {
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (isApplicable(timeSeriesSet, header)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Compares the header's series with one configured series field by field and rejects on the
     * first mismatch. The checks cover module instance id, series type, time step, value type,
     * parameter, qualifier set, ensemble id, the ensemble member range and finally the location.
     */
    private static boolean isApplicable(final TimeSeriesSet timeSeriesSet, final FewsTimeSeriesHeader header) {
        TimeSeriesSet desSet = header.getTimeSeriesSet();
        if (!timeSeriesSet.getModuleInstanceDescriptors().containsId(header.getTimeSeriesGroup().getModuleInstanceId())) {
            return false;
        }
        if (desSet.getTimeSeriesType() != timeSeriesSet.getTimeSeriesType()) {
            return false;
        }
        if (!desSet.getTimeStep().equals(timeSeriesSet.getTimeStep())) {
            return false;
        }
        if (desSet.getValueType() != timeSeriesSet.getValueType()) {
            return false;
        }
        if (!desSet.parameterEquals(timeSeriesSet.getParameter())) {
            return false;
        }
        if (!desSet.getQualifierSet().equals(timeSeriesSet.getQualifierSet())) {
            return false;
        }
        if (!TextUtils.equals(desSet.getEnsembleId(), timeSeriesSet.getEnsembleId())) {
            return false;
        }
        // The member range is checked only for ensemble headers, and only when both the member
        // index and the start index differ from -1. An end index of -1 leaves the range open
        // upward. Example: start 2, end 5 accepts member 3 and rejects member 6; start 2 with end
        // -1 accepts member 10.
        if (header.getEnsembleId() != null) {
            int startIndex = timeSeriesSet.getEnsembleMemberStartIndex();
            int endIndex = timeSeriesSet.getEnsembleMemberEndIndex();
            final int memberIndex = header.getEnsembleMemberIndex();
            if (memberIndex != -1 && startIndex != -1) {
                if (startIndex > memberIndex || endIndex != -1 && memberIndex > endIndex) {
                    return false;
                }
            }
        }
        return timeSeriesSet.containsLocation(header.getLocation());
    }


    /**
     * Index must lie in 0 to getLevelThresholdValuesCount() minus one; the array access throws
     * otherwise.
     */
    public LevelThresholdValue getLevelThresholdValue(final int index) {
        return levelThresholdValues[index];
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Location.NONE for plain sets and for sets already converted, never null.
     */
    public Location getRatingCurveLocation() {
        return ratingCurveLocation;
    }

    public QualifierSet getRatingCurveQualifierSet() {
        return ratingCurveQualifierSet;
    }

    public Convert getConvert() {
        return convert;
    }

    /**
     * Splits by parameter membership while keeping the original order; index 0 holds the sets
     * whose parameter is in firstSetParameters, index 1 the rest. Both results are new objects and
     * either may be empty.
     */
    private static TimeSeriesSets[] splitTimeSeriesSets(final TimeSeriesSets timeSeriesSets, final Set<Parameter> firstSetParameters) {
        ArrayList<TimeSeriesSet> firstSets = new ArrayList<TimeSeriesSet>();
        ArrayList<TimeSeriesSet> secondSets = new ArrayList<TimeSeriesSet>();
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet set = timeSeriesSets.get(i);
            final Parameter parameter = set.getParameter();
            if (firstSetParameters.contains(parameter)) {
                firstSets.add(set);
            } else {
                secondSets.add(set);
            }
        }
        TimeSeriesSets sets0 = new TimeSeriesSets(firstSets.toArray(new TimeSeriesSet[firstSets.size()]));
        TimeSeriesSets sets1 = new TimeSeriesSets(secondSets.toArray(new TimeSeriesSet[secondSets.size()]));
        return new TimeSeriesSets[]{sets0, sets1};
    }                

    /**
     * Converts each level value at time 0 and returns a new array in the same order. Conversion
     * errors are cleared first so earlier uses of the curve do not count. If any value failed, it
     * throws IllegalArgumentException after all values are tried. An empty input returns the
     * shared empty array without touching the curve.
     */
    public static LevelThresholdValue[] convertLevelThresholdsWithDeprecatedRatingCurve(
            final LevelThresholdValue[] values, final DeprecatedRatingCurveTransformation deprecatedRatingCurve, final String id) {
        if (values.length == 0) {
            return LevelThresholdValue.EMPTY_ARRAY;
        }
        LevelThresholdValue[] res = new LevelThresholdValue[values.length];
        deprecatedRatingCurve.clearConversionErrors();
        for (int i = 0; i < values.length; i++) {
            LevelThresholdValue value = values[i];
            res[i] = value.forValue(deprecatedRatingCurve.convert(value.getValue(), 0L));
        }
        if (deprecatedRatingCurve.hasConversionErrors()) {
            throw new IllegalArgumentException("ThresholdValueSet " + id + ": Level threshold value(s) exceed limits of rating curve/table at " + deprecatedRatingCurve.getName() + " and can not be converted.");
        }
        return res;
    }

    /**
     * Builds new values with forValue, leaving the stored array untouched. TO_STAGE uses toStage,
     * and every other direction uses toDischarge. An empty array returns the shared empty array
     * without calling the curve.
     */
    public LevelThresholdValue[] convertLevelThresholdValues(RatingCurve ratingCurve) {
        if (levelThresholdValues.length == 0) {
            return LevelThresholdValue.EMPTY_ARRAY;
        }
        LevelThresholdValue[] res = new LevelThresholdValue[levelThresholdValues.length];
        for (int i = 0; i < levelThresholdValues.length; i++) {
            LevelThresholdValue value = levelThresholdValues[i];
            float converted = convert == Convert.TO_STAGE ? ratingCurve.toStage(value.getValue()) : ratingCurve.toDischarge(value.getValue());
            res[i] = value.forValue(converted);
        }
        return res;
    }

    /**
     * Same conversion rule as convertLevelThresholdValues, applied to the max values.
     */
    public MaxThresholdValue[] convertMaxThresholdValues(RatingCurve ratingCurve) {
        if (maxThresholdValues.length == 0) {
            return MaxThresholdValue.EMPTY_ARRAY;
        }
        MaxThresholdValue[] res = new MaxThresholdValue[maxThresholdValues.length];
        for (int i = 0; i < maxThresholdValues.length; i++) {
            MaxThresholdValue value = maxThresholdValues[i];
            float converted = convert == Convert.TO_STAGE ? ratingCurve.toStage(value.getValue()) : ratingCurve.toDischarge(value.getValue());
            res[i] = value.forValue(converted);
        }
        return res;
    }

    /**
     * Order-independent match on (threshold id, value) pairs. Each match is removed from a copy of
     * the other list, so duplicates must occur equally often. Float.compare treats NaN as equal to
     * NaN and 0.0 as different from -0.0. Example: {a=1, a=1} against {a=1, b=1} fails because the
     * second a finds no partner.
     */
    public boolean levelThresholdValuesEqual(final ThresholdValueSet otherSet) {
        if (this.getLevelThresholdValuesCount() != otherSet.getLevelThresholdValuesCount()) {
            return false;
        }

        LevelThresholdValue[] theseValues = levelThresholdValues;
        ArrayList<LevelThresholdValue> otherValues = new ArrayList<LevelThresholdValue>(Arrays.asList(otherSet.levelThresholdValues));
        for (LevelThresholdValue currentLevelThresholdValue : theseValues) {
            boolean found = false;
            for (int n = 0; n < otherValues.size(); n++) {
                LevelThresholdValue otherLevelThresholdValue = otherValues.get(n);
                if (currentLevelThresholdValue.getLevelThresholdId().equals(otherLevelThresholdValue.getLevelThresholdId())) {
                    if (Float.compare(currentLevelThresholdValue.getValue(), otherLevelThresholdValue.getValue()) == 0) {
                        found = true;
                        otherValues.remove(n);
                        break;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }

        if (!otherValues.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * True if any level value's threshold id resolves within the selected groups; an empty value
     * array gives false.
     */
    public boolean usesLevelThresholdsFromGroups(ThresholdGroupList selectedThresholdGroups) {
        if (selectedThresholdGroups == null) {
            throw new IllegalArgumentException("ThresholdValueSet: selectedThresholdGroups is null.");
        }
        for (int n = 0; n < levelThresholdValues.length; n++) {
            LevelThresholdValue levelThresholdValue = levelThresholdValues[n];
            LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(levelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
            if (levelThreshold != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single value is treated as the range [dataValue, dataValue].
     */
    public ArrayList<LevelThresholdValue> getCrossedLevelThresholdValues(float dataValue, ThresholdGroupList selectedThresholdGroups) {
        return getCrossedLevelThresholdValues(dataValue, dataValue, selectedThresholdGroups);
    }

    /**
     * Crossing is inclusive: an upcrossing threshold is crossed when maxValue is at or above its
     * value, and a downcrossing one when minValue is at or below it. Example: upcrossing value 3.0
     * with range 2.5 to 3.0 is crossed. A threshold that is both up and down crossing is added at
     * most once, because of the else branch. Results keep the order of the stored array.
     */
    public ArrayList<LevelThresholdValue> getCrossedLevelThresholdValues(float minValue, float maxValue, ThresholdGroupList selectedThresholdGroups) {
        if (Float.isNaN(minValue)) {
            throw new IllegalArgumentException("ThresholdValueSet.getCrossedLevelThresholdValues: minValue is NaN.");
        }
        if (Float.isNaN(maxValue)) {
            throw new IllegalArgumentException("ThresholdValueSet.getCrossedLevelThresholdValues: maxValue is NaN.");
        }
        if (selectedThresholdGroups == null) {
            throw new IllegalArgumentException("ThresholdValueSet.getCrossedLevelThresholdValues: selectedThresholdGroups is null.");
        }
        ArrayList<LevelThresholdValue> crossedLevelThresholdValues = new ArrayList<LevelThresholdValue>();
        for (int i = 0; i < levelThresholdValues.length; i++) {
            LevelThresholdValue levelThresholdValue = levelThresholdValues[i];
            LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(levelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
            // skip level thresholds not defined in the selected groups
            if (levelThreshold != null) {
                if (levelThreshold.isUpCrossingThreshold() && (maxValue >= levelThresholdValue.getValue())) {
                    crossedLevelThresholdValues.add(levelThresholdValue);
                } else if (levelThreshold.isDownCrossingThreshold() && (minValue <= levelThresholdValue.getValue())) {
                    crossedLevelThresholdValues.add(levelThresholdValue);
                }
            }
        }
        return crossedLevelThresholdValues;
    }


    /**
     * Delegates with minValue and maxValue both set to dataValue.
     */
    public int getMaxWarningLevelForCrossedThresholds(float dataValue, ThresholdGroupList selectedThresholdGroups) {
        return getMaxWarningLevelForCrossedThresholds(dataValue, dataValue, selectedThresholdGroups);
    }

    /**
     * Returns the highest severity among the crossed thresholds, or 0 when none is crossed. A
     * threshold that is both up and down crossing contributes both its up and down warning level
     * severities.
     */
    public int getMaxWarningLevelForCrossedThresholds(float minValue, float maxValue, ThresholdGroupList selectedThresholdGroups) {
        if (Float.isNaN(minValue)) {
            throw new IllegalArgumentException("ThresholdValueSet.getMaxWarningLevelForCrossedThresholds: minValue is NaN.");
        }
        if (Float.isNaN(maxValue)) {
            throw new IllegalArgumentException("ThresholdValueSet.getMaxWarningLevelForCrossedThresholds: maxValue is NaN.");
        }
        if (selectedThresholdGroups == null) {
            throw new IllegalArgumentException("ThresholdValueSet.getMaxWarningLevelForCrossedThresholds: selectedThresholdGroups is null.");
        }
        int maxWarningLevel = 0;
        for (LevelThresholdValue crossedLevelThresholdValue : getCrossedLevelThresholdValues(minValue, maxValue, selectedThresholdGroups)) {
            LevelThreshold crossedLevelThreshold =
                    ThresholdUtils.getLevelThreshold(crossedLevelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
            // Holds because getCrossedLevelThresholdValues keeps only values whose threshold
            // resolves through the same lookup in the same groups.
            assert (crossedLevelThreshold != null);
            if (crossedLevelThreshold.isUpCrossingThreshold()) {
                int upWarningLevelSeverity = crossedLevelThreshold.getUpWarningLevel().getSeverity();
                if (upWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = upWarningLevelSeverity;
                }
            }
            if (crossedLevelThreshold.isDownCrossingThreshold()) {
                int downWarningLevelSeverity = crossedLevelThreshold.getDownWarningLevel().getSeverity();
                if (downWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = downWarningLevelSeverity;
                }
            }
        }
        return maxWarningLevel;
    }

    /**
     * Delegates with the single value as both ends of the range.
     */
    public LevelThreshold getCrossedLevelThresholdWithMaxWarningLevel(float dataValue, ThresholdGroupList selectedThresholdGroups) {
        return getCrossedLevelThresholdWithMaxWarningLevel(dataValue, dataValue, selectedThresholdGroups);
    }

    /**
     * Returns the crossed threshold with the highest severity, or null when nothing is crossed or
     * no severity exceeds 0. Only a strictly greater severity replaces the current pick, so the
     * first threshold in stored order wins a tie.
     */
    public LevelThreshold getCrossedLevelThresholdWithMaxWarningLevel(float minValue, float maxValue, ThresholdGroupList selectedThresholdGroups) {
        if (Float.isNaN(minValue)) {
            throw new IllegalArgumentException("ThresholdValueSet: minValue is NaN.");
        }
        if (Float.isNaN(maxValue)) {
            throw new IllegalArgumentException("ThresholdValueSet: maxValue is NaN.");
        }
        if (selectedThresholdGroups == null) {
            throw new IllegalArgumentException("ThresholdValueSet: selectedThresholdGroups is null.");
        }
        int maxWarningLevel = 0;
        LevelThreshold maxWarningLevelThreshold = null;
        for (LevelThresholdValue crossedLevelThresholdValue : getCrossedLevelThresholdValues(minValue, maxValue, selectedThresholdGroups)) {
            LevelThreshold crossedLevelThreshold =
                    ThresholdUtils.getLevelThreshold(crossedLevelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
            assert (crossedLevelThreshold != null);
            if (crossedLevelThreshold.isUpCrossingThreshold()) {
                int upWarningLevelSeverity = crossedLevelThreshold.getUpWarningLevel().getSeverity();
                if (upWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = upWarningLevelSeverity;
                    maxWarningLevelThreshold = crossedLevelThreshold;
                }
            }
            if (crossedLevelThreshold.isDownCrossingThreshold()) {
                int downWarningLevelSeverity = crossedLevelThreshold.getDownWarningLevel().getSeverity();
                if (downWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = downWarningLevelSeverity;
                    maxWarningLevelThreshold = crossedLevelThreshold;
                }
            }
        }
        return maxWarningLevelThreshold;
    }

    /**
     * Ranks like getCrossedLevelThresholdWithMaxWarningLevel but returns the crossed value entry
     * rather than its threshold, with the same null result and first-wins tie rule.
     */
    public LevelThresholdValue getCrossedLevelThresholdValueWithMaxWarningLevel(float minValue, float maxValue, ThresholdGroupList selectedThresholdGroups) {
        if (Float.isNaN(minValue)) {
            throw new IllegalArgumentException("ThresholdValueSet: minValue is NaN.");
        }
        if (Float.isNaN(maxValue)) {
            throw new IllegalArgumentException("ThresholdValueSet: maxValue is NaN.");
        }
        if (selectedThresholdGroups == null) {
            throw new IllegalArgumentException("ThresholdValueSet: selectedThresholdGroups is null.");
        }
        int maxWarningLevel = 0;
        LevelThresholdValue maxWarningLevelThresholdValue = null;
        for (LevelThresholdValue crossedLevelThresholdValue : getCrossedLevelThresholdValues(minValue, maxValue, selectedThresholdGroups)) {
            LevelThreshold crossedLevelThreshold =
                    ThresholdUtils.getLevelThreshold(crossedLevelThresholdValue.getLevelThresholdId(), selectedThresholdGroups);
            assert (crossedLevelThreshold != null);
            if (crossedLevelThreshold.isUpCrossingThreshold()) {
                int upWarningLevelSeverity = crossedLevelThreshold.getUpWarningLevel().getSeverity();
                if (upWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = upWarningLevelSeverity;
                    maxWarningLevelThresholdValue = crossedLevelThresholdValue;
                }
            }
            if (crossedLevelThreshold.isDownCrossingThreshold()) {
                int downWarningLevelSeverity = crossedLevelThreshold.getDownWarningLevel().getSeverity();
                if (downWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = downWarningLevelSeverity;
                    maxWarningLevelThresholdValue = crossedLevelThresholdValue;
                }
            }
        }
        return maxWarningLevelThresholdValue;
    }

    /**
     * Builds a new set with the same id and series, with level and max values converted through
     * the given curve in this set's Convert direction. Rate values are dropped, and the result is
     * marked Convert.NONE with no rating curve location or qualifiers so it is not converted
     * twice. This set itself is left unchanged.
     */
    public ThresholdValueSet resolveForRatingCurve(final RatingCurve ratingCurve) {
        return new ThresholdValueSet(id, name, description, timeSeriesSets, convertLevelThresholdValues(ratingCurve), RateThresholdValue.EMPTY_ARRAY,
                convertMaxThresholdValues(ratingCurve), forecastAvailableThreshold, Location.NONE, QualifierSet.NONE, Convert.NONE);
    }
}
