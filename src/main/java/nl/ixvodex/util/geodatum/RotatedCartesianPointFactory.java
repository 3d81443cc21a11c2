package nl.ixvodex.util.geodatum;

import java.util.function.Supplier;

/**
 * Creates the points of a rotated cartesian datum: the grid of an unrotated datum turned about a
 * point by a counter-clockwise angle in degrees.
 */
public final class RotatedCartesianPointFactory implements Supplier<EditableGeoPoint> {
    private final GeoDatum type;
    private final GeoDatum unrotatedGeoDatum;
    private final GeoPoint rotationPoint;
    private final double counterClockwiseAngle;

    public RotatedCartesianPointFactory(GeoDatum type, GeoDatum unrotatedGeoDatum, GeoPoint rotationPoint, double counterClockwiseAngle) {
        this.type = type;
        this.unrotatedGeoDatum = unrotatedGeoDatum;
        this.rotationPoint = rotationPoint;
        this.counterClockwiseAngle = counterClockwiseAngle;
    }

    @Override
    public EditableGeoPoint get() {
        return new RotatedCartesianPoint(type, unrotatedGeoDatum, rotationPoint, counterClockwiseAngle);
    }
}
