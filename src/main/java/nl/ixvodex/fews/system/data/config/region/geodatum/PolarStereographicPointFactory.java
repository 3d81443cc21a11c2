/*
 * Builds the ucar projection for one polar stereographic datum once, in the constructor, and hands
 * that same object to every PolarStereographicPoint it creates. The getters expose the parameters
 * the datum was made from.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import ucar.unidata.geoloc.Earth;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.geoloc.projection.proj4.StereographicAzimuthalProjection;

public class PolarStereographicPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;

    private final GeoPoint origin;
    private final double trueScalingLat;
    /**
     * Kept as given, which is NaN when the caller supplied a true scaling latitude instead of a
     * scale.
     */
    private double scaleAtOrigin;
    private final double equatorRadius;
    private final double poleRadius;

    private final ProjectionImpl stereographic;

    public PolarStereographicPointFactory(final GeoDatum geoDatum,
                                          final GeoPoint origin,
                                          final double trueScalingLat,
                                          final double scaleAtOrigin,
                                          final double equatorRadius,
                                          final double poleRadius) {
        this.geoDatum = geoDatum;
        this.origin = origin;
        this.trueScalingLat = trueScalingLat;
        this.scaleAtOrigin = scaleAtOrigin;
        this.equatorRadius = equatorRadius;
        this.poleRadius = poleRadius;

        // Without both radii the spherical Stereographic projection is used, built from the origin
        // and scale only; trueScalingLat plays no part in this case.
        if (Double.isNaN(equatorRadius) || Double.isNaN(poleRadius)) {
            stereographic = new Stereographic(origin.getLatitude(),
                    origin.getLongitude(),
                    scaleAtOrigin);
        }
        else {
            // With both radii the ellipsoidal proj4 projection is built, taking the scale and the
            // true scaling latitude together, with false easting and northing of zero.
            final Earth earth = new Earth(equatorRadius, poleRadius, 0.0);

            stereographic = new StereographicAzimuthalProjection(origin.getLatitude(),
                    origin.getLongitude(),
                    scaleAtOrigin,
                    trueScalingLat,
                    0.0,
                    0.0,
                    earth);
        }
    }

    /**
     * Each call gives a new point but the same projection instance.
     */
    public EditableGeoPoint create() {
        return new PolarStereographicPoint(geoDatum, stereographic);
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public double getTrueScalingLat() {
        return trueScalingLat;
    }

    public double getScaleAtOrigin() {
        return scaleAtOrigin;
    }

    public double getEquatorRadius() {
        return equatorRadius;
    }

    public double getPoleRadius() {
        return poleRadius;
    }
}
