/*
 * Creates MercatorPoint instances for one registered GeoDatum. They all share one Mercator
 * projection built from the origin longitude and standard parallel. The getters return those
 * values and the datum.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import ucar.unidata.geoloc.projection.Mercator;

public class MercatorPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final Mercator mercator;
    private final double originLongitude;
    private final double standardParallelLatitude;

    public MercatorPointFactory(final GeoDatum geoDatum, double originLongitude, double standardParallelLatitude) {
        this.originLongitude = originLongitude;
        this.standardParallelLatitude = standardParallelLatitude;
        // The false easting and false northing are zero, so projected coordinates are measured
        // from the origin longitude; one instance serves every point.
        mercator = new Mercator(originLongitude, standardParallelLatitude, 0.0, 0.0);
        this.geoDatum = geoDatum;
    }

    /**
     * Returns a new point with its own buffers, sharing the datum and the projection.
     */
    public EditableGeoPoint create() {
        return new MercatorPoint(geoDatum, mercator);
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    public double getStandardParallelLatitude() {
        return standardParallelLatitude;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

}
