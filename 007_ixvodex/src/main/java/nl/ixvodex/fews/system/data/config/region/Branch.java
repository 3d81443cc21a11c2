/*
 * Immutable branch: an ordered run of points along a chainage axis between a start and an end
 * chainage, with optional up node, down node and zone. One factory builds it from a Castor config
 * element and rejects descending or out-of-range chainages. The other builds it from a
 * ProfileGeometry, taking labels from a location set's attributes when one is given. The private
 * constructor demands non-NaN chainages and at least two points, and records which of seven
 * optional levels any point carries. Text form, hash code and geometry are cached on first use;
 * equality and hashing ignore the points.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.BranchComplexType;
import nl.ixvodex.fews.castor.NodePointComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

public final class Branch implements MemorySizeProvider {
    public static final Clasz<Branch> clasz = Clasz.get(Branch.class);

    private final String id;
    private final String name;

    private final double startChainage;
    private final double endChainage;
    private final BranchPoint[] points;

    private final String upNode;
    private final String downNode;
    private final String zone;

    /**
     * Filled lazily by toString, hashCode and getGeometry respectively.
     */
    private String cachedToString = null;
    private transient int cachedHashCode = 0;
    private ProfileGeometry geometry = null;

    private final ConfigFile configFile;
    private final AttributeDef labelAttributeDef;

    /**
     * One flag per optional level, in order: left main channel, right main channel, left bank,
     * right bank, left flood plain, right flood plain, z. A flag is set when at least one point
     * has a non-NaN value for that level.
     */
    private final boolean[] hasLevel = new boolean[7];

    /**
     * A blank or missing name falls back to the id. Points must have non-decreasing chainages and
     * lie within [start, end]; a violation throws DataStoreException naming the config file.
     */
    public static Branch getBranchFromCastor(final BranchComplexType castorBranch, final GeoDatum geoDatum,
                                             final ConfigFile configFile) throws DataStoreException {
        Arguments.require.notNull(castorBranch);
        final String id = castorBranch.getId();
        String name = castorBranch.getBranchName();
        if (name == null || name.trim().isEmpty())
            name = id;
        final double startChainage;
        if (castorBranch.hasStartChainage())
            startChainage = castorBranch.getStartChainage();
        else
            startChainage = Double.NaN;
        final double endChainage;
        if (castorBranch.hasEndChainage())
            endChainage = castorBranch.getEndChainage();
        else
            endChainage = Double.NaN;
        final NodePointComplexType[] castorPoints = castorBranch.getPt();
        final BranchPoint[] points = new BranchPoint[castorPoints.length];
        double lastChainage = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < castorPoints.length; i++) {
            final BranchPoint point = BranchPoint.createFromCastor(castorPoints[i], geoDatum);
            points[i] = point;
            final double chainage = point.getChainage();
            // The first point is compared with negative infinity and always passes; equal
            // neighbours pass because only a strict decrease throws.
            if (chainage < lastChainage)
                throw new DataStoreException(
                        "Chainage should be ascending " + chainage + " should be large than " + lastChainage + " branch id:" + id + " point label:" + point.getLabel() + '\n' + configFile);
            if (chainage < startChainage || chainage > endChainage)
                throw new DataStoreException("Point lies outside branch chainage range: branch id:" + id + "  point label: " + point.getLabel() + '\n' + configFile);
            lastChainage = chainage;
        }
        final String upNode = castorBranch.getUpNode();
        final String downNode = castorBranch.getDownNode();
        final String zone = castorBranch.getZone();
        return new Branch(id, name, startChainage, endChainage, points, upNode, downNode, zone, configFile, AttributeDef.NONE);
    }

    /**
     * Id and name come from the location set when it is non-null, otherwise from the location,
     * which must then be non-null. Point i takes the set's location at index i, so set and
     * geometry share their order. Start and end are the first and last geometry chainages; nodes,
     * zone and config file stay null.
     */
    public static Branch createBranchFromProfileGeometry(final ProfileGeometry profileGeometry, Location location, final LocationSet locationSet,
                                                         final long time) {
        Arguments.require.notNull(profileGeometry);
        final String id = locationSet != null ? locationSet.getId() : location.getId();
        final String name = locationSet != null ? locationSet.getName() : location.getName();
        final AttributeDef labelAttributeDef = locationSet != null ? locationSet.getLabelAttributeDef() : AttributeDef.NONE;
        final BranchPoint[] points = new BranchPoint[profileGeometry.size()];
        final int size = profileGeometry.size();
        for (int i = 0; i < size; i++) {
            final double chainage = profileGeometry.getChainage(i);
            String label;
            final Location pointLocation = locationSet != null ? locationSet.get(i) : null;
            // The label is the point location's text attribute at the given time only when the set
            // has a label attribute and a location exists at that index. Otherwise the geometry's
            // own label is used.
            if (labelAttributeDef == AttributeDef.NONE || pointLocation == null)
                label = profileGeometry.getLabel(i);
            else {
                label = pointLocation.getAttributes(time).getText(TaskRunDescriptor.NONE, labelAttributeDef);
            }
            final String pointLocationName = locationSet != null && pointLocation != null ? pointLocation.getName() : null;
            points[i] = new BranchPoint(GeometryUtils.getPoint(profileGeometry, i), chainage, label, pointLocationName, null);
        }
        final double startChainage = profileGeometry.getChainage(0);
        final double endChainage = profileGeometry.getChainage(profileGeometry.size() - 1);
        return new Branch(id, name, startChainage, endChainage, points, null, null, null, null, labelAttributeDef);
    }

    public boolean hasLeftMainChannelLevel() {
        return hasLevel[0];
    }

    public boolean hasRightMainChannelLevel() {
        return hasLevel[1];
    }

    public boolean hasLeftBankLevel() {
        return hasLevel[2];
    }

    public boolean hasRightBankLevel() {
        return hasLevel[3];
    }

    public boolean hasLeftFloodPlainLevel() {
        return hasLevel[4];
    }

    public boolean hasRightFloodPlainLevel() {
        return hasLevel[5];
    }

    public boolean hasZLevel() {
        return hasLevel[6];
    }

    private Branch(final String id, final String name, final double startChainage, final double endChainage,
                   final BranchPoint[] points, final String upNode, final String downNode, final String zone,
                   final ConfigFile configFile, final AttributeDef labelAttributeDef) {

        super();
        // The two-point minimum means a profile geometry with fewer points cannot become a branch.
        Arguments.require.notNull(id).notNull(name).notNaN(startChainage).notNaN(endChainage).notNull(points).min(2, points.length);

        this.id = id;
        this.name = name;
        this.startChainage = startChainage;
        this.endChainage = endChainage;
        this.points = points;
        this.labelAttributeDef = labelAttributeDef;
        for (BranchPoint point : points) {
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
            if (!Double.isNaN(point.getZLevel()))
                hasLevel[6] = true;
        }
        this.upNode = upNode;
        this.downNode = downNode;
        this.zone = zone;
        this.configFile = configFile;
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

    public int getPointsCount() {
        return points.length;
    }

    public BranchPoint getPoint(final int i) {
        return points[i];
    }

    public AttributeDef getLabelAttributeDef() {
        return labelAttributeDef;
    }

    /**
     * The array is copied, so callers can reorder or replace entries without affecting the branch;
     * the point objects themselves are shared.
     */
    public BranchPoint[] getBranchPoints() {
        final BranchPoint[] points = new BranchPoint[this.points.length];
        System.arraycopy(this.points, 0, points, 0, this.points.length);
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
     * Suffixes are appended only for non-null nodes and zone. For example, id B1, name Main,
     * chainages 0 and 1500 and only up node N1 give "B1:Main:0.0:1500.0:N1".
     */
    public String toString() {
        if (cachedToString != null)
            return cachedToString;
        cachedToString = id + ':' +
                name + ':' +
                startChainage + ':' +
                endChainage;
        if (upNode != null) cachedToString += ':' + upNode;
        if (downNode != null) cachedToString += ':' + downNode;
        if (zone != null) cachedToString += ':' + zone;
        return cachedToString;
    }

    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        // Comparing cached hash codes first rejects most unequal objects cheaply.
        if (hashCode() != other.hashCode()) return false;
        if (Branch.class != other.getClass()) return false;
        return equals((Branch) other);
    }

    /**
     * Points, label attribute and config file take no part, matching the fields hashCode uses.
     */
    public boolean equals(final Branch other) {
        if (this == other) return true;
        if (other == null) return false;
        if (hashCode() != other.hashCode()) return false;
        if (!TextUtils.equals(downNode, other.downNode)) return false;
        // Plain != suffices because the constructor rejects NaN chainages.
        if (endChainage != other.endChainage) return false;
        if (startChainage != other.startChainage)
            return false;
        if (!TextUtils.equals(upNode, other.upNode)) return false;
        if (!TextUtils.equals(id, other.id)) return false;
        if (!TextUtils.equals(name, other.name)) return false;
        return TextUtils.equals(zone, other.zone);
    }

    /**
     * 0 marks the cache as empty, so a computed result of 0 is replaced by 1 to keep it from being
     * recomputed on every call.
     */
    public int hashCode() {
        int result = cachedHashCode;
        if (result != 0) {
            return result;
        }
        result = id.hashCode();
        result = 31 * result + name.hashCode();
        long temp = !Double.isNaN(startChainage) ? Double.doubleToLongBits(startChainage) : 0L;
        // Folds the double's 64-bit pattern into 32 bits by xoring its high and low halves, as
        // Double.hashCode does.
        result = 31 * result + (int) (temp ^ temp >>> 32);
        temp = !Double.isNaN(endChainage) ? Double.doubleToLongBits(endChainage) : 0L;
        result = 31 * result + (int) (temp ^ temp >>> 32);
        result = 31 * result + (upNode != null ? upNode.hashCode() : 0);
        result = 31 * result + (downNode != null ? downNode.hashCode() : 0);
        result = 31 * result + (zone != null ? zone.hashCode() : 0);
        if (result == 0) {
            result = 1;
        }
        cachedHashCode = result;
        return result;
    }

    /**
     * Built from each point's geo point, label and chainage and then stored. The field is read
     * once into a local so the returned value is the one tested. Concurrent first calls may each
     * build a geometry.
     */
    public ProfileGeometry getGeometry() {
        ProfileGeometry geometry = this.geometry;
        if (geometry != null) return geometry;
        final GeoPoint[] geoPoints = GeoPoint.clasz.newArray(points.length);
        final String[] point_labels = Clasz.strings.newArray(points.length);
        final double[] point_chainages = Clasz.doubles.newArray(points.length);
        for (int i = 0; i < points.length; i++) {
            final BranchPoint point = points[i];
            geoPoints[i] = point.getGeoPoint();
            point_labels[i] = point.getLabel();
            point_chainages[i] = point.getChainage();
        }
        geometry = new ProfileGeometry(point_chainages, geoPoints, point_labels);
        this.geometry = geometry;
        return geometry;
    }

    /**
     * The point chainages and the branch start and end chainage are converted, each passed
     * through float for the conversion.
     */
    public Branch createCopyNewChainageUnit(final UnitConversion unitConversion) {
        Arguments.require.notNull(unitConversion);
        final BranchPoint[] copyPoints = BranchPoint.clasz.newArrayFromMapped(points, point ->
                point.cloneWithNewChainage(
                        unitConversion.convert((float) point.getChainage())));
        // Going through the constructor again recomputes the level flags and starts the copy with
        // empty caches.
        return new Branch(id, name, unitConversion.convert((float) startChainage),
                unitConversion.convert((float) endChainage), copyPoints,
                upNode, downNode, zone, configFile, labelAttributeDef);
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * The cached geometry and text add to the size only once built, so the figure can grow after
     * getGeometry or toString is called.
     */
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(points) +
                MemorySizeUtils.sizeOf(upNode) +
                MemorySizeUtils.sizeOf(downNode) +
                MemorySizeUtils.sizeOf(zone) +
                MemorySizeUtils.sizeOf(geometry) +
                MemorySizeUtils.sizeOf(cachedToString);
    }
}
