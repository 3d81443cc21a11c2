/*
 * Represents one point along a branch: an optional geographic point, its chainage, label,
 * description, threshold value set id and six optional profile levels. createFromCastor reads
 * these from the parsed XML, filling absent coordinates with 0 and absent levels with NaN. The
 * shorter constructors also leave every level at NaN. Equality and hash use only the geo point,
 * the chainage and the label. The string form and the hash are cached after first use.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.NodePointComplexType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

public final class BranchPoint {

    /**
     * This may be null when the point is built with the constructor that takes no geo point.
     */
    private GeoPoint geoPoint;
    private final double chainage;
    private final String label;
    private final String description;
    private final String thresholdValueSetId;

    private transient String toString = null;
    private transient int cachedHashCode = 0;


    //profile levels
    private double lmc;
    /**
     * Together with lmc above, these hold the left and right main channel, bank and flood plain
     * levels returned by the getters below, and NaN means absent.
     */
    private double rmc;
    private double lb;
    private double rb;
    private double lfp;
    private double rfp;

    public static BranchPoint createFromCastor(NodePointComplexType castor, GeoDatum geoDatum) {
        double x = 0, y = 0;
        // X and Y are used only when both are present; otherwise the point is placed at 0, 0.
        if (castor.hasX() && castor.hasY()) {
            x = castor.getX();
            y = castor.getY();
        }

        // A missing Z becomes 0 rather than NaN, unlike the profile levels below.
        double z = 0;
        if (castor.hasZ())
            z = castor.getZ();

        GeoPoint geoPoint = geoDatum.createXYZ(x, y, z);
        double chainage = castor.getChainage();
        String label = castor.getLabel();
        String description = castor.getDescription();
        String thresholdValueSetId = castor.getThresholdValueSetId();

        //profile levels
        double lmc = Double.NaN;
        if (castor.hasZ_lmc()) {
            lmc = castor.getZ_lmc();
        }
        double rmc = Double.NaN;
        if (castor.hasZ_rmc()) {
            rmc = castor.getZ_rmc();
        }
        double lb = Double.NaN;
        if (castor.hasZ_lb()) {
            lb = castor.getZ_lb();
        }
        double rb = Double.NaN;
        if (castor.hasZ_rb()) {
            rb = castor.getZ_rb();
        }
        double lfp = Double.NaN;
        if (castor.hasZ_lfp()) {
            lfp = castor.getZ_lfp();
        }
        double rfp = Double.NaN;
        if (castor.hasZ_rfp()) {
            rfp = castor.getZ_rfp();
        }
        return new BranchPoint(geoPoint, chainage, label, description, thresholdValueSetId,lmc,rmc,lb,rb,lfp,rfp);
    }

    public BranchPoint(double chainage, String label, String description, String thresholdValueSetId) {
        this(null, chainage, label, description, thresholdValueSetId);
    }

    public BranchPoint(GeoPoint geoPoint, double chainage, String label, String description,String thresholdValueSetId,
                       double lmc,double rmc,double lb,double rb,double lfp,double rfp) {
        this.geoPoint = geoPoint;
        this.chainage = chainage;
        this.label = label;
        this.description = description;
        this.thresholdValueSetId = thresholdValueSetId;
        this.lmc = lmc;
        this.rmc = rmc;
        this.lb = lb;
        this.rb = rb;
        this.lfp = lfp;
        this.rfp = rfp;
    }

    // Profile levels default to NaN
    public BranchPoint(GeoPoint geoPoint, double chainage, String label, String description, String thresholdValueSetId) {
        this(geoPoint, chainage, label, description, thresholdValueSetId,
             Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN);
    }

    /**
     * Only the chainage is multiplied, e.g. 1500 with multiplier 0.001 gives 1.5, and every other
     * field, including the levels, is kept.
     */
    public final BranchPoint cloneWithNewChainage(final double multiplier) {
        return new BranchPoint(this.geoPoint, this.chainage * multiplier, this.label, this.description, this.thresholdValueSetId,
                               lmc,rmc,lb,rb,lfp,rfp);
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public double getChainage() {
        return chainage;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getThresholdValueSetId() {
        return thresholdValueSetId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (BranchPoint.class != o.getClass()) return false;
        return equals((BranchPoint) o);
    }

    public boolean equals(BranchPoint o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        // Description, threshold value set id and profile levels are not compared, matching the
        // fields that hashCode uses.
        if (chainage != o.chainage) return false;
        if (geoPoint != null ? !geoPoint.equals(o.geoPoint) : o.geoPoint != null) return false;
        if (!TextUtils.equals(label, o.label)) return false;

        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = geoPoint != null ? geoPoint.hashCode() : 0;

        // Both +0.0 and -0.0 compare equal to +0.0 here, so they hash alike, just as equals treats
        // them as equal through !=.
        long temp = chainage != +0.0d ? Double.doubleToLongBits(chainage) : 0;
        h = 31 * h + (int) (temp ^ (temp >>> 32));

        h = 31 * h + label.hashCode();

        // Zero marks the hash as not computed, so a computed zero is stored as 1.
        if (h == 0) h = 1;
        return cachedHashCode = h;
    }

    public String toString() {
        if (toString != null) return toString;

        // The form is label:chainage, plus :geoPoint when a geo point is set.
        toString = label + ':' + String.valueOf(chainage);

        if (geoPoint != null) toString += ':' + geoPoint.toString();

        return toString;
    }

    public double getLeftMainChannelLevel() {
        return lmc;
    }

    public double getRightMainChannelLevel() {
        return rmc;
    }

    public double getLeftBankLevel() {
        return lb;
    }

    public double getRightBankLevel() {
        return rb;
    }

    public double getLeftFloodPlainLevel() {
        return lfp;
    }

    public double getRightFloodPlainLevel() {
        return rfp;
    }
}
