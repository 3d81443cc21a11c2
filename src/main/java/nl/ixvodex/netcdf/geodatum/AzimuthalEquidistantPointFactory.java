/*
 * Holds one azimuthal equidistant projection built from a centre and earth radii, and gives it to
 * each point it creates. AzimuthalEquidistantPoint.getGeoDatum makes one factory per distinct
 * centre and radii and registers it for that datum.
 */
package nl.ixvodex.netcdf.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import ucar.unidata.geoloc.Earth;
import ucar.unidata.geoloc.projection.proj4.EquidistantAzimuthalProjection;

public class AzimuthalEquidistantPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final EquidistantAzimuthalProjection projection;

    public AzimuthalEquidistantPointFactory(final GeoDatum geoDatum, double originLatitude, double originLongitude, double equatorRadius, double poleRadius) {
        this.geoDatum = geoDatum;
        // No false easting and northing, so the centre maps to x = 0, y = 0.
        this.projection = new EquidistantAzimuthalProjection(originLatitude, originLongitude, 0.0, 0.0, new Earth(equatorRadius, poleRadius, 0.0));
    }

    @Override
    public EditableGeoPoint create() {
        // A fresh point per call, each with its own scratch points, all sharing this projection.
        return new AzimuthalEquidistantPoint(geoDatum, projection);
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
