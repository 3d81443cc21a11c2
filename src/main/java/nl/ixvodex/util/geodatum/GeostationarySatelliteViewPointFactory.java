package nl.ixvodex.util.geodatum;

import java.util.function.Supplier;

/**
 * Creates points of the view from a geostationary satellite above longitude 0 on a spherical
 * earth of the given radius. x and y are the satellite's scan angles (x around the earth's axis,
 * y north-south) times the satellite height, in metres; points the satellite cannot see give NaN.
 */
public final class GeostationarySatelliteViewPointFactory implements Supplier<EditableGeoPoint> {
    /**
     * Height of a geostationary orbit above the earth's surface in metres.
     */
    private static final double SATELLITE_HEIGHT = 35785831.0;

    private final GeoDatum type;
    private final double earthRadius;

    public GeostationarySatelliteViewPointFactory(GeoDatum type, double earthRadiusInMetres) {
        this.type = type;
        this.earthRadius = earthRadiusInMetres;
    }

    @Override
    public EditableGeoPoint get() {
        return new Point();
    }

    private final class Point extends EditableGeoPoint {
        // satellite distance from the earth centre in earth radii
        private final double radiusG = 1.0 + SATELLITE_HEIGHT / earthRadius;

        @Override
        protected void calculateXY() {
            double lat = Math.toRadians(latitude);
            double lon = Math.toRadians(longitude);
            double vx = Math.cos(lat) * Math.cos(lon);
            double vy = Math.cos(lat) * Math.sin(lon);
            double vz = Math.sin(lat);
            double tmp = radiusG - vx;
            // behind the horizon seen from the satellite
            if (vx * tmp - vy * vy - vz * vz < 0) {
                x = Double.NaN;
                y = Double.NaN;
                return;
            }
            x = SATELLITE_HEIGHT * Math.atan(vy / tmp);
            y = SATELLITE_HEIGHT * Math.atan(vz / Math.hypot(vy, tmp));
        }

        @Override
        protected void calculateLatLong() {
            // ray from the satellite in the scan direction, cut with the unit sphere
            double vy = Math.tan(x / SATELLITE_HEIGHT);
            double vz = Math.tan(y / SATELLITE_HEIGHT) * Math.hypot(1.0, vy);
            double a = 1.0 + vy * vy + vz * vz;
            double det = radiusG * radiusG - a * (radiusG * radiusG - 1.0);
            if (det < 0) {
                latitude = Double.NaN;
                longitude = Double.NaN;
                return;
            }
            double t = (radiusG - Math.sqrt(det)) / a;
            double px = radiusG - t;
            double py = t * vy;
            double pz = t * vz;
            longitude = Math.toDegrees(Math.atan2(py, px));
            latitude = Math.toDegrees(Math.atan(pz / Math.hypot(px, py)));
        }

        @Override
        public GeoDatum getType() {
            return type;
        }
    }
}
