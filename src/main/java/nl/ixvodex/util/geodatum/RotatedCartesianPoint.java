/*
 * Expresses a point of another datum in a Cartesian grid rotated about a fixed origin. Each
 * instance owns one point of the unrotated datum. calculateXY lets that point project latitude and
 * longitude, then turns the result counter-clockwise by the angle around the origin.
 * calculateLatLong turns x and y back clockwise and lets the inner point unproject them. The
 * origin's x and y are read once, in the constructor.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MathUtils;

public class RotatedCartesianPoint extends EditableGeoPoint {

    private final GeoDatum type;
    private final double rotatianX;
    private final double rotatianY;
    private final double rotationRad;
    private final EditableGeoPoint geoPoint;

    public RotatedCartesianPoint(GeoDatum type, GeoDatum unrotatedGeoDatumType, GeoPoint origin, double rotation) {
        this.type = type;
        this.rotatianX = origin.getX();
        this.rotatianY = origin.getY();
        // The angle is given in degrees. Positive values turn the unrotated grid
        // counter-clockwise, as added in calculateXY.
        rotationRad = Math.toRadians(rotation);
        geoPoint = unrotatedGeoDatumType.createEditablePoint();
    }

    @Override protected void calculateLatLong() {
        double dx = this.x - rotatianX;
        double dy = this.y - rotatianY;
        // Example: with rotation 90 and a point one unit along +y from the origin, angle = π/2 −
        // π/2 = 0, so the unrotated point lies one unit along +x.
        double angle = Math.atan2(dy,dx) - rotationRad;
        // The value returned by modules serves as the radius that scales cos and sin, so the
        // distance from the origin is kept through the turn.
        double modules = MathUtils.modules(dx, dy);

        double x = rotatianX + modules*Math.cos(angle);
        double y = rotatianY + modules*Math.sin(angle);

        // The inner point receives the unrotated grid values, and its latitude and longitude are
        // copied out as this point's own.
        geoPoint.setXYZ(x,y, z);
        latitude = geoPoint.getLatitude();
        longitude = geoPoint.getLongitude();
    }

    @Override protected void calculateXY() {
        // Latitude and longitude go through the inner datum first. Only its grid result is
        // rotated.
        geoPoint.setLatLongZ(latitude, longitude, z);

        double dx = geoPoint.getX() - rotatianX;
        double dy = geoPoint.getY() - rotatianY;
        double angleRad = Math.atan2(dy,dx) + rotationRad;
        double modules = MathUtils.modules(dx, dy);

        x = rotatianX + modules*Math.cos(angleRad);
        y = rotatianY + modules*Math.sin(angleRad);
    }

    public static GeoPointFactory getFactory(final GeoDatum type, final GeoDatum unrotatedGeoDatumType, final GeoPoint rotationPoint, final double counterClockwiseAngle) {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new RotatedCartesianPoint(type, unrotatedGeoDatumType, rotationPoint, counterClockwiseAngle);
            }
        };
    }


    public GeoDatum getType() {
        return type;
    }
}
