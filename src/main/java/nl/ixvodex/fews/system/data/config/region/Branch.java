/*
 * Holds one branch read from configuration: its id, name, chainage range, ordered points, and
 * optional up node, down node and zone. getBranchFromCastor builds it from the parsed XML and
 * checks that point chainages ascend and lie within the range. createBranchFromProfileGeometry
 * builds it from an existing profile geometry and a location. The constructor validates its
 * arguments and records which of the six profile levels occur on any point. The hash code, the
 * string form and the profile geometry are computed on first use and then cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.BranchComplexType;
import nl.ixvodex.fews.castor.NodePointComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

public final class Branch {

    private final String id;
    private final String name;
    private final double startChainage;
    private final double endChainage;
    /**
     * Point order follows the input, and when read from configuration the chainage never decreases
     * along the array.
     */
    private final BranchPoint[] points;
    private String upNode = null;
    private String downNode = null;
    private String zone = null;

    private String cachedToString = null;
    /**
     * Zero means not yet computed, which is why hashCode stores a computed zero as 1.
     */
    private /*cached*/ transient int cachedHashCode = 0;

    private ProfileGeometry geometry = null;

    /**
     * Flags in the order left main channel, right main channel, left bank, right bank, left flood
     * plain, right flood plain; a flag is true when at least one point has a non-NaN value for
     * that level.
     */
    private final boolean[] hasLevel = new boolean[6];

    public static Branch getBranchFromCastor(BranchComplexType castor, GeoDatum geoDatum, ConfigFile configFile)
            throws DataStoreException {
        if (castor == null) throw new NullPointerException("argument castor");

        String id = castor.getId();

        String name = castor.getBranchName();
        // A missing or blank branch name falls back to the id.
        if (name == null || name.trim().length() == 0) name = id;

        double startChainage;
        if (castor.hasStartChainage())
            startChainage = castor.getStartChainage();
        else startChainage = Double.NaN;

        double endChainage;
        if (castor.hasEndChainage())
            endChainage = castor.getEndChainage();
        else endChainage = Double.NaN;

        NodePointComplexType[] pts = castor.getPt();
        final BranchPoint[] points = new BranchPoint[pts.length];
        // Negative infinity lets the first point pass the ascending check whatever its chainage.
        double previousChainage = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < pts.length; i++) {
            BranchPoint point = BranchPoint.createFromCastor(pts[i], geoDatum);
            points[i] = point;

            final double chainage = point.getChainage();
            // Equal chainages are accepted and only a decrease fails, e.g. points at 0, 10, 10
            // pass while 10 followed by 5 throws.
            if (chainage < previousChainage)
                throw new DataStoreException("Chainage should be ascending "
                + chainage + " should be large than " + previousChainage
                + " branch id:" +id +" point label:"+point.getLabel()
                + '\n'+configFile);

            if (chainage < startChainage || chainage > endChainage)
                throw new DataStoreException("Point lies outside branch chainage range:"
                + " branch id:" + id + "  point label: " + point.getLabel()
                + '\n' + configFile);

            previousChainage = chainage;
        }

        String upNode = castor.getUpNode();
        String downNode = castor.getDownNode();
        String zone = castor.getZone();

        return new Branch(id, name, startChainage, endChainage, points, upNode, downNode, zone);
    }

    public static Branch createBranchFromProfileGeometry(ProfileGeometry geometry, Location location) {
        // The location must be non-null, because its id and name become the branch id and name;
        // nodes and zone stay null.
        if (geometry == null) throw new IllegalArgumentException("geometry == null");

        String id = location.getId();
        String name = location.getName();

        BranchPoint[] points = new BranchPoint[geometry.size()];

        final int n = geometry.size();
        for (int i = 0; i < n; i++) {
            double chainage = geometry.getChainage(i);
            points[i] = new BranchPoint(geometry.getPoint(i), chainage, geometry.getLabel(i), null, null);
        }

        // The range spans the first to the last geometry chainage, and a single-point geometry is
        // rejected by the constructor's two-point minimum.
        double startChainage = geometry.getChainage(0);
        double endChainage = geometry.getChainage(geometry.size() - 1);

        return new Branch(id, name, startChainage, endChainage, points, null, null, null);
    }

    public Branch(String id, String name, double startChainage, double endChainage,
                  BranchPoint[] points) {
        if (id == null) throw new NullPointerException("argument id");
        if (name == null) throw new NullPointerException("argument name");
        if (Double.isNaN(startChainage)) throw new IllegalArgumentException("argument startChainage");
        if (Double.isNaN(endChainage)) throw new IllegalArgumentException("argument endChainage");
        if (points == null) throw new NullPointerException("argument points");
        if(points.length < 2) throw new IllegalArgumentException("Each branch must hold at least two point elements.");

        this.id = id;
        this.name = name;
        this.startChainage = startChainage;
        this.endChainage = endChainage;
        this.points = points;

        // All points are scanned once, so the has...Level queries below are answered from the
        // flags without iterating again.
        for (int i = 0; i < points.length; i++) {
            BranchPoint point = points[i];
            if (!Double.isNaN(point.getLeftMainChannelLevel()))
                hasLevel[0] = true;
            if (!Double.isNaN(point.getRightMainChannelLevel()))
                hasLevel[1] = true;
            if (!Double.isNaN(point.getLeftBankLevel()))
                hasLevel[2] = true;
            if (!Double.isNaN(point.getRightBankLevel()))
                hasLevel[3] = true;
            if (!Double.isNaN(point.getLeftFloodPlainLevel()))
                hasLevel[4] = true;
            if (!Double.isNaN(point.getRightFloodPlainLevel()))
                hasLevel[5] = true;
        }
    }

    public boolean hasLeftMainChannelLevel()    { return hasLevel[0]; }
    public boolean hasRightMainChannelLevel()   { return hasLevel[1]; }
    public boolean hasLeftBankLevel()           { return hasLevel[2]; }
    public boolean hasRightBankLevel()          { return hasLevel[3]; }
    public boolean hasLeftFloodPlainLevel()     { return hasLevel[4]; }
    public boolean hasRightFloodPlainLevel()    { return hasLevel[5]; }

    public Branch(String id, String name, double startChainage, double endChainage,
                  BranchPoint[] points, String upNode, String downNode, String zone) {
        // Validation and the level scan run first, then the optional node and zone fields are set,
        // and each may be null.
        this(id, name, startChainage, endChainage, points);
        this.upNode = upNode;
        this.downNode = downNode;
        this.zone = zone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getStartChainage() {
        return startChainage;
    }

    public double getEndChainage() {
        return endChainage;
    }

    public BranchPoint[] getPoints() {
        return points;
    }

    public String getUpNode() {
        return upNode;
    }

    public String getDownNode() {
        return downNode;
    }

    public String getZone() {
        return zone;
    }

    /**
     * The form is id:name:start:end followed by each non-null of upNode, downNode and zone, e.g.
     * B1:Main:0.0:1200.0:N1 when only upNode is set.
     */
    public String toString() {
        if (cachedToString != null) return cachedToString;

        cachedToString = id
                + ':' + name
                + ':' + String.valueOf(startChainage)
                + ':' + String.valueOf(endChainage);

        if (upNode != null) cachedToString += ':' + upNode;
        if (downNode != null) cachedToString += ':' + downNode;
        if (zone != null) cachedToString += ':' + zone;

        return cachedToString;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing cached hash codes first rejects most unequal objects before the class check
        // and the field comparison.
        if (hashCode() != o.hashCode()) return false;
        if (Branch.class != o.getClass()) return false;
        return equals((Branch) o);
    }

    public boolean equals(Branch o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        // Points are not compared, so two branches with the same id, name, range, nodes and zone
        // but different points are equal.
        if (!TextUtils.equals(downNode, o.downNode)) return false;
        if (endChainage != o.endChainage) return false;
        if (startChainage != o.startChainage) return false;
        if (!TextUtils.equals(upNode, o.upNode)) return false;
        if (!TextUtils.equals(id, o.id)) return false;
        if (!TextUtils.equals(name, o.name)) return false;
        if (!TextUtils.equals(zone, o.zone)) return false;

        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = id.hashCode();
        h = 31 * h + name.hashCode();

        // This folds the 64-bit pattern into 32 bits the same way Double.hashCode does.
        long temp = !Double.isNaN(startChainage) ? Double.doubleToLongBits(startChainage) : 0;
        h = 31 * h + (int) (temp ^ (temp >>> 32));

        temp = !Double.isNaN(endChainage) ? Double.doubleToLongBits(endChainage) : 0;
        h = 31 * h + (int) (temp ^ (temp >>> 32));

        h = 31 * h + (upNode != null ? upNode.hashCode() : 0);
        h = 31 * h + (downNode != null ? downNode.hashCode() : 0);
        h = 31 * h + (zone != null ? zone.hashCode() : 0);

        // Zero is reserved for not yet computed, so a computed zero is stored as 1.
        if (h == 0) h = 1;
        return cachedHashCode = h;
    }

    /**
     * The geometry is built from the points' geo points, labels and chainages on the first call,
     * so later calls return that same instance.
     */
    public ProfileGeometry getGeometry() {
        if(geometry != null)
            return geometry;
        GeoPoint[] geoPoints = new GeoPoint[points.length];
        String [] labels = new String[points.length];
        double[] chainages = new double[points.length];
        for (int i = 0; i < points.length; i++) {
            final BranchPoint point = points[i];
            geoPoints[i] = point.getGeoPoint();
            labels[i] = point.getLabel();
            chainages[i] = point.getChainage();
        }
        geometry = new ProfileGeometry(chainages, geoPoints,labels);
        return geometry;
    }
}
