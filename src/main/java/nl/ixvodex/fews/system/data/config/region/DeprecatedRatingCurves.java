/*
 * Loads deprecated rating curves from Castor configuration and indexes them by location id and by
 * rating curve id. Each curve is built on its own, and failures and unknown locations are logged
 * and skipped. The constructor then merges curves of the same type at one location into the first
 * one seen, by adding their periods and converters to it. The class also writes each curve's
 * ANY_TIME converter text into a location attribute, and recognises deprecated files by their root
 * element.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.converter.Converter;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class DeprecatedRatingCurves {

    private static final Logger log = Logger.getLogger(DeprecatedRatingCurves.class);

    /**
     * Maps rating curve id to curve; a curve whose periods were merged into another still appears
     * here as its own object.
     */
    private HashMap<String, DeprecatedRatingCurveTransformation> mapKeyInternalRatingCurveId = new HashMap<String, DeprecatedRatingCurveTransformation>();
    /**
     * Maps location id to the curve that collects the periods configured for that location.
     */
    private HashMap<String, DeprecatedRatingCurveTransformation> mapKeyLocationId = new HashMap<String, DeprecatedRatingCurveTransformation>();


    /**
     * Errors of any kind are caught per curve, so one failing curve does not stop the rest from
     * loading.
     */
    public static DeprecatedRatingCurves createFromCastor(RatingCurvesComplexType castor, Locations locations, ConfigFile configFile) throws ValidationException {
        RatingCurveComplexType[] ratingCurveComplexTypes = castor.getRatingCurve();

        ArrayList<DeprecatedRatingCurveTransformation> list = new ArrayList<DeprecatedRatingCurveTransformation>();
        for (RatingCurveComplexType ratingCurveComplexType : ratingCurveComplexTypes) {
            try {
                DeprecatedRatingCurveTransformation rc = DeprecatedRatingCurveTransformation.createFromCastor(ratingCurveComplexType);
                rc.setExtrapolation(false); // RatingCurves not extrapolate
                if (locations.get(rc.getLocationId()) == null) // skip rating curves at unknown locations
                {
                    log.error(String.format("Unknown LocationId %1$s defined for RatingCurve %2$s!", rc.getLocationId(), rc.getInternalRatingCurveId()) + "\n" + configFile);
                } else {
                    list.add(rc);
                }
            } catch (Exception e) {
                log.error("Config.Error:  RatingCurve id " + ratingCurveComplexType.getRatingCurveId() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
            }
        }

        return new DeprecatedRatingCurves(list.toArray(new DeprecatedRatingCurveTransformation[list.size()]), configFile);
    }

    public DeprecatedRatingCurves() {
        this.mapKeyInternalRatingCurveId = new HashMap<String, DeprecatedRatingCurveTransformation>();
        this.mapKeyLocationId = new HashMap<String, DeprecatedRatingCurveTransformation>();
    }

    private DeprecatedRatingCurves(DeprecatedRatingCurveTransformation[] ratingCurves, ConfigFile configFile) {
        if (ratingCurves == null) throw new NullPointerException("argument RatingCurves");

        for (DeprecatedRatingCurveTransformation ratingCurve : ratingCurves) {
            // A duplicate id logs a warning, and the later curve replaces the earlier one in this
            // map. A curve with a null id stays out of this map but still goes into the location
            // map.
            if (ratingCurve.getInternalRatingCurveId() != null &&
                    this.mapKeyInternalRatingCurveId.put(ratingCurve.getInternalRatingCurveId(), ratingCurve) != null) {
                log.warn("Duplicate RatingCurve ids defined: " + ratingCurve.getInternalRatingCurveId());
            }

            // The first curve at a location becomes the holder. Later curves of the same type hand
            // their periods to it, while curves of another type are only logged and remain
            // reachable by id alone.
            DeprecatedRatingCurveTransformation existingTransformation = this.mapKeyLocationId.get(ratingCurve.getLocationId());
            if (existingTransformation == null) {
                this.mapKeyLocationId.put(ratingCurve.getLocationId(), ratingCurve);
            } else if (!existingTransformation.getRatingCurveType().equals(ratingCurve.getRatingCurveType()))   // multiple RatingCurves with the same locationId
            {
                log.error("RatingCurves can only have the same locationId if they are of the same type! " +
                        existingTransformation.getId() + " [" + existingTransformation.getRatingCurveType() + "], " + ratingCurve.getId() + " [" + ratingCurve.getRatingCurveType() + "]" + "\n" + configFile);
            } else {
                try {
                    Period[] periods = ratingCurve.getValidPeriods();
                    for (Period period : periods) {
                        Converter converter = ratingCurve.getConverter(period);
                        // When add returns false, that period is logged and skipped; the holder's
                        // period-to-id map is updated only on success.
                        if (existingTransformation.add(period, converter)) {
                            existingTransformation.addRatingCurveIdConfiguredForPeriod(period, ratingCurve.getInternalRatingCurveId());
                        } else {
                            log.error("Multiple rating curves detected for locationId " + ratingCurve.getLocationId() +
                                    ". Valid periods must have different start times to distinguish which rating curve" +
                                    " should be used at a given time." +
                                    " Please adjust periods or remove duplicate relationships for given location.");
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Periods merged before the exception stay in the holder.
                    log.error("Error in RatingCurve: " + ratingCurve.getInternalRatingCurveId() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
                }
            }
        }
    }

    /**
     * Counts distinct locations, not curves.
     */
    public int size() {
        return this.mapKeyLocationId.size();
    }

    public DeprecatedRatingCurveTransformation getUsingLocationId(String locationId) {
        return this.mapKeyLocationId.get(locationId);
    }

    public DeprecatedRatingCurveTransformation getUsingRatingCurveId(String ratingCurveId) {
        return this.mapKeyInternalRatingCurveId.get(ratingCurveId);
    }

    /**
     * Uses only the converter stored under Period.ANY_TIME, so a curve is skipped when it has no
     * such converter or its location is unknown. Several curves can share a location, so that
     * location's text may be set more than once, and the last curve in the map's iteration order
     * wins.
     */
    public void createDbfExportColumns(Locations locations) {
        for (DeprecatedRatingCurveTransformation ratingCurve : this.mapKeyInternalRatingCurveId.values()) {
            LocationAttributeDef attributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_RATING_CURVE", LocationAttributeDef.Type.TEXT);
            Converter converter = ratingCurve.getConverter(Period.ANY_TIME);
            if (converter == null) continue;
            Location location = locations.get(ratingCurve.getLocationId());
            if (location == null) continue;

            location.getAttributes().setText(attributeDef, converter.toString());
        }
    }

    /**
     * Returns true only when the root element is named ratingCurves; any failure to read it is
     * logged and reported as false.
     */
    public static boolean isDeprecatedRatingCurveFile(final ConfigFile ratingCurveFile) {
        if (ratingCurveFile == null) throw new IllegalArgumentException("ratingCurveFile == null");

        try {
            String rootElement = ratingCurveFile.getStorage().getConfigFileUnmarshaller().getRootElementName(ratingCurveFile);
            return "ratingCurves".equals(rootElement);
        } catch (Exception e) {
            log.error("Config.Error: Can not detect root element" + ratingCurveFile, e);
            return false;
        }
    }
}
