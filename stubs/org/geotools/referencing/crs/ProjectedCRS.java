// Part of the stand-in for the GeoTools referencing module (not served by Maven Central): a
// projected coordinate reference system read from WKT. Only Transverse_Mercator is known.
package org.geotools.referencing.crs;

public final class ProjectedCRS extends AbstractCRS {
    private final String projection;
    private final double centralMeridian;
    private final double latitudeOfOrigin;
    private final double scaleFactor;
    private final double falseEasting;
    private final double falseNorthing;

    /**
     * Angles in degrees east of Greenwich; eastings and northings in metres.
     */
    ProjectedCRS(String name, double a, double inverseFlattening, String projection, double centralMeridian, double latitudeOfOrigin,
                 double scaleFactor, double falseEasting, double falseNorthing) {
        super(name, a, inverseFlattening);
        this.projection = projection;
        this.centralMeridian = centralMeridian;
        this.latitudeOfOrigin = latitudeOfOrigin;
        this.scaleFactor = scaleFactor;
        this.falseEasting = falseEasting;
        this.falseNorthing = falseNorthing;
    }

    public String getProjection() {
        return projection;
    }

    public double getCentralMeridian() {
        return centralMeridian;
    }

    public double getLatitudeOfOrigin() {
        return latitudeOfOrigin;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public double getFalseEasting() {
        return falseEasting;
    }

    public double getFalseNorthing() {
        return falseNorthing;
    }
}
