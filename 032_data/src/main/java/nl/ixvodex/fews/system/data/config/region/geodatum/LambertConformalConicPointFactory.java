/*
 * Creates LambertConformalConicPoint instances for one registered GeoDatum. It builds a single
 * LambertConformal from the origin and two standard parallels, and every point it creates shares
 * that projection. The getters return the construction parameters and the datum.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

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


    public LambertConformalConicPointFactory(final GeoDatum geoDatum, final Wgs1984Point origin,
                                             double firstStandardParallelLatitude, double secondStandardParallelLatitude) {
        this.origin = origin;
        this.firstStandardParallelLatitude = firstStandardParallelLatitude;
        this.secondStandardParallelLatitude = secondStandardParallelLatitude;
        // Built once here and shared by every point from create(), so the projection is set up
        // once per datum and not once per point.
        lambertConformal = new LambertConformal(origin.getLatitude(), origin.getLongitude(),
            firstStandardParallelLatitude, secondStandardParallelLatitude);
        this.geoDatum = geoDatum;
    }



    /**
     * Each call returns a new point with its own scratch buffers, tied to this factory's datum and
     * shared projection.
     */
    public EditableGeoPoint create() {
        return new LambertConformalConicPoint(geoDatum, lambertConformal);
    }

    /**
     * Returns the WGS 1984 origin passed to the constructor.
     */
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
