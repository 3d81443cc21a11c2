/*
 * Combines several Locations objects into one that answers membership, size, visibility,
 * dependency and id-collection questions by asking each member in turn. All list-style and
 * geometry operations, such as get, indexOf, getSorted, retainAll and the geometry getters, throw
 * UnsupportedOperationException. Instances are built only through asList, which keeps LocationSet
 * members with a time-dependent constraint apart and merges all other members into one Locations.
 * getVisible remembers its last result per view period, so repeated calls with the same period
 * return the same object.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

@Immutable
public final class SetsLocations implements Locations {
    /**
     * Taken from IdentityKey.next() once, when the instance is created, and returned unchanged by
     * getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();
    private final Locations[] array;
    /**
     * Holds the last view period together with the SetsLocations derived for it. It is replaced
     * whenever a different period is asked for, so only one period is remembered at a time.
     */
    private @Nullable Box<Period, SetsLocations> cache = null;

    private SetsLocations(final Locations[] array) {
        this.array = array;
    }

    /**
     * Returns true at the first member that contains the location. An empty member array gives
     * false.
     */
    public boolean contains(final Location location) {
        for (final Locations locations : array)
            if (locations.contains(location))
                return true;
        return false;
    }

    @Override
    public Locations getVisible(final Period relativeViewPeriod) {
        // The field is read once into a local so that the period check and the returned result
        // come from the same Box, even if another call replaces the field meanwhile.
        final Box<Period, SetsLocations> cache = this.cache;
        // A cache hit needs fastEquals on the stored period. Alternating between two periods
        // therefore rebuilds the result on every call.
        if (cache != null && cache.getObject0().fastEquals(relativeViewPeriod))
            return cache.getObject1();
        // Maps each member to its own visible part, keeping the order and length of the member
        // array.
        final SetsLocations result = new SetsLocations(Locations.clasz.newArrayFromMapped(array, locations -> locations.getVisible(relativeViewPeriod)));
        this.cache = new Box<>(relativeViewPeriod, result);
        return result;
    }

    public Location getFirst() {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public int indexOf(final Location location) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public Locations retainAll(final Locations internalLocations) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    @Override
    public Locations retainAll(Set<Location> locations) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    @Override
    public Geometry getPointsGeometry(long maximumSize) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    @Override
    public Geometry getPointsGeometry(long maximumSize, AttributeDef numberAttribute, AttributeDef textAttribute) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long maximumSize) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    @Override
    public Geometry getLinesGeometry(long maximumSize) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public Location[] getPolygonlessLocations() {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public boolean isPolygonAvailableForEveryLocation() {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public boolean isLineAvailableForEveryLocation() {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public Locations getSorted() {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public Locations getSubSet(final Constraint<Location> constraint) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    public void addTo(final Collection<Location> collection, final Constraint<Location> constraint) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    /**
     * Each member adds its ids into the same array, in member order. A null period is passed
     * through unchanged.
     */
    public void addTo(final @Nullable Period relativeViewPeriod, final long[] ids) {
        for (final Locations s : array)
            s.addTo(relativeViewPeriod, ids);
    }

    public boolean hasVisibilityPeriod() {
        for (final Locations locations : array)
            if (locations.hasVisibilityPeriod())
                return true;
        return false;
    }

    @Override
    public boolean isTimeDependentSet() {
        for (final Locations s : array)
            if (s.isTimeDependentSet())
                return true;
        return false;
    }

    @Override
    public boolean isModifierDependentSet() {
        for (final Locations s : array)
            if (s.isModifierDependentSet())
                return true;
        return false;
    }

    /**
     * Returns 0 when this object was already counted, so a shared instance adds to a total only
     * once. Otherwise it sums the members' sizes and adds nothing for this object's own fields.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long result = 0;
        for (final Locations locations : array) {
            result += locations.getMemorySize();
        }
        return result;
    }

    public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Sums the member sizes, so a location held by two members is counted twice.
     */
    public int size() {
        int size = 0;
        for (final Locations locations : array)
            size += locations.size();
        return size;
    }

    public Location get(final int index) {
        throw new UnsupportedOperationException("only contains is supported");
    }

    /**
     * A set with exactly one element is returned as it is. Otherwise SetsLocations members are
     * flattened one level. Each time-dependent LocationSet goes to arrayBuilder and everything
     * else goes to list. For example, {A time-dependent, B plain, S = SetsLocations[D
     * time-dependent, E]} yields SetsLocations[A, D, merge(B, E)], with A and D in iteration
     * order. An empty set ends up as merge of an empty list.
     */
    public static Locations asList(final Set<Locations> locations) {
        if (locations.size() == 1)
            return locations.iterator().next();
        final List<Locations> list = new ArrayList<Locations>(10);
        final ArrayBuilder<Locations> arrayBuilder = Locations.clasz.newArrayBuilder();
        for (final Locations s : locations) {
            if (s instanceof SetsLocations) {
                for (final Locations ls : ((SetsLocations) s).array) {
                    if (ls instanceof LocationSet && ((LocationSet) ls).hasTimeDependentConstraint())
                        arrayBuilder.add(ls);
                    else
                        list.add(ls);
                }
            } else if (s instanceof LocationSet && ((LocationSet) s).hasTimeDependentConstraint())
                arrayBuilder.add(s);
            else
                list.add(s);
        }
        // Without any time-dependent member the merged list is returned directly, with no
        // SetsLocations wrapper.
        if (arrayBuilder.isEmpty())
            return LocationUtils.merge(list);
        else if (!list.isEmpty())
            arrayBuilder.add(LocationUtils.merge(list));
        return new SetsLocations(arrayBuilder.build());
    }
}
