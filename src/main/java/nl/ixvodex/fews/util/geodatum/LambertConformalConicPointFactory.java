/*
 * Creates points for one Lambert conformal conic datum. The constructor builds a single
 * LambertConformal projection from the origin and the two standard parallels. Every point from
 * create shares that projection and the datum. The getters return the parameters the factory was
 * built with.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointFactory;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.projection.LambertConformal;

public class LambertConformalConicPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final LambertConformal lambertConformal;
    private Wgs1984Point origin;
    private double firstStandardParallelLatitude;
    private double secondStandardParallelLatitude;

    public LambertConformalConicPointFactory(GeoDatum geoDatum, Wgs1984Point origin, double firstStandardParallelLatitude, double secondStandardParallelLatitude) {
        this.origin = origin;
        this.firstStandardParallelLatitude = firstStandardParallelLatitude;
        this.secondStandardParallelLatitude = secondStandardParallelLatitude;

        // Built once so that create stays cheap. Argument order follows the ucar constructor:
        // origin latitude, origin longitude, then the two parallels.
        lambertConformal = new LambertConformal(origin.getLatitude(), origin.getLongitude(), firstStandardParallelLatitude, secondStandardParallelLatitude);
        this.geoDatum = geoDatum;
    }

    /**
     * Each new point gets its own scratch buffers but shares this projection object with every
     * other point from this factory.
     */
    public EditableGeoPoint create() {
        return new LambertConformalConicPoint(geoDatum, lambertConformal);
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public double getFirstStandardParallelLatitude() {
        return firstStandardParallelLatitude;
    }

    public double getSecondStandardParallelLatitude() {
        return secondStandardParallelLatitude;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
