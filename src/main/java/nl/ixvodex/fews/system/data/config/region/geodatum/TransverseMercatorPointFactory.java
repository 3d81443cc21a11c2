/*
 * Holds a TransverseMercator projection built once from a WGS 1984 origin and a scale, and gives
 * it to every TransverseMercatorPoint it creates along with the datum those points belong to.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointFactory;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.projection.TransverseMercator;

public class TransverseMercatorPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final TransverseMercator transverseMercator;
    private Wgs1984Point origin;
    private final double scale;

    public TransverseMercatorPointFactory(final GeoDatum geoDatum,
                                          final Wgs1984Point origin,
                                          final double scale
    ) {
        this.origin = origin;
        this.scale = scale;
        // Built from the latitude and longitude of the origin and the scale, and shared by all
        // created points.
        transverseMercator = new TransverseMercator(origin.getLatitude(),
                origin.getLongitude(), scale);
        this.geoDatum = geoDatum;
    }

    public EditableGeoPoint create() {
        return new TransverseMercatorPoint(geoDatum, transverseMercator);
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public double getScale() {
        return scale;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
