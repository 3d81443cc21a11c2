/*
 * Converts geographic latitude and longitude to coordinates on a sphere whose pole has been moved,
 * and back. The constructor caches the sines and cosines of the given centre latitude and centre
 * longitude, both in radians. calculateXY writes the rotated longitude to x and the rotated
 * latitude to y, both in degrees, and calculateLatLong reads them back the same way.
 */
package nl.ixvodex.util.geodatum;

public class RotatedPolePoint extends EditableGeoPoint {
    private static final double PID180 = Math.PI / 180.0;


    private final GeoDatum type;
    private final double centerLongRad;
    private final double cosCenterLat;
    private final double sinCenterLat;
    private final double cosCenterLong;
    private final double sinCenterLong;

    public RotatedPolePoint(GeoDatum type, final double backCenterLat, final double backCenterLong) {
        this.type = type;

        double centerLatRad = backCenterLat*PID180 ;
        centerLongRad = backCenterLong * PID180 ;

        cosCenterLat = Math.cos(centerLatRad);
        sinCenterLat = Math.sin(centerLatRad);
        cosCenterLong = Math.cos(centerLongRad);
        sinCenterLong = Math.sin(centerLongRad);
    }

    @Override protected void calculateLatLong() { //when called y -> phi and x -> s
        double dwdLatRad = y * PID180;// phi, lat in  [deg*pi/180]
        double dwdLongRad = x * PID180;// s, lon in  [deg*pi/180]

        double cosDwdLat = Math.cos(dwdLatRad);
        double sinDwdLat = Math.sin(dwdLatRad);
        double cosDwdLong = Math.cos(dwdLongRad);
        double sinDwdLong = Math.sin(dwdLongRad);

        // With y = 90 the cosine terms vanish and argasin equals sin of the centre latitude, so
        // latitude returns the constructor's latitude.
        double argasin = sinDwdLat * sinCenterLat + cosDwdLat * cosDwdLong * cosCenterLat;

        latitude = Math.asin(argasin) / PID180 ;

        double k = -sinCenterLat * cosDwdLat * cosDwdLong + cosCenterLat * sinDwdLat;
        double p = sinDwdLong * cosDwdLat;

        double argY = sinCenterLong * k - cosCenterLong  * p;
        double argX = cosCenterLong * k + sinCenterLong  * p;

        // Expanding argY and argX shows the result is the centre longitude plus atan2(−p, k),
        // wrapped into (−180, 180] by atan2.
        longitude = Math.atan2(argY,argX) / PID180 ;
    }

    @Override protected void calculateXY() { //when called latitude -> phi and longitude -> s
        double longRad = longitude * PID180 ;
        double latRad = latitude * PID180 ;

        double dLongRad = longRad-centerLongRad;
        double sinDLong = Math.sin(dLongRad);
        double cosDLong = Math.cos(dLongRad);
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);

        double arg1 = -sinDLong*cosLat;
        double arg2 = -sinCenterLat*cosLat*cosDLong+cosCenterLat*sinLat;

        // x is the rotated longitude in degrees, in (−180, 180].
        x = Math.atan2(arg1, arg2) / PID180 ;
        
        double argSin = sinLat*sinCenterLat+cosLat*cosCenterLat*cosDLong;
        // Example: latitude and longitude equal to the constructor's values give argSin = sin² +
        // cos² = 1, so y = 90. That point becomes the rotated pole.
        y = Math.asin(argSin) / PID180 ;
    }

    public static GeoPointFactory getFactory(final GeoDatum type, final double backCenterLat, final double backCenterLong) {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new RotatedPolePoint(type, backCenterLat, backCenterLong);
            }
        };
    }


    public GeoDatum getType() {
        return type;
    }
}
