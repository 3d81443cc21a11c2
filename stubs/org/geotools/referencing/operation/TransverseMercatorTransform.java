// Part of the stand-in for the GeoTools referencing module (not served by Maven Central): the
// ellipsoidal Transverse Mercator projection (the series of Snyder, Map Projections - A Working
// Manual, 1987) between easting/northing in metres and longitude/latitude in degrees, longitude
// first.
package org.geotools.referencing.operation;

import org.geotools.referencing.crs.ProjectedCRS;
import org.opengis.geometry.DirectPosition;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.Matrix;
import org.opengis.referencing.operation.TransformException;

final class TransverseMercatorTransform implements MathTransform {
    private final boolean inverse;
    private final double a;
    private final double e2;
    private final double ep2;
    private final double k0;
    private final double lon0;
    private final double m0;
    private final double falseEasting;
    private final double falseNorthing;

    /**
     * inverse: from easting/northing to longitude/latitude.
     */
    TransverseMercatorTransform(ProjectedCRS crs, boolean inverse) {
        this.inverse = inverse;
        a = crs.getSemiMajorAxis();
        double f = 1.0 / crs.getInverseFlattening();
        e2 = f * (2 - f);
        ep2 = e2 / (1 - e2);
        k0 = crs.getScaleFactor();
        lon0 = Math.toRadians(crs.getCentralMeridian());
        m0 = meridianArc(Math.toRadians(crs.getLatitudeOfOrigin()));
        falseEasting = crs.getFalseEasting();
        falseNorthing = crs.getFalseNorthing();
    }

    private double meridianArc(double lat) {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat
            - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
            + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat)
            - (35 * e6 / 3072) * Math.sin(6 * lat));
    }

    public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException {
        for (int i = 0; i < numPts; i++) {
            double u = srcPts[srcOff + 2 * i];
            double v = srcPts[srcOff + 2 * i + 1];
            if (inverse) toGeographic(u, v, dstPts, dstOff + 2 * i);
            else toProjected(u, v, dstPts, dstOff + 2 * i);
        }
    }

    private void toProjected(double lonDegrees, double latDegrees, double[] dst, int off) {
        double lat = Math.toRadians(latDegrees);
        double sin = Math.sin(lat), cos = Math.cos(lat), tan = Math.tan(lat);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = tan * tan;
        double c = ep2 * cos * cos;
        double aa = (Math.toRadians(lonDegrees) - lon0) * cos;
        double aa2 = aa * aa;
        dst[off] = falseEasting + k0 * n * (aa + (1 - t + c) * aa2 * aa / 6
            + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * aa2 * aa2 * aa / 120);
        dst[off + 1] = falseNorthing + k0 * (meridianArc(lat) - m0 + n * tan * (aa2 / 2
            + (5 - t + 9 * c + 4 * c * c) * aa2 * aa2 / 24
            + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * aa2 * aa2 * aa2 / 720));
    }

    private void toGeographic(double easting, double northing, double[] dst, int off) {
        double e4 = e2 * e2, e6 = e4 * e2;
        double m = m0 + (northing - falseNorthing) / k0;
        double mu = m / (a * (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double sqrt = Math.sqrt(1 - e2);
        double e1 = (1 - sqrt) / (1 + sqrt);
        double lat1 = mu + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu)
            + (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * Math.sin(4 * mu)
            + (151 * e1 * e1 * e1 / 96) * Math.sin(6 * mu)
            + (1097 * e1 * e1 * e1 * e1 / 512) * Math.sin(8 * mu);
        double sin1 = Math.sin(lat1), cos1 = Math.cos(lat1), tan1 = Math.tan(lat1);
        double c1 = ep2 * cos1 * cos1;
        double t1 = tan1 * tan1;
        double n1 = a / Math.sqrt(1 - e2 * sin1 * sin1);
        double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin1 * sin1, 1.5);
        double d = (easting - falseEasting) / (n1 * k0);
        double d2 = d * d;
        double lat = lat1 - (n1 * tan1 / r1) * (d2 / 2
            - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * d2 * d2 / 24
            + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * d2 * d2 * d2 / 720);
        double lon = lon0 + (d - (1 + 2 * t1 + c1) * d2 * d / 6
            + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * d2 * d2 * d / 120) / cos1;
        dst[off] = Math.toDegrees(lon);
        dst[off + 1] = Math.toDegrees(lat);
    }

    public int getSourceDimensions() {
        return 2;
    }

    public int getTargetDimensions() {
        return 2;
    }

    /**
     * In this stub, this overload and the three float-array overloads below throw
     * UnsupportedOperationException, unlike GeoAPI's MathTransform, which transforms positions and
     * float arrays just as the double-array form above does.
     */
    public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst) {
        throw new UnsupportedOperationException();
    }

    public void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) {
        throw new UnsupportedOperationException();
    }

    public void transform(float[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) {
        throw new UnsupportedOperationException();
    }

    public void transform(double[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) {
        throw new UnsupportedOperationException();
    }

    public Matrix derivative(DirectPosition point) {
        throw new UnsupportedOperationException();
    }

    /**
     * This stub throws UnsupportedOperationException, unlike GeoAPI's MathTransform, which returns
     * the inverse transform or throws NoninvertibleTransformException; here the reverse direction
     * comes from a second instance built with the inverse flag set.
     */
    public MathTransform inverse() {
        throw new UnsupportedOperationException();
    }

    public boolean isIdentity() {
        return false;
    }

    public String toWKT() {
        throw new UnsupportedOperationException();
    }
}
