/*
 * Supplies editable geo points that convert between a coordinate system given as WKT and WGS84.
 * The pair of transforms (to WGS84 and back) is built lazily on the first get, under the shared
 * GeoTools lock, and then reused for every point this factory hands out. Building tries three
 * things in turn. First a strict transform, then the EPSG registry code for the parsed CRS, and
 * last a lenient transform that ignores missing datum shift parameters and logs a warning.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.shapes.GeoToolsUtils;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import static java.lang.String.format;
import static org.geotools.referencing.CRS.decode;
import static org.geotools.referencing.CRS.findMathTransform;
import static org.geotools.referencing.CRS.lookupIdentifier;
import static org.geotools.referencing.CRS.parseWKT;

public final class WktPointFactory implements Supplier<EditableGeoPoint, Error> {
    private static final Logger log = LogManager.getLogger();
    private final GeoDatum geoDatum;
    private final String wkt;
    @Nullable
    private final String prjFileName;

    /**
     * Stays null until initTransform succeeds and is never reset afterwards, so later get calls
     * skip initialization.
     */
    @Nullable
    private GeoToolsPoint.Transform transform = null;

    WktPointFactory(GeoDatum geoDatum, String wkt, @Nullable String prjFileName) {
        this.wkt = wkt;
        this.prjFileName = prjFileName;
        this.geoDatum = geoDatum;
    }

    private void initTransform() {
        try (AutoLock lock = GeoToolsUtils.LOCK.lock()) {
            CoordinateReferenceSystem targetCrs;
            try {
                // Checked again inside the lock because get reads the field without locking; a
                // thread that waited on the lock returns here instead of rebuilding the transform.
                if (transform != null) {
                    return;
                }
                // A WKT that GeoTools cannot parse is reported with the prj file name, which may
                // be null.
                targetCrs = parseWKT(wkt);
            } catch (FactoryException e) {
                throw new RuntimeException("Invalid PRJ " + prjFileName);
            }
            // Try transform, if it does not have know-transforms (Bursa-Wolf) try lookup EPSG number a retry.
            try {
                // With lenient false, findMathTransform throws FactoryException when no datum
                // shift to WGS84 is known for the CRS.
                transform = new GeoToolsPoint.Transform(geoDatum,
                        findMathTransform(targetCrs, DefaultGeographicCRS.WGS84, false),
                        findMathTransform(DefaultGeographicCRS.WGS84, targetCrs, false));
            } catch (FactoryException e) {
                try {
                    // Asks the EPSG authority for a code matching the parsed CRS; decode with true
                    // forces longitude-first axis order, so x stays east as in the WKT.
                    String epsgNumber = lookupIdentifier(Citations.EPSG, targetCrs, false);
                    if (epsgNumber != null) {
                        targetCrs = decode(format("EPSG:%s", epsgNumber), true);
                        transform = new GeoToolsPoint.Transform(geoDatum,
                                findMathTransform(targetCrs, DefaultGeographicCRS.WGS84, false),
                                findMathTransform(DefaultGeographicCRS.WGS84, targetCrs, false));
                        // Returns before the lenient fallback below, so no warning is logged when
                        // the EPSG code works.
                        return;
                    }
                } catch (FactoryException ex1) {
                    // ignore
                }
                // Reached when no EPSG code is found or it fails too; lenient true builds the
                // transform without datum shift, which the warning below reports.
                try {
                    transform = new GeoToolsPoint.Transform(geoDatum,
                            findMathTransform(targetCrs, DefaultGeographicCRS.WGS84, true),
                            findMathTransform(DefaultGeographicCRS.WGS84, targetCrs, true));
                    log.warn("Bursa-Wolf parameters missing in {}, points will be shifted up to 200 meter, replace the config prjFileAvailable with geoDatum=EPSG:????, see https://epsg.io", prjFileName);
                } catch (FactoryException ex1) {
                    throw new RuntimeException(ex1);
                }
            }
        }
    }

    @Override
    public EditableGeoPoint get() {
        if (transform == null) {
            initTransform();
        }
        // Each call returns a new point, but all points share the one transform built above.
        return new GeoToolsPoint(transform);
    }

    public String getWkt() {
        return wkt;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Nullable
    public String getPrjFileName() {
        return prjFileName;
    }
}
