/*
 * Holds a region's locations as one indexed list: the configured locations come first, in the
 * order of their own indexes, and temporary locations created at runtime are appended after them.
 * Lookups by id try the configured entry set first and then the concurrent set of added locations,
 * and lookups by persistent id go through a separate hash set that exists only when some
 * location's persistent id differs from its id. New locations are appended under a lock on the
 * additional set, while readers take no lock and read the volatile size before the volatile array.
 * Most geometry, sorting and visibility queries work on a combined snapshot list, and when nothing
 * was added they pass straight to the configured list.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * The configured locations of a region. Additional (temporary) locations can be added at runtime; these are
 * appended after the configured locations and get(String) looks in the additional set if the id was not found
 * among the configured locations.
 */
public class RegionLocations implements Locations, CollectionMemorySizeProvider
{
    public static final Clasz<RegionLocations> clasz = Clasz.get(RegionLocations.class);

    /**
     * Unique per instance, taken from the IdentityKey counter at construction and returned by
     * getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();

    private final LocationRelations relations;

    private final EntrySet<Location> configuredSet;
    private final Locations configuredLocations;
    /**
     * Locations whose persistent id differs by reference from their id, hashed on the persistent
     * id; null when there are none, and the lookups then go straight to get(String).
     */
    private final ReadOnlyHashSet<Location> persistentIds;
    /**
     * Cached so that get(int), size() and new indexes need no call on the configured list; new
     * locations get index configuredSize + additionalSize.
     */
    final private int configuredSize;

    /**
     * Also serves as the lock for appending additional locations, so the set, the array and the
     * size change together.
     */
    private final ConcurrentEntrySet<Location> additionalSet = new ConcurrentEntrySet<>();

    /**
     * Replaced by a larger array when capacity runs out, so readers copy this field into a local
     * together with additionalSize before iterating.
     */
    private volatile AtomicReferenceArray<Location> additionalArray = new AtomicReferenceArray<>(0);
    /**
     * Written only after the new element is stored, so a reader that sees the new size also finds
     * the element in the array.
     */
    private volatile int additionalSize = 0;

    public RegionLocations(EntrySet<Location> configuredSet, LocationRelations relations)
    {
        this.configuredSet = configuredSet;
        this.configuredLocations = asList(configuredSet);
        this.persistentIds = getPersistentIds(configuredLocations);
        this.configuredSize = configuredLocations.size();
        this.relations = relations;
    }

    private static ReadOnlyHashSet<Location> getPersistentIds(Locations locations)
    {
        if (!locations.anyMatch(l -> l.getId() != l.getPersistentId()))
            return null;
        // Only the locations that differ are indexed, which keeps the set small when persistent
        // ids mostly equal ids.
        Location[] nonIdentical = Location.clasz.newArrayFromWhere(locations, l -> l.getId() != l.getPersistentId());
        return new ReadOnlyHashSet<>(nonIdentical, loc -> loc.getPersistentId().hashCode());
    }

    /**
     * Builds the list in index order, not in set iteration order; every getIndex() must be unique
     * and lie in 0..size-1, otherwise a slot is overwritten or out of range.
     */
    private static Locations asList(EntrySet<Location> locationSet)
    {
        Location[] array = new Location[locationSet.size()];
        for (Location location : locationSet)
        {
            //noinspection AssertWithSideEffects
            assert array[location.getIndex()] == null;
            array[location.getIndex()] = location;
        }
        return LocationUtils.asList(array);
    }

    @Override
    public Location get(final String id)
    {
        Arguments.require.notNull(id);
        final Location configured = configuredSet.get(id);
        if (configured != null)
            return configured;
        return additionalSet.get(id);
    }

    /**
     * Resolves an id given as a persistent id to its location; ids with no persistent-id match,
     * and ids of added locations, fall back to the normal lookup.
     */
    public Location getByPersistentId(final String id)
    {
        if (persistentIds == null)
            return get(id);
        final Location location = persistentIds.get(id.hashCode(), id, Location::persistentIdEquals);
        if (location != null)
            return location;
        return get(id);
    }

    /**
     * Maps a persistent id to the location's regular id, and returns any other id unchanged, even
     * one that matches no location.
     */
    public String toNonPersistentId(final String id)
    {
        if (persistentIds == null)
            return id;
        final Location location = persistentIds.get(id.hashCode(), id, Location::persistentIdEquals);
        if (location != null)
            return location.getId();
        return id;
    }

    public Location get(final String id, boolean acceptPersistentId)
    {
        return acceptPersistentId ? getByPersistentId(id) : get(id);
    }

    /**
     * Bit bi of word fi selects index fi * 64 + bi: for example {5L} selects indexes 0 and 2, and
     * bit 3 of word 1 selects index 67. Every set bit must name an existing index, because
     * get(int) throws past size().
     */
    public Locations get(long[] idFlags)
    {
        Arguments.require.notNull(idFlags);
        int count = BinaryUtils.bitCount(idFlags);
        // When every location is selected, this instance is returned and no copy is made.
        if (count == size())
            return this;
        Location[] locations = new Location[count];
        int i = 0;
        for (int fi = 0; fi < idFlags.length; ++fi)
        {
            long flag = idFlags[fi];
            if (flag != 0)
                for (int bi = 0; bi < 64; ++bi)
                    if ((flag & (1L << bi)) != 0)
                        locations[i++] = get(fi * 64 + bi);
        }
        return LocationUtils.asList(locations);
    }

    public Locations get(final Set<String> locationIds)
    {
        Arguments.require.notNull(locationIds);
        // Each id is mapped through get(String); how ids with no match end up in the result
        // depends on newArrayFromMapped.
        return LocationUtils.asList(Location.clasz.newArrayFromMapped(locationIds, this::get));
    }

    public Locations getByPersistentIds(final Set<String> locationIds)
    {
        Arguments.require.notNull(locationIds);
        return LocationUtils.asList(Location.clasz.newArrayFromMapped(locationIds, this::getByPersistentId));
    }

    @Override
    public Location getFirst()
    {
        if (!configuredLocations.isEmpty())
            return configuredLocations.getFirst();
        final int additionalSize = this.additionalSize;
        if (additionalSize == 0)
            return null;
        return additionalArray.get(0);
    }

    @Override
    public int indexOf(Location location)
    {
        final int configuredIndex = configuredLocations.indexOf(location);
        if (configuredIndex != -1)
            return configuredIndex;
        final int additionalSize = this.additionalSize;
        if (additionalSize == 0)
            return -1;
        final AtomicReferenceArray<Location> additionalArray = this.additionalArray;
        for (int i = 0; i < additionalSize; i++)
            if (additionalArray.get(i) == location)
                return configuredSize + i;
        return -1;
    }

    @Override
    public Locations retainAll(Locations locations)
    {
        final int additionalSize = this.additionalSize;
        if (additionalSize == 0)
            return configuredLocations.retainAll(locations);

        // Configured matches come first, then added ones, which keeps the combined index order.
        // The capacity is an upper bound on the result size.
        final List<Location> list = new ArrayList<>(Math.min(locations.size(), size()));

        configuredLocations.forEachWhere(location -> locations.contains(location), list::add);

        final AtomicReferenceArray<Location> additionalArray = this.additionalArray;
        for (int i = 0; i < additionalSize; i++)
        {
            final Location location = additionalArray.get(i);
            if (locations.contains(location))
                list.add(location);
        }

        return LocationUtils.asList(list);
    }

    @Override
    public Locations retainAll(Set<Location> locations)
    {
        final int additionalSize = this.additionalSize;
        if (additionalSize == 0)
            return configuredLocations.retainAll(locations);

        final List<Location> list = new ArrayList<>(Math.min(locations.size(), size()));

        final int configuredSize = configuredLocations.size();
        for (int i = 0; i < configuredSize; i++)
        {
            final Location location = configuredLocations.get(i);
            if (locations.contains(location))
                list.add(location);
        }

        final AtomicReferenceArray<Location> additionalArray = this.additionalArray;
        for (int i = 0; i < additionalSize; i++)
        {
            final Location location = additionalArray.get(i);
            if (locations.contains(location))
                list.add(location);
        }

        return LocationUtils.asList(list);
    }

    @Override
    public Locations getSubSet(Constraint<Location> locationConstraint)
    {
        // The two constant constraints are matched by reference, which avoids building a snapshot.
        if (locationConstraint == Constraint.ALWAYS_VALID_CONSTRAINT)
            return this;
        if (locationConstraint == Constraint.NEVER_VALID_CONSTRAINT)
            return Location.NONE;
        return getLocations().getSubSet(locationConstraint);
    }

    @Override
    public Locations getVisible(Period visibilityTime)
    {
        if (visibilityTime == Period.ANY_TIME)
            return this;
        return getLocations().getVisible(visibilityTime);
    }

    @Override
    public Geometry getPointsGeometry(long qualifierFlags)
    {
        return getLocations().getPointsGeometry(qualifierFlags);
    }

    @Override
    public Geometry getPointsGeometry(
        long waterBodyQualifierFlags,
        AttributeDef waterBodyAttributeId,
        AttributeDef signaleringspuntenAttributeId)
    {
        return getLocations().getPointsGeometry(
            waterBodyQualifierFlags,
            waterBodyAttributeId,
            signaleringspuntenAttributeId);
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long qualifierFlags)
    {
        return getLocations().getPolygonsGeometry(geoDatum, qualifierFlags);
    }

    @Override
    public Geometry getLinesGeometry(long qualifierFlags)
    {
        return getLocations().getLinesGeometry(qualifierFlags);
    }

    @Override
    public Location[] getPolygonlessLocations()
    {
        return getLocations().getPolygonlessLocations();
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation()
    {
        return getLocations().isPolygonAvailableForEveryLocation();
    }

    @Override
    public boolean isLineAvailableForEveryLocation()
    {
        return getLocations().isLineAvailableForEveryLocation();
    }

    @Override
    public Locations getSorted()
    {
        return getLocations().getSorted();
    }

    /**
     * Without added locations the configured list is returned as is; otherwise a new array holds
     * the configured locations followed by the added ones, which is a snapshot of this moment.
     */
    private Locations getLocations()
    {
        final int additionalSize = this.additionalSize;
        if (additionalSize == 0)
            return configuredLocations;
        final Location[] list = new Location[configuredSize + additionalSize];
        final int configuredSize = configuredLocations.size();
        for (int i = 0; i < configuredSize; i++)
            list[i] = configuredLocations.get(i);
        for (int i = 0; i < additionalSize; i++)
            list[configuredSize + i] = additionalArray.get(i);
        return LocationUtils.asList(list);
    }

    @Override
    public void addTo(Collection<Location> collection, Constraint<Location> constraint)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void addTo(Period visibilityTime, long[] idFlags)
    {
        // Added locations each set their own bits, since the configured list knows nothing of
        // them.
        configuredLocations.addTo(visibilityTime, idFlags);
        final int additionalSize = this.additionalSize;
        for (int i = 0; i < additionalSize; i++)
            additionalArray.get(i).addTo(visibilityTime, idFlags);
    }

    @Override
    public boolean isTimeDependent()
    {
        return configuredLocations.isTimeDependent();
    }

    @Override
    public long getMemorySize()
    {
        // Shallow sizes of the containers come first; the locations are then added one at a time.
        long total =
            clasz.getShallowMemorySize() +
            configuredSet.getShallowMemUsage() +
            configuredLocations.getMemorySize() +
            MemorySizeUtils.getShallowSizeOfObjectArray(additionalArray.length()) +
            additionalSet.getShallowMemUsage();
        // The same identity map is passed to the memory calculation of every location, configured
        // and added.
        IdentityHashMap<Object, Object> memoryMap = new IdentityHashMap<>();
        final int configuredSize = configuredLocations.size();
        for (int i = 0; i < configuredSize; i++)
            total += configuredLocations.get(i).getMemorySize(memoryMap);
        final int additionalSize = this.additionalSize;
        final AtomicReferenceArray<Location> additionalArray = this.additionalArray;
        for (int i = 0; i < additionalSize; i++)
            total += additionalArray.get(i).getMemorySize(memoryMap);
        return total;
    }

    @Override
    public long getIdentityKey()
    {
        return identityKey;
    }

    @Override
    public int size()
    {
        return configuredSize + additionalSize;
    }

    @Override
    public int getMaxElementsPerBucket()
    {
        return Math.max(configuredSet.getMaxElementsPerBucket(), additionalSet.getMaxElementsPerBucket());
    }

    @Override
    public boolean contains(Location location)
    {
        Arguments.require.notNull(location);
        return location != Location.NONE;
    }

    /**
     * For example, with configuredSize 10 and two added locations, index 11 gives
     * additionalArray[1] and index 12 throws.
     */
    @Override
    public Location get(int index)
    {
        if (index < configuredSize)
            return configuredLocations.get(index);
        if (index < configuredSize + additionalSize)
            return additionalArray.get(index - configuredSize);
        throw new IllegalArgumentException("index >= size()");
    }

    /**
     * Each build creates a location with the next combined index. If intern gives back a
     * different, existing instance, that one is returned and nothing is appended, so the index
     * that was reserved stays free.
     */
    public Location.Builder createTemporaryLocationBuilder()
    {
        return new Location.Builder(builder ->
        {
            synchronized (additionalSet)
            {
                Location location = new Location(builder, true, configuredSize + additionalSize, true);
                Location interned = additionalSet.intern(location);
                if (interned != location)
                    return interned;
                // The array is grown and the element stored before the size goes up, so readers
                // never see a slot that is counted but still empty.
                additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
                additionalArray.set(additionalSize, location);
                additionalSize++;
                return location;
            }
        });
    }

    /**
     * Unlike the temporary builder, every build is appended through extend, with no intern step.
     */
    Location.Builder createBuilderForUnitTest()
    {
        return new Location.Builder(builder ->
        {
            synchronized (additionalSet)
            {
                Location location = new Location(builder, false, configuredSize + additionalSize, true);
                additionalSet.extend(location);
                additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
                additionalArray.set(additionalSize++, location);
                return location;
            }
        });
    }

    /**
     * Only configured locations are processed here; added locations are not touched.
     */
    void validateAndCalculateLatLongs()
    {
        configuredLocations.forEach(Location::validateAndCalculateLatLongs);
    }

    void deduplicate(UniqueList<Object> uniques)
    {
        configuredSet.forEach(l -> l.deduplicate(uniques));
    }

    public LocationRelations getRelations()
    {
        return relations;
    }

    /**
     * Width and height are maximised separately, so they may come from different icons; locations
     * without an icon are skipped, and the result is 0x0 when no selected location has one.
     */
    public Dimension getLargestIconSize(long[] ids)
    {
        int maxWidth = 0;
        int maxHeight = 0;
        final int size = size();
        for (int i = 0; i < size; i++)
        {
            if (BinaryUtils.isBitSet(ids, i))
            {
                final Location location = get(i);
                Icon icon = location.getIcon();
                if (icon != null)
                {
                    maxHeight = Math.max(maxHeight, icon.getIconHeight());
                    maxWidth = Math.max(maxWidth, icon.getIconWidth());
                }
            }
        }
        return new Dimension(maxWidth, maxHeight);
    }
}
