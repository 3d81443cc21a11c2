// Stand-in for GeoTools (not served by a registry): conversions to JTS geometries.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;

public final class JTS {
    private JTS() {
    }

    /** The rectangle of the envelope as polygon. */
    public static Polygon toGeometry(Envelope envelope) {
        return JTSFactoryFinder.getGeometryFactory().createPolygon(new Coordinate[]{
                new Coordinate(envelope.getMinX(), envelope.getMinY()),
                new Coordinate(envelope.getMinX(), envelope.getMaxY()),
                new Coordinate(envelope.getMaxX(), envelope.getMaxY()),
                new Coordinate(envelope.getMaxX(), envelope.getMinY()),
                new Coordinate(envelope.getMinX(), envelope.getMinY())});
    }
}
