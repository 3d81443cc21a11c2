/*
 * Lazily decodes a coordinate reference system from the datum's EPSG code and builds forward and
 * inverse math transforms between it and WGS84. It then hands out points that all share that one
 * transform. Both get and getWkt start initialisation on first use, so neither needs a setup call
 * first.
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
     * Null until initTransform decodes the EPSG code, and it stays set even if the transform
     * lookup that follows fails.
     */
    private CoordinateReferenceSystem crs = null;
    /**
     * Shared by every point that get returns, and null until initialisation fully succeeds, so get
     * tries initialisation again after a failure.
     */
    private GeoToolsPoint.Transform transform = null;

    EpsgPointFactory(GeoDatum geoDatum, boolean lenient) {
        this.geoDatum = geoDatum;
        this.lenient = lenient;
    }

    private void initTransform() {
        // Decoding and transform lookup both run while the shared GeoToolsUtils lock is held.
        try (AutoLock ignored = GeoToolsUtils.LOCK.lock()) {
            crs = CRS.decode("EPSG:" + geoDatum.getEpsgCode());
            transform = new GeoToolsPoint.Transform(geoDatum,
                    CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, lenient),
                    CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, lenient));
        }
        catch (FactoryException e) {
            // A non-null crs means decoding worked and only the transform lookup failed, so a
            // lenient retry is possible; a null crs means the code itself could not be decoded.
            if (crs != null) {
                try {
                    // fall back to a lenient transformation
                    transform = new GeoToolsPoint.Transform(geoDatum,
                            CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, true),
                            CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, true));
                    log.debug("Bursa-Wolf parameters missing for EPSG:" + geoDatum.getEpsgCode() + ", points will be shifted up to 200 meter");
                }
                catch (FactoryException e1) {
                    throw new RuntimeException(e);
                }
            }
            else {
                throw new RuntimeException("Unknown EPSG code " + geoDatum.getEpsgCode());
            }
        }
    }

    @Override
    public EditableGeoPoint get() {
        if (transform == null) {
            initTransform();
        }
        // Each call returns a new point that wraps the same transform instance.
        return new GeoToolsPoint(transform);
    }

    public String getWkt() {
        // Only the decoded crs is needed here, so once crs is set this skips initialisation, even
        // if the transform lookup failed.
        if (crs == null) {
            initTransform();
        }
        return crs.toWKT();
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
