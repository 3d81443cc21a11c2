/*
 * Holds one Albers projection built from an origin, two standard parallels and earth radii, and
 * gives it to each point it creates, so all points of a datum share it.
 * AlbersEqualAreaPoint.getGeoDatum makes one factory per distinct parameter set and registers it
 * for that datum.
 */
package nl.ixvodex.netcdf.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import ucar.unidata.geoloc.Earth;
import ucar.unidata.geoloc.projection.proj4.AlbersEqualAreaEllipse;

public class AlbersEqualAreaPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final AlbersEqualAreaEllipse projection;

    public AlbersEqualAreaPointFactory(final GeoDatum geoDatum, double originLatitude, double originLongitude,
                                       double standardParallel1, double standardParallel2, double equatorRadius, double poleRadius) {
        this.geoDatum = geoDatum;
        // No false easting and northing, so the origin maps to x = 0, y = 0.
        this.projection = new AlbersEqualAreaEllipse(originLatitude, originLongitude, standardParallel1, standardParallel2, 0.0, 0.0,
                new Earth(equatorRadius, poleRadius, 0.0));
    }

    @Override
    public EditableGeoPoint create() {
        // Each call returns a fresh point with its own scratch points; only the projection is
        // reused.
        return new AlbersEqualAreaPoint(geoDatum, projection);
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
