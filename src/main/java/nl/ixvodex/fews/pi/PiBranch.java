/*
 * Holds one branch: an id, a display name, a chainage range, at least two points and optional up
 * and down node names, built either directly or from a castor BranchComplexType.
 * getPiBranchFromCastor converts each castor point with PiBranchPoint.creatFromCastor and checks
 * that it lies inside the range before calling the constructor. Only upNode and downNode can
 * change after construction, and their setters clear the cached toString text. Equality and hash
 * code use id, name, both chainages and both nodes, but not the points.
 */
package nl.ixvodex.fews.pi;

import nl.ixvodex.fews.castor.pi.BranchComplexType;
import nl.ixvodex.fews.castor.pi.NodePointComplexType;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * This class represents a FEWS branch, unmarshalled from a branch xml file.
 * <p/>
 * The Branch has an id, a name, a startChainage and endChainage, an array of points
 * and optionally an up and down node.
 * <p/>
 * Each point has a chainage and (optionally) coordinates in a 'GeoDatum'.
 */

public class PiBranch {
    private final String id;
    private final String name;

    /**
     * Lowest allowed chainage of the points
     */
    private final double startChainage;

    /**
     * Highest allowed chainage of the points
     */
    private final double endChainage;

    /**
     * All points
     */
    private final PiBranchPoint points[];

    /**
     * An empty string means there is no node; the factory maps missing castor nodes to it, and
     * toString, equals and hashCode call methods on these fields without null checks.
     */
    private String upNode = "";
    private String downNode = "";

    /**
     * Cache for toString()
     */
    private String toString = null;

    /**
     * Constructs a PiBranch from its castor representation. Every point must lie
     * within the chainage range of the branch.
     */
    static public PiBranch getPiBranchFromCastor(BranchComplexType castor, GeoDatum geoDatumType) throws PiIoException {
        if (castor == null) throw new NullPointerException("argument castor");
        String id, name;
        double startChainage, endChainage;
        id = castor.getBranchId();
        name = castor.getBranchName();
        // A missing or blank name falls back to the id.
        if (name == null || name.trim().equals("")) name = id;
        if (castor.hasStartChainage()) {
            startChainage = castor.getStartChainage();
        } else {
            // A missing chainage becomes NaN, and every comparison with NaN is false, so no point
            // fails the range check; the constructor then rejects the NaN with
            // IllegalArgumentException.
            startChainage = Double.NaN;
        }

        if (castor.hasEndChainage()) {
            endChainage = castor.getEndChainage();
        } else {
            endChainage = Double.NaN;
        }
        NodePointComplexType[] pts = castor.getPt();
        PiBranchPoint[] points = new PiBranchPoint[pts.length];
        double chainage;
        for (int i = 0; i < pts.length; i++) {
            points[i] = PiBranchPoint.creatFromCastor(pts[i], geoDatumType);
            chainage = points[i].getChainage();
            // The check is inclusive: with a range of 0.0 to 42000.009, a point at 42000.009
            // passes and one at 42000.01 is refused; the message numbers points from 1.
            if (chainage < startChainage || chainage > endChainage) {
                throw new PiIoException("Point lies outside PiBranch chainage range: PiBranch " + id + " and point " + (i + 1));
            }
        }
        String upNode = castor.getUpNode() == null ? "" : castor.getUpNode();
        String downNode = castor.getDownNode() == null ? "" : castor.getDownNode();
        return new PiBranch(id, name, startChainage, endChainage, points, upNode, downNode);
    }

    /**
     * Rejects null values, NaN chainages and fewer than two points; the points array is stored as
     * given, and getPoints returns that same array.
     */
    public PiBranch(String id, String name, double startChainage, double endChainage, PiBranchPoint[] points) {
        if (id == null) throw new NullPointerException("argument id");
        if (name == null) throw new NullPointerException("argument name");
        if (Double.isNaN(startChainage)) throw new IllegalArgumentException("argument startChainage");
        if (Double.isNaN(endChainage)) throw new IllegalArgumentException("argument endChainage");
        if (points == null) throw new NullPointerException("argument points");
        if (points.length < 2)
            throw new IllegalArgumentException("Each PiBranch must hold at least two point elements.");

        this.id = id;
        this.name = name;
        this.startChainage = startChainage;
        this.endChainage = endChainage;
        this.points = points;
    }

    public PiBranch(String id, String name, double startChainage, double endChainage, PiBranchPoint[] points, String upNode, String downNode) {
        this(id, name, startChainage, endChainage, points);
        // Node values are assigned after the validating constructor has run and are not checked
        // themselves.
        this.upNode = upNode;
        this.downNode = downNode;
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

    public PiBranchPoint[] getPoints() {
        return points;
    }

    public String getUpNode() {
        return upNode;
    }

    public String getDownNode() {
        return downNode;
    }

    public void setUpNode(String upNode) {
        this.upNode = upNode;
        this.toString = null;
    }

    public void setDownNode(String downNode) {
        this.downNode = downNode;
        this.toString = null;
    }

    /**
     * Builds and caches id:name:start:end and appends each non-empty node, giving for example
     * "b1:b1:0.0:42000.009:n1:n2"; only the node setters reset the cache.
     */
    public String toString() {
        if (toString != null) return toString;
        toString = id + ":" + name + ":" + String.valueOf(startChainage) + ":" + String.valueOf(endChainage);
        if (!upNode.equalsIgnoreCase("")) {
            toString += ":" + String.valueOf(upNode);
        }
        if (!downNode.equalsIgnoreCase("")) {
            toString += ":" + String.valueOf(downNode);
        }
        return toString;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Unequal hash codes end the comparison early; this runs before the type check, so the
        // other object's hashCode is called whatever its type.
        if (hashCode() != o.hashCode()) return false;
        if (!(o instanceof PiBranch)) return false;

        final PiBranch other = (PiBranch) o;

        if (!downNode.equals(other.downNode)) return false;
        // Chainages are compared with !=, which is exact; the constructors forbid NaN, so NaN
        // values never reach this comparison.
        if (endChainage != other.endChainage) return false;
        if (startChainage != other.startChainage) return false;
        if (!upNode.equals(other.upNode)) return false;
        if (!id.equals(other.id)) return false;
        if (!name.equals(other.name)) return false;

        return true;
    }

    /**
     * Combines the fields with multiplier 29, folding each double from 64 to 32 bits by XORing its
     * high and low halves.
     */
    public int hashCode() {
        int result = id.hashCode();
        result = 29 * result + name.hashCode();
        long temp = !Double.isNaN(startChainage) ? Double.doubleToLongBits(startChainage) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = !Double.isNaN(endChainage) ? Double.doubleToLongBits(endChainage) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        result = 29 * result + upNode.hashCode();
        result = 29 * result + downNode.hashCode();
        return result;
    }
}
