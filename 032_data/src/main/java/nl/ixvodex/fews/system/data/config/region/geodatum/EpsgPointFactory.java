/*
 * Creates points for one EPSG-coded datum, building the GeoTools coordinate reference system and
 * the pair of transforms to and from WGS84 on first need, then sharing that one Transform among
 * every point it returns. get, getWkt and getEsriWkt trigger this setup, which runs under the
 * shared GeoTools lock and re-checks transform inside it so concurrent callers build it once. A
 * decode failure becomes an unknown-EPSG RuntimeException, while a failure finding the transforms
 * is retried with lenient matching.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.shapes.GeoToolsUtils;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.wkt.Formattable;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class EpsgPointFactory implements Supplier<EditableGeoPoint, Error> {
    private static final Logger log = LogManager.getLogger();

    private final GeoDatum geoDatum;
    /**
     * Passed to CRS.findMathTransform; when false, a transform lacking datum-shift parameters
     * fails and the lenient retry below takes over.
     */
    private final boolean lenient;

    @Nullable private volatile CoordinateReferenceSystem crs = null;
    @Nullable private volatile GeoToolsPoint.Transform transform = null;

    EpsgPointFactory(GeoDatum geoDatum, boolean lenient) {
        this.geoDatum = geoDatum;
        this.lenient = lenient;
    }

    private void initTransform() {
        try {
            // Tries longitude-first axis order and, if an AssertionError escapes, repeats the
            // setup without forcing longitude first.
            initTransform(true);
        } catch (AssertionError e) {
            log.error("***** ERROR DUE BUG IN GT 28.2 DISABLE (-ea) ASSERTIONS TO USE %s", geoDatum);
            initTransform(false);
        }
    }

    private void initTransform(boolean longitudeFirst) {
        try (AutoLock lock = GeoToolsUtils.LOCK.lock()) { // use common GeoTools lock for all lazy inits
            if (transform != null) return;
            crs = CRS.decode(String.format("EPSG:%d", geoDatum.getEpsgCode()), longitudeFirst);
            transform = new GeoToolsPoint.Transform( //
                    geoDatum, //
                    CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, lenient), //
                    CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, lenient));
        } catch (FactoryException e) {
            // The try-with-resources has already released the lock when this catch runs, so the
            // retry takes it again and re-checks transform. A null crs means CRS.decode itself
            // failed.
            if (crs == null) //
                throw new RuntimeException("Unknown EPSG code " + geoDatum.getEpsgCode());
            // fall back to a lenient transform when Bursa-Wolf parameters are missing
            try (AutoLock lock = GeoToolsUtils.LOCK.lock()) {
                if (transform != null) return;
                transform = new GeoToolsPoint.Transform( //
                        geoDatum, //
                        CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, true), //
                        CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, true)); //
                log.debug("Bursa-Wolf parameters missing for EPSG:%d, points will be shifted up to 200 meter", geoDatum.getEpsgCode());
            } catch (FactoryException e1) {

                // Rethrows the first failure, not e1.
                throw new RuntimeException(e);
            }
        }
    }

    @Override public EditableGeoPoint get() {
        // transform is volatile, so a non-null read here sees a fully built Transform without
        // taking the lock.
        if (transform == null) initTransform();
        return new GeoToolsPoint(transform);
    }

    public String getWkt() {
        // crs is assigned before transform, so it can be set while transform is not; the WKT needs
        // only crs.
        if (crs == null) initTransform();
        return crs.toWKT();
    }

    String getEsriWkt() {
        if (crs == null) initTransform();
        String wkt;
        try {
            // ESRI-style WKT needs GeoTools' Formattable; any other CRS class falls back to
            // standard WKT.
            wkt = ((Formattable) crs).toWKT(Citations.ESRI, 0);
        } catch (ClassCastException e) {
            wkt = crs.toWKT();
        }
        // Every newline and space is removed, including spaces inside quoted names.
        return TextUtils.replaceAll(TextUtils.replaceAll(wkt, "\n", ""), " ", "");
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override public String toString() {
        // Before the lazy setup has run, falls back to the datum's own text.
        return crs == null ? geoDatum.toString() : crs.getName().toString();
    }
}
