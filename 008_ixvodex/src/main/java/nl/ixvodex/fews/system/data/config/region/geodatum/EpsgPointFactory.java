/*
 * Supplies editable geographic points whose coordinate conversions use a transform built on first
 * use from the datum's EPSG code. The first call to get or getWkt decodes the reference system and
 * finds math transforms both ways between it and WGS84, holding the shared GeoTools lock while it
 * does. The results are kept in crs and transform and reused, so every point from one factory
 * shares a single transform.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.function.Supplier;

import nl.ixvodex.fews.system.data.config.shapes.GeoToolsUtils;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class EpsgPointFactory implements Supplier<EditableGeoPoint> {

    private static final Logger log = LogManager.getLogger();

    private final GeoDatum geoDatum;
    private final boolean lenient;

    /**
     * Both stay null until initTransform runs; crs can be set while transform stays null if
     * decoding succeeded but finding a transform then failed.
     */
    private CoordinateReferenceSystem crs = null;
    private GeoToolsPoint.Transform transform = null;

    EpsgPointFactory(GeoDatum geoDatum, boolean lenient) {
        this.geoDatum = geoDatum;
        this.lenient = lenient;
    }

    private void initTransform() {
        try (AutoLock lock = GeoToolsUtils.LOCK.lock()) {
            crs = CRS.decode("EPSG:" + geoDatum.getEpsgCode());
            transform = new GeoToolsPoint.Transform(
                    geoDatum,
                    CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, lenient),
                    CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, lenient));
        } catch (FactoryException e) {
            // A null crs means decoding itself failed, so the code is unknown; otherwise only the
            // transform search failed, and it is retried below with lenient forced to true.
            if (crs == null)
                throw new RuntimeException("Unknown EPSG code " + geoDatum.getEpsgCode());
            try {
                // => there are no applicable Bursa-Wolf parameters available
                transform = new GeoToolsPoint.Transform(
                        geoDatum,
                        CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, true),
                        CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, true));
                log.debug("Bursa-Wolf parameters missing for EPSG:" + geoDatum.getEpsgCode() + ", points will be shifted up to 200 meter");
            } catch (FactoryException e1) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public EditableGeoPoint get() {
        if (transform == null) initTransform();
        return new GeoToolsPoint(transform);
    }

    public String getWkt() {
        // Checks crs rather than transform, so a WKT is available once decoding has succeeded,
        // even if no transform was built.
        if (crs == null) initTransform();
        return crs.toWKT();
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public String toString() {
        // Falls back to the datum's own text until get or getWkt has decoded the reference system.
        if (crs == null) return geoDatum.toString();
        else return crs.getName().toString();
    }
}
