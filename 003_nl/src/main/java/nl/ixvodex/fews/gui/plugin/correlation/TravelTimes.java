package nl.ixvodex.fews.gui.plugin.correlation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TravelTimeComplexType;
import nl.ixvodex.fews.castor.TravelTimesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * A TravelTimes object contains the travel time data for each relation between a downstream location and the
 * acompanying upstream locations.
 * </p>
 */
public class TravelTimes implements MemorySizeProvider, None {

    public static final Clasz<TravelTimes> clasz = Clasz.get(TravelTimes.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * NONE has id "none" and no relations. Its nameMap holds only TravelTimeLocation.NONE.
     */
    public static final TravelTimes NONE = new TravelTimes();

    /**
     * Every downstream and upstream location named in the file. Used for id lookups.
     */
    private final HashSet<TravelTimeLocation> nameMap;
    /**
     * Maps downstream location to (upstream location set → castor travel time element). Inner maps
     * keep file order.
     */
    private final HashMap<TravelTimeLocation, HashMap<TravelTimeLocations, TravelTimeComplexType>> travelTimesMap;
    private final String id;
    private ConfigFile configFile;

    /**
     * Private constructor to create the NONE object.
     */
    private TravelTimes() {
        nameMap = new HashSet<TravelTimeLocation>();
        travelTimesMap = new HashMap<TravelTimeLocation, HashMap<TravelTimeLocations, TravelTimeComplexType>>();
        id = "none";
        nameMap.add(TravelTimeLocation.NONE);

    }

    /**
     * Constructor
     *
     * @param id            Identifier of this travelTime object.
     * @param travelTimes   TravelTimesComplexType castor object containing the travel time relations.
     * @param travelTimeXml ConfigFile holding the travelTime.xml file.
     */
    public TravelTimes(final String id,
            final TravelTimesComplexType travelTimes,
            final ConfigFile travelTimeXml) {

        Arguments.require.notNull(id).notNull(travelTimes).notNull(travelTimeXml);

        nameMap = new HashSet<TravelTimeLocation>();
        travelTimesMap = new HashMap<TravelTimeLocation, HashMap<TravelTimeLocations, TravelTimeComplexType>>();

        // Kept for resolving travel time spans in getTravelTime.
        configFile = travelTimeXml;

        initialize(travelTimes);

        this.id = id;
    }

    /**
     * Parse the castor object an fill the internal data structure.
     *
     * @param travelTimes TravelTimesComplexType object to parse.
     */
    private void initialize(final TravelTimesComplexType travelTimes) {

        HashMap<TravelTimeLocations, TravelTimeComplexType> map;

        for (final TravelTimeComplexType travelTime : travelTimes.getTravelTime()) {

            final TravelTimeLocation downstreamLocation = TravelTimeLocation.createFromCastor(travelTime.getDownstreamLocation());
            nameMap.add(downstreamLocation);

            map = travelTimesMap.get(downstreamLocation);

            if (map == null) {
                map = new LinkedHashMap<TravelTimeLocations, TravelTimeComplexType>();
                travelTimesMap.put(downstreamLocation, map);
            }

            RegressionEquation defaultCorrelationEquation = null;

            if (travelTime.getDefaultEquation() != null) {
                CorrelationEquationsComplexType defaultEquationComplexType = travelTime.getDefaultEquation();
                defaultCorrelationEquation = RegressionEquation.instance(defaultEquationComplexType);
                defaultCorrelationEquation.setOrder(defaultEquationComplexType.getPolynomialOrder());
            }

            final TravelTimeLocation[] upstreamArray = TravelTimeLocation.createFromCastor(travelTime.getUpstreamLocation());
            // Keys compare by set content, so upstream locations A,B and B,A give the same key.
            final TravelTimeLocations upstreamTravelTimeLocations = new TravelTimeLocations(upstreamArray);
            Collections.addAll(nameMap, upstreamArray);

            // For a repeated downstream/upstream pair the first entry in the file wins and later
            // ones are ignored.
            if (!map.containsKey(upstreamTravelTimeLocations)) {
                map.put(upstreamTravelTimeLocations, travelTime);
            }
        }
    }

    /**
     * @return The distinct list of downstream locations for all the location pairs on which correlation relations are
     *         defined.
     */
    public TravelTimeLocations getDownstreamLocations() {
        // Returns a new object on every call.
        return new TravelTimeLocations(TravelTimeLocation.clasz.newArrayFrom(travelTimesMap.keySet()));
    }

    /**
     * Get a TravelTimeLocation object corresponding ot the locationId.
     * The parameterId will be used to discriminate between
     * TravelTimeLocation the same locationId but differing parameterId.
     *
     * @param locationId   ID of TravelTimeLocation being searched for.
     * @param parameterId parameterId of TravelTimeLocation being searched for.
     * @return TravelTimeLocation object or null when not found.
     */
    public TravelTimeLocation getLocation(final String locationId, final String parameterId) {
        // An exact parameter match is returned at once. With a non-null parameterId, only
        // locations without a parameter serve as fallback. With a null parameterId, any location
        // with the id qualifies, and the last one in set iteration order wins.
        TravelTimeLocation foundLocation = null;

        for (final TravelTimeLocation location : nameMap) {
            if (location.getId().equals(locationId)) {
                if (location.getParameterId() != null && location.getParameterId().equals(parameterId)) {
                    return location;
                } else if (parameterId != null && location.getParameterId() != null) {
                    continue;
                }
                foundLocation = location;
            }
        }
        return foundLocation;
    }

    /**
     * Get the first TravelTimeLocation object corresponding ot the locationId.
     *
     * @param locationId ID of TravelTimeLocation being searched for.
     * @return TravelTimeLocation object or null when not found.
     */
    public TravelTimeLocation getLocation(final String locationId) {
        // "First" follows HashSet iteration order, not file order. If an id exists under several
        // parameters, which one is returned is not fixed.
        for (final TravelTimeLocation location : nameMap) {
            if (location.getId().equals(locationId)) {
                return location;
            }
        }
        return null;
    }

    public TravelTimeLocations getLocations(final String[] locationIds) {
        // A null array gives an empty set. Unknown ids are skipped, so the result can be smaller
        // than the input and may then match no map key.
        if (locationIds == null) {
            return new TravelTimeLocations();
        }
        final TravelTimeLocations result = new TravelTimeLocations();

        for (final String id : locationIds) {
            final TravelTimeLocation location = getLocation(id);
            if (location != null) {
                result.add(location);
            }
        }
        return result;
    }

    public TravelTimeLocations getLocations(final String[] locationIds, final String[] parameterIds) {
        // parameterIds must have the same length as locationIds. A null entry means any parameter
        // for that id.
        Arguments.require.notNull(locationIds).notNullAndLengthOf(locationIds.length, parameterIds);
        final TravelTimeLocations result = new TravelTimeLocations();

        for (int i = 0; i < locationIds.length; i++) {
            final TravelTimeLocation location = getLocation(locationIds[i], parameterIds[i]);
            if (location != null)
                result.add(location);
        }
        return result;
    }

    /**
     * Fill an array with the upstreamlocations for the given downstreamlocation.
     *
     * @param downstreamLocation TravelTimeLocation
     * @return Array with upstream Locations.
     */
    public TravelTimeLocations[] getUpstreamLocations(final TravelTimeLocation downstreamLocation) {
        // A null argument gives an empty array. An unknown downstream location gives a single NONE
        // entry, so callers still see one item.
        if (downstreamLocation == null) {
            return TravelTimeLocations.clasz.emptyArray();
        }

        if (travelTimesMap.containsKey(downstreamLocation)) {
            final Map<TravelTimeLocations, TravelTimeComplexType> map = travelTimesMap.get(downstreamLocation);
            TravelTimeLocations[] result = TravelTimeLocations.clasz.newArrayFrom(map.keySet());
            Arrays.sort(result);
            return result;
        } else {
            return new TravelTimeLocations[]{TravelTimeLocations.NONE};
        }
    }

    /**
     * @param downstreamLocationId                 Downstream TravelTimeLocation.
     * @param downstreamLocationParameterId        ParameterId specification for downstream location
     * @param upstreamLocations                    Upstream TravelTimeLocation.
     * @param upstreamLocationsParameterIds Upstream TravelTimeLocation ParameterIds
     * @return The travelTime in milliseconds or 0 if no travel time is configured.
     * @throws Exception
     */
    public long getTravelTime(final String downstreamLocationId, final String downstreamLocationParameterId, final String[] upstreamLocations, final String[] upstreamLocationsParameterIds) throws Exception {
        Arguments.require.notNull(upstreamLocations).notNull(downstreamLocationId).notNullAndLengthOf(upstreamLocations.length, upstreamLocationsParameterIds);

        final TravelTimeLocation downstreamLocation;
        // Without a parameter id the lookup takes the first location with that id.
        if (downstreamLocationParameterId == null) {
            downstreamLocation = getLocation(downstreamLocationId);
        } else {
            downstreamLocation = getLocation(downstreamLocationId, downstreamLocationParameterId);
        }

        final Map<TravelTimeLocations, TravelTimeComplexType> map = travelTimesMap.get(downstreamLocation);
        // Also reached when the downstream id is unknown, because the lookup then yields null.
        if (map == null) {
            throw new IllegalStateException(String.format("Could not find upstream map for downstream location %s in traveltimes file!", new Object[]{downstreamLocation}));
        }

        final TravelTimeLocations upstreamLocationsObject = getLocations(upstreamLocations, upstreamLocationsParameterIds);
        final TravelTimeComplexType castorObject = map.get(upstreamLocationsObject);

        if (castorObject == null) {
            throw new IllegalStateException(String.format("Could not find traveltime configuration for dowstream location %s and upstream location %s!"
                    , new Object[]{downstreamLocation, upstreamLocationsObject}));
        }

        // 0 when the relation has no travelTime element. Otherwise the span is resolved against
        // the stored config file.
        long travelTime = 0;

        if (castorObject.getTravelTime() != null) {
            travelTime = CastorUtils.createTimeSpanFromCastor(castorObject.getTravelTime(), configFile);
        }

        return travelTime;
    }

    /**
     * Get the time range within which correlations are considered to be valid.
     *
     * @param downstreamLocationId          Downstream TravelTimeLocation.
     * @param downstreamParametersId        ParameterId specification for downstream location
     * @param upstreamLocations             Upstream TravelTimeLocation.
     * @param upstrealLocationsParametersId Upstream TravelTimeLocation ParameterIds
     * @param travelTimesConfigFile         ConfigFile containing the traveltimes.xml file
     * @return RelativePeriod or NEVER when no period could be found.
     */
    public RelativePeriod getTimePeriod(final String downstreamLocationId
            , final String downstreamParametersId
            , final String upstreamLocations[]
            , final String upstrealLocationsParametersId[]
            , final ConfigFile travelTimesConfigFile) {

        Arguments.require.notNull(upstreamLocations).notNull(downstreamLocationId).notNullAndLengthOf(upstreamLocations.length, upstrealLocationsParametersId);

        TravelTimeLocation downstreamLocation;

        if (downstreamParametersId == null) {
            downstreamLocation = getLocation(downstreamLocationId);
        } else {
            downstreamLocation = getLocation(downstreamLocationId, downstreamParametersId);
        }

        final Map<TravelTimeLocations, TravelTimeComplexType> map = travelTimesMap.get(downstreamLocation);

        // Unlike getTravelTime, a missing relation yields NEVER here instead of an exception.
        if (map == null) {
            return RelativePeriod.NEVER;
        }

        final TravelTimeComplexType castorObject = map.get(getLocations(upstreamLocations, upstrealLocationsParametersId));
        if (castorObject == null) {
            return RelativePeriod.NEVER;
        }
        return createRelativePeriodFromCastor(castorObject, travelTimesConfigFile);
    }

    /**
     * @param downstreamLocations  Downstream TravelTimeLocation
     * @param upstreamLocations    TravelTimeLocations containing all upstream locations
     * @return The description for the set of correlation relations, or a
     * blank string when no description was found.
     */
    public String getDescription(final TravelTimeLocation downstreamLocations, final TravelTimeLocations upstreamLocations) {
        final TravelTimeComplexType complexType = getComplexType(downstreamLocations, upstreamLocations);
        if (complexType == null) {
            return "";
        }
        final String description = complexType.getValidPeriod().getDescription();
        return (description == null) ? "" : description;
    }

    /**
     * Get the defined default equation, if any.
     *
     * @param downstreamLocations  Downstream TravelTimeLocation
     * @param upstreamLocations    TravelTimeLocations containing all upstream locations
     * @return RegressionEquation or RegressionEquation.NONE if no default equation exists.
     */
    public RegressionEquation getDefaultEquation(final TravelTimeLocation downstreamLocations, final TravelTimeLocations upstreamLocations) {
        final TravelTimeComplexType complexType = getComplexType(downstreamLocations, upstreamLocations);

        if (complexType == null) {
            return RegressionEquation.NONE;
        }

        final CorrelationEquationsComplexType defaultEquation = complexType.getDefaultEquation();

        if (defaultEquation == null) {
            return RegressionEquation.NONE;
        } else {
            RegressionEquation r = RegressionEquation.instance(defaultEquation);
            r.setOrder(defaultEquation.getPolynomialOrder());
            return r;
        }
    }

    /**
     * Get the list of defined User Defined Relations.
     *
     * @param downstreamLocations  Downstream TravelTimeLocation
     * @param upstreamLocations    TravelTimeLocations containing all upstream locations
     * @return Array of strings representing available user defined relations, or an empty array
     * if none exists.
     */
    public String[] getUserDefinedRelations(final TravelTimeLocation downstreamLocations, final TravelTimeLocations upstreamLocations) {
        final TravelTimeComplexType t = getComplexType(downstreamLocations, upstreamLocations);
        if (t == null) {
            return Clasz.strings.emptyArray();
        } else {
            return t.getUserDefinedRelation();
        }
    }

    /**
     * Get the TravelTimeComplexType object boundto the specified sets of locations
     *
     * @param downstreamLocations  Downstream TravelTimeLocation
     * @param upstreamLocations    TravelTimeLocations containing all upstream locations
     * @return TravelTimeComplexType object, or null if none exists.
     */
    private TravelTimeComplexType getComplexType(final TravelTimeLocation downstreamLocations, final TravelTimeLocations upstreamLocations) {

        // Both arguments are required, so the public getters throw on null instead of returning a
        // default.
        Arguments.require.notNull(downstreamLocations).notNull(upstreamLocations);

        final Map<TravelTimeLocations, TravelTimeComplexType> map = travelTimesMap.get(downstreamLocations);

        if (map == null) {
            return null;
        }

        return map.get(upstreamLocations);
    }

    /**
     * Parse the castor object and return a RelativePeriod
     *
     * @param castorObject
     * @param configFile
     * @return RelativePeriod
     */
    private RelativePeriod createRelativePeriodFromCastor(final TravelTimeComplexType castorObject
            , final ConfigFile configFile) {

        final RelativePeriodComplexType rp = castorObject.getValidPeriod();

        final TimeUnit timeUnit = TimeUnit.get(rp.getUnit());

        // An unknown unit name fails the whole period instead of falling back to a default.
        if (timeUnit == null) {
            throw new IllegalStateException(this + " : TimeUnit "
                    + rp.getUnit()
                    + " does not exist");
        }

        // Defaults: a missing end is 0 and a missing start is Long.MIN_VALUE, which is unbounded
        // in the past. A value that fails to parse is logged and the default kept. For example,
        // with a unit of 86,400,000 ms, a start of -7 gives -604,800,000.
        long end = 0;
        long start = Long.MIN_VALUE;

        if (rp.getEnd() != null) {
            try {
                end = CastorUtils.parseInt(rp.getEnd(), 0, "end", configFile) * timeUnit.getMillis();
            } catch (Exception e) {
                log.error(e);
            }
        }

        if (rp.getStart() != null) {
            try {
                start = CastorUtils.parseInt(rp.getStart(), 0, "start", configFile) * timeUnit.getMillis();
            } catch (Exception e) {
                log.error(e);
            }
        }

        return new RelativePeriod(start, end);
    }

    /**
     * @return The identifyer for this TravelTimes object.
     */
    public String getId() {
        return id;
    }

    /**
     * A shallow size only. The contained maps and sets are not counted. NONE counts as 0.
     */
    public long getMemorySize() {
        if (this == NONE) {
            return 0;
        }
        return clasz.getShallowMemorySize();
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return super.toString();
    }

    /**
     * @return True if this object is NONE
     */
    public boolean isNone() {
        return this == NONE;
    }

}
