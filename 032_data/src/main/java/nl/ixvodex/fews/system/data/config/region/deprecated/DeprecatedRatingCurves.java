/*
 * Loads every rating-curve config file whose root element is "ratingCurves", builds one
 * transformation per curve and indexes them by internal curve id and by location id. create
 * unmarshals each file, builds each curve through
 * DeprecatedRatingCurveTransformation.createFromCastor, turns extrapolation off and drops curves
 * whose location is not among the region's locations. The array constructor then fills both maps.
 * A curve whose location already has a curve of the same type is merged into that first curve as
 * extra valid periods. NONE is the shared empty result, returned when no files exist or any file
 * cannot be used.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public final class DeprecatedRatingCurves implements None {

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance; isNone identifies it by reference.
     */
    public static final DeprecatedRatingCurves NONE= new DeprecatedRatingCurves();

    private HashMap<String, DeprecatedRatingCurveTransformation> mapKeyInternalRatingCurveId = new HashMap<String, DeprecatedRatingCurveTransformation>();
    private HashMap<String, DeprecatedRatingCurveTransformation> mapKeyLocationId = new HashMap<String, DeprecatedRatingCurveTransformation>();

    @NoneConstructor(ReferencesOtherNones.NO)
    private DeprecatedRatingCurves() {
        // Both maps are replaced here although the field initialisers already created them, so
        // NONE holds two empty maps.
        mapKeyInternalRatingCurveId = new HashMap<String, DeprecatedRatingCurveTransformation>();
        mapKeyLocationId = new HashMap<String, DeprecatedRatingCurveTransformation>();
    }

    public static DeprecatedRatingCurves create(ConfigFileSelection<Type.Regions> configFiles, RegionLocations locations) {
        Arguments.require.notNull(configFiles).notNull(locations);

        ConfigFile[] ratingCurveConfigFiles = configFiles.getAll(RegionConfigType.RATING_CURVES);
        if (ratingCurveConfigFiles.length == 0)
            return NONE;

        ArrayList<DeprecatedRatingCurveTransformation> ratingCurveList = new ArrayList<DeprecatedRatingCurveTransformation>();
        for (ConfigFile configFile : ratingCurveConfigFiles) {

            // One file with a different root element makes the whole set NONE, discarding curves
            // already built from earlier files.
            if (!isDeprecatedRatingCurveFile(configFile))
                return NONE;

            RatingCurvesComplexType castorRatingCurves = null;
            try {
                castorRatingCurves = configFile.unmarshal(RatingCurvesComplexType.class);
            } catch (Exception e) {
                log.error("Config.Error:%s",  e);
                // An unmarshal failure likewise discards every curve loaded so far and returns
                // NONE.
                return NONE;
            }

            for (RatingCurveComplexType castorRatingCurve : castorRatingCurves.getRatingCurve()) {
                try {
                    DeprecatedRatingCurveTransformation rc = DeprecatedRatingCurveTransformation.createFromCastor(castorRatingCurve, configFile);
                    // Extrapolation is switched off on every curve before it is registered.
                    rc.setExtrapolation(false);
                    // A curve whose location is unknown is logged and skipped; it is not indexed
                    // in either map.
                    if(locations.get(rc.getLocationId())==null){
                        log.error("Config.Error: Unknown LocationId %s defined for RatingCurve %s!%n%s",
                                rc.getLocationId(), rc.getInternalRatingCurveId(), configFile);
                        continue;
                    }
                    ratingCurveList.add(rc);
                } catch (Exception ex) {
                    log.error("Config.Error:  RatingCurve id %s %s%n%s",
                            castorRatingCurve.getRatingCurveId(), ex, configFile);
                }
            }
        }

        return new DeprecatedRatingCurves(ratingCurveList.toArray(new DeprecatedRatingCurveTransformation[ratingCurveList.size()]));
    }

    private DeprecatedRatingCurves(DeprecatedRatingCurveTransformation[] ratingCurves) {
        Arguments.require.notNull(ratingCurves);

        for (DeprecatedRatingCurveTransformation ratingCurve : ratingCurves) {
            // Null ids are not indexed. For a duplicate id the later curve replaces the earlier
            // one in the id map, and a warning is logged.
            if (ratingCurve.getInternalRatingCurveId() != null && mapKeyInternalRatingCurveId.put(ratingCurve.getInternalRatingCurveId(), ratingCurve) != null)
                log.warn("Config.Error: Duplicate RatingCurve ids defined: %s", ratingCurve.getInternalRatingCurveId());

            // The first curve per location stays in the location map. A later curve of a different
            // type is logged and left out of that map, though it stays reachable by id. A later
            // curve of the same type has its periods merged into the first curve.
            DeprecatedRatingCurveTransformation existingRatingCurve = mapKeyLocationId.get(ratingCurve.getLocationId());
            if(existingRatingCurve == null) {
                mapKeyLocationId.put(ratingCurve.getLocationId(), ratingCurve);
            } else if(!existingRatingCurve.getRatingCurveType().equals(ratingCurve.getRatingCurveType())){
                log.error("RatingCurves can only have the same locationId if they are of the same type! %s [%s], %s [%s]%n%s",
                        existingRatingCurve.getId(), existingRatingCurve.getRatingCurveType(), ratingCurve.getId(), ratingCurve.getRatingCurveType(), existingRatingCurve.getConfigFile());
            } else{
                try {
                    // add validPeriods equations and reverse equations to existing curve
                    for (Period validPeriod : ratingCurve.getValidPeriods()) {
                        // check if period can be added without overlapping start-times
                        if(existingRatingCurve.add(validPeriod, ratingCurve.getConverter(validPeriod))){
                            existingRatingCurve.addRatingCurveIdConfiguredForPeriod(validPeriod, ratingCurve.getInternalRatingCurveId());
                        }
                        else {
                            log.error("Multiple rating curves detected for locationId %s. " +
                                        "Valid periods must have different start times to distinguish which rating curve should be used at a given time. " +
                                        "Please adjust periods or remove duplicate relationships for given location.",
                                    ratingCurve.getLocationId()
                            );
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    // An IllegalArgumentException stops merging the remaining periods of this
                    // curve; periods already added stay on the existing curve.
                    log.error("Error in RatingCurve: %s %s%n%s", ratingCurve.getInternalRatingCurveId(), ex, ratingCurve.getConfigFile());
                }

            }
        }
    }


    /**
     * Counts locations, not curves, so curves merged into another curve are counted once.
     */
    public int size() {
        return mapKeyLocationId.size();
    }

    public DeprecatedRatingCurveTransformation getUsingLocationId(String locationId) {
        return mapKeyLocationId.get(locationId);
    }

    public DeprecatedRatingCurveTransformation getUsingRatingCurveId(String ratingCurveId) {
        return mapKeyInternalRatingCurveId.get(ratingCurveId);
    }

    public void createCsvExportColumns(AttributeDefs attributeDefs, RegionLocations regionLocations, long time) {
        // Iterates the id map, so curves merged into another location's curve are visited too.
        // Only curves with a converter under Period.ANY_TIME are exported. The converter's
        // toString is written as a text attribute, at index 0 for the given time, on the curve's
        // location.
        for(DeprecatedRatingCurveTransformation transformation: mapKeyInternalRatingCurveId.values()){
            AttributeDef attributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_RATING_CURVE", AttributeDef.Type.TEXT);
            DeprecatedConverter converter = transformation.getConverter(Period.ANY_TIME);
            if(converter == null)
                continue;
            Location location = regionLocations.get(transformation.getLocationId());
            if(location == null)
                continue;
            location.getAttributes(time).initText(attributeDef, 0, converter.toString());
        }
    }


    public static boolean isDeprecatedRatingCurveFile(ConfigFile configFile) {
        Arguments.require.notNull(configFile);
        try {
            // Any failure reading the root element is logged and treated as not a deprecated file.
            return "ratingCurves".equals(configFile.getRootElementName());
        } catch (Exception e) {
            log.error("Config.Error: Can not detect root element %s %s", configFile, e);
            return false;
        }
    }
    public boolean isNone() { return this == NONE; }
}
