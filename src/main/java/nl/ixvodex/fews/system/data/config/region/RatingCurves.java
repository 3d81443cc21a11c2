/*
 * Builds lookup tables of rating curves from parsed configuration, keyed by rating curve id and by
 * location id. createFromCastor converts each castor element and switches off its extrapolation.
 * It drops curves whose location is unknown and logs per-curve failures instead of throwing them,
 * then hands the survivors to the private constructor, which fills both maps. Curves that share a
 * location are merged: the first one keeps the location slot, and later curves of the same type
 * add their per-period converters to it. Type mismatches and overlapping periods are only logged.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class RatingCurves {
    private static final Logger log = Logger.getLogger(RatingCurves.class);
    /**
     * Holds every curve with a non-null id; for duplicate ids the later curve replaces the earlier
     * one.
     */
    private HashMap<String, RatingCurve> mapKeyRatingCurveId = new HashMap<String, RatingCurve>();
    /**
     * Holds one curve per location: the first one seen, which also receives the converters of
     * later same-type curves at that location.
     */
    private HashMap<String, RatingCurve> mapKeyLocationId = new HashMap<String, RatingCurve>();

    public static RatingCurves createFromCastor(RatingCurvesComplexType castor, Locations locations, ConfigFile configFile) throws ValidationException {
        RatingCurveComplexType[] ratingCurveComplexTypes = castor.getRatingCurve();
        ArrayList<RatingCurve> list = new ArrayList<RatingCurve>();

        for (RatingCurveComplexType ratingCurveComplexType : ratingCurveComplexTypes) {
            try {
                RatingCurve rc = RatingCurve.createFromCastor(ratingCurveComplexType);
                rc.setExtrapolation(false);
                // A curve at a location missing from locations is logged and left out of both
                // maps.
                if (locations.get(rc.getLocationId()) == null) {
                    log.error(String.format("Unknown LocationId %1$s defined for RatingCurve %2$s!", rc.getLocationId(), rc.getRatingCurveId()) + "\n" + configFile);
                } else {
                    list.add(rc);
                }
            } catch (Exception e) {
                // Catching here lets one bad element be skipped without aborting the rest of the
                // file.
                log.error("Config.Error:  RatingCurve id " + ratingCurveComplexType.getRatingCurveId() + " " + e.getMessage() + "\n" + configFile, e);
            }
        }

        return new RatingCurves(list.toArray(new RatingCurve[list.size()]), configFile);
    }


    /**
     * Yields an empty collection: size is 0 and both lookups return null.
     */
    public RatingCurves() {
        mapKeyRatingCurveId = new HashMap<String, RatingCurve>();
        mapKeyLocationId = new HashMap<String, RatingCurve>();
    }

    private RatingCurves(RatingCurve[] ratingCurves, ConfigFile configFile) {
        if (ratingCurves == null) {
            throw new NullPointerException("argument RatingCurves");
        }

        for (RatingCurve ratingCurve : ratingCurves) {
            if (ratingCurve.getRatingCurveId() != null) {
                // put returns the previous mapping, so non-null means a duplicate id. The location
                // map may still hold the replaced curve.
                if (mapKeyRatingCurveId.put(ratingCurve.getRatingCurveId(), ratingCurve) != null) {
                    log.warn("Duplicate RatingCurve ids defined: " + ratingCurve.getRatingCurveId());
                }
            }

            // A later curve at an already-seen location is not stored itself; its periods are
            // merged into the existing curve.
            RatingCurve existingTransformation = mapKeyLocationId.get(ratingCurve.getLocationId());
            if (existingTransformation == null) {
                mapKeyLocationId.put(ratingCurve.getLocationId(), ratingCurve);
            } else {
                if (!existingTransformation.getRatingCurveType().equals(ratingCurve.getRatingCurveType())) {
                    log.error("RatingCurves can only have the same locationId if they are of the same type! " +
                            existingTransformation.getId() +
                            " [" + existingTransformation.getRatingCurveType() + "], " +
                            ratingCurve.getId() +
                            " [" + ratingCurve.getRatingCurveType() + "]\n" +
                            configFile);
                } else {
                    try {
                        Period[] periods = ratingCurve.getValidPeriods();
                        for (Period period : periods) {
                            IConverter converter = ratingCurve.getConverter(period);
                            // add returns false when the period overlaps one already held. Only
                            // that period's converter is dropped, and later periods are still
                            // tried.
                            if (!existingTransformation.add(period, converter)) {
                                log.error(String.format("RatingcurveId %s. Can not add new converter for period %s! Period overlaps.\n%s", ratingCurve.getRatingCurveId(), period.toString(), configFile.toString()));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        log.error("Error in RatingCurve: " + ratingCurve.getRatingCurveId() + " " + e.getMessage() + "\n" + configFile, e);
                    }
                }
            }
        }
    }

    public int size() {
        // Counts distinct locations, not curves: three curves where two share a location and type
        // give 2.
        return mapKeyLocationId.size();
    }

    public RatingCurve getUsingLocationId(String locationId) {
        return mapKeyLocationId.get(locationId);
    }

    /**
     * A curve without an id can only be found through its location.
     */
    public RatingCurve getUsingRatingCurveId(String ratingCurveId) {
        return mapKeyRatingCurveId.get(ratingCurveId);
    }

}
