/*
 * Holds a fixed base set of locations built once from configuration, plus locations appended at
 * runtime, and answers lookups across both by id, persistent id, index or bit mask. Id lookups try
 * the configured hash set first and the runtime set second. Indices run on without gaps:
 * configured locations take 0 to configuredSize-1 and runtime locations follow in the order they
 * are appended, so an index is also a bit position in the long[] masks used here. Runtime
 * locations are added through builder callbacks that lock additionalSet. Views such as geometry,
 * sorting and subsets work on a merged list that is rebuilt on each call once runtime locations
 * exist.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.Icon;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Collection of Locations.
 * Base set of locations is immutable (configured once at start up), but additional locations can be created
 * at runtime.
 */
public final class RegionLocations implements Locations, CollectionMemorySizeProvider {

    public static final Clasz<RegionLocations> clasz = Clasz.get(RegionLocations.class);
    /**
     * Unique per instance, taken from IdentityKey.next() at construction and returned unchanged by
     * getIdentityKey().
     */
    private final long identityKey = IdentityKey.next();

    private final LocationRelations relations;

    // base set is immutable
    private final UnmodifiableSet<Location> configuredSet; // faster get() with custom equality
    /**
     * Configured locations in index order; serves index access, iteration and the fast paths taken
     * while no runtime locations exist.
     */
    private final Locations configuredLocations;
    /**
     * Holds only the configured locations whose persistent id differs from their id (intern
     * comparison), hashed by persistent id.
     */
    @Nullable
    private final UnmodifiableSet<Location> persistentIds; // null if not in use
    /**
     * Cached count of configured locations; runtime locations get indices starting at this value.
     */
    private final int configuredSize;

    /**
     * Hash lookup by id for runtime locations; its monitor also guards every append to
     * additionalSet and additionalArray.
     */
    private final ConcurrentEntrySet<Location> additionalSet = new ConcurrentEntrySet<Location>(Location.clasz);
    /**
     * Runtime locations by position, where position equals location index minus configuredSize.
     */
    private final AtomicSparseArray<Location> additionalArray = Location.clasz.newAtomicSparseArray(0);
    /**
     * Volatile because it is written under the additionalSet lock but read without it.
     */
    private volatile boolean hasVisibilityPeriod;

    /**
     * Construct Locations from configuration, in configuration order.
     */
    public RegionLocations(final EntrySet<Location> set, final LocationRelations relations) {
        // toArray places each location at its own getIndex(), so the configured indices must be
        // unique and run from 0 to size-1.
        final Location[] locations = toArray(set);
        this.configuredLocations = LocationUtils.asList(locations);
        this.configuredSet = new UnmodifiableSet<Location>(Location.clasz.copyOfArray(locations));
        this.persistentIds = getPersistentIds(configuredLocations);
        this.configuredSize = configuredLocations.size();
        this.relations = relations;
        this.hasVisibilityPeriod = configuredLocations.hasVisibilityPeriod();
    }

    @Nullable
    private static UnmodifiableSet<Location> getPersistentIds(final Locations locations) {
        // Returns null when every configured id equals its persistent id; persistent-id lookups
        // then fall straight through to plain id lookup.
        if (!locations.anyMatch(locationNot -> !TextUtils.internEquals(locationNot.getId(), locationNot.getPersistentId())))
            return null;
        return new UnmodifiableSet<Location>(Location.clasz.newArrayFromWhere(locations, locationNot -> !TextUtils.internEquals(locationNot.getId(), locationNot.getPersistentId())),
                  locationNot -> TextUtils.hash(locationNot.getPersistentId()));
    }

    private static Location[] toArray(final EntrySet<Location> set) {
        final Location[] locations = new Location[set.size()];
        for (final Location location : set) {
            // With assertions off, a second location with the same index silently overwrites the
            // first.
            assert locations[location.getIndex()] == null;
            locations[location.getIndex()] = location;
        }
        return locations;
    }

    @Nullable
    public Location get(final String id) {
        Arguments.require.notNull(id);
        return get(id, (locationNot, id1) -> locationNot.idEquals(id1));
    }

    @Nullable
    public Location getByIdIgnoreCase(final String id) {
        Arguments.require.notNull(id);
        return get(id, (locationNot, id1) -> locationNot.idEqualsIgnoreCase(id1));
    }

    @Nullable
    private Location get(final String id, final BiPredicate<Location, String, Error> equalizer) {
        // The hash is computed once and reused for both sets, so both must be keyed by
        // Location.calculateHashCode of the id.
        final int hashCode = Location.calculateHashCode(id);
        final Location location = configuredSet.get(hashCode, id, equalizer);
        if (location != null)
            return location;

        // look in additional set only, if present
        if (additionalSet.isEmpty())
            return null;
        return additionalSet.get(hashCode, id, equalizer);
    }

    @Nullable
    public Location getByPersistentId(final String persistentId) {
        // Without distinct persistent ids, a persistent id is the same as an id, so a plain id
        // lookup is enough.
        if (persistentIds == null)
            return get(persistentId);
        final Location fromPersistentId = persistentIds.get(persistentId.hashCode(), persistentId, (loc, id) -> loc.persistentIdEquals(id));
        if (fromPersistentId != null)
            return fromPersistentId;
        // Falls back to id lookup for strings that are ordinary ids and for runtime locations,
        // which are never in persistentIds.
        return get(persistentId);
    }

    @Nullable
    public Location getByInternPersistentId(final String persistentId) {
        if (persistentIds == null)
            return get(persistentId, (loc, id) -> loc.persistentIdInternEquals(id));
        final Location fromPersistentId = persistentIds.get(persistentId.hashCode(), persistentId, (loc, id) -> loc.persistentIdInternEquals(id));
        if (fromPersistentId != null)
            return fromPersistentId;
        return get(persistentId);
    }
    /**
     * Maps a persistent id to the location's id, e.g. a location with id "A" and persistent id "B"
     * turns "B" into "A"; unknown strings come back unchanged.
     */
    public String toNonPersistentId(final String id) {
        if (persistentIds == null)
            return id;
        final Location fromPersistentId = persistentIds.get(id.hashCode(), id, (loc, persistentId) -> loc.persistentIdEquals(persistentId));
        if (fromPersistentId != null)
            return Objects.requireNonNull(fromPersistentId.getId());
        return id;
    }

    @Nullable
    public Location get(final String id, final boolean byPersistentId) {
        return byPersistentId ? getByPersistentId(id) : get(id);
    }

    public Locations get(final long[] ids) {
        Arguments.require.notNull(ids);

        // Bit i of word w selects index w*64+i; e.g. ids {5} (binary 101) gives count 2 and
        // selects indices 0 and 2.
        final int count = BinaryUtils.bitCount(ids);
        // A mask with every bit set returns this instance rather than a copy; the check relies on
        // the mask having no bits beyond size().
        if (count == size())
            return this;

        final Location[] locations = new Location[count];
        int index = 0;
        for (int w = 0; w < ids.length; w++) {
            final long word = ids[w];
            if (word != 0) {
                // Bits are scanned from low to high, so the result stays in index order.
                for (int i = 0; i < 64; i++) {
                    final long location = 1L << i;
                    if ((word & location) != 0)
                        locations[index++] = get(w * 64 + i);
                }
            }
        }
        return LocationUtils.asList(locations);
    }

    public Locations get(final Set<String> ids) {
        Arguments.require.notNull(ids);
        // Each id is resolved with get(String), so configured locations win over runtime ones with
        // the same id.
        return LocationUtils.asList(Location.clasz.newArrayFromMapped(ids, id -> get(id)));
    }

    public Locations getByPersistentIds(final Set<String> ids) {
        Arguments.require.notNull(ids);
        return LocationUtils.asList(Location.clasz.newArrayFromMapped(ids, id -> getByPersistentId(id)));
    }

    @Override
    @Nullable
    public Location getFirst() {
        // Configured locations come first in index order, so the first runtime location is only
        // reached when none are configured.
        if (!configuredLocations.isEmpty())
            return configuredLocations.getFirst();
        if (additionalSet.isEmpty())
            return null;
        return additionalArray.get(0);
    }

    @Override
    public int indexOf(final Location location) {
        // The index is stored on the location itself, so no search takes place.
        return location.getIndex();
    }

    @Override
    public Locations retainAll(final Locations locations) {
        // While there are no runtime locations, the configured list handles the intersection
        // itself.
        if (additionalArray.isEmpty())
            return configuredLocations.retainAll(locations);

        final ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        // Walks configured then runtime locations, so the result keeps index order.
        forEachWhere(locations::contains, builder::add);
        return LocationUtils.asList(builder);
    }

    @Override
    public Locations retainAll(final Set<Location> locations) {
        if (additionalArray.isEmpty())
            return configuredLocations.retainAll(locations);

        final ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        forEachWhere(locations::contains, builder::add);
        return LocationUtils.asList(builder);
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void forEachWhere(
              final Predicate<? super Location, E1> tester,
              final Consumer<? super Location, E2> consumer) throws E1, E2 {
        // Visits configured locations first, then runtime ones, matching index order; empty array
        // slots are skipped.
        configuredLocations.forEachWhere(tester, consumer);
        additionalArray.forEachNonNullWhere(tester, consumer);
    }

    @Override
    public <E extends Throwable> void forEach(final Consumer<? super Location, E> consumer) throws E {
        configuredLocations.forEach(consumer);
        if (!additionalArray.isEmpty())
            additionalArray.forEachNonNull(consumer::accept);
    }

    @Override
    public Locations getSubSet(final Constraint<Location> constraint) {
        // The shared constants are compared by identity, so every location or none is returned
        // without filtering.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT)
            return this;
        if (constraint == Constraint.NEVER_VALID_CONSTRAINT)
            return Location.NONE;
        return getLocations().getSubSet(constraint);
    }

    @Override
    public Locations getVisible(final Period visibilityFilter) {
        // ANY_TIME passes every location, so no merged list is built.
        if (visibilityFilter == Period.ANY_TIME)
            return this;
        return getLocations().getVisible(visibilityFilter);
    }

    @Override
    public Geometry getPointsGeometry(final long metersPerDegree) {
        return getLocations().getPointsGeometry(metersPerDegree);
    }

    @Override
    public Geometry getPointsGeometry(final long metersPerDegree, final AttributeDef iconUrlAttribute, final AttributeDef iconSizeAttribute) {
        return getLocations().getPointsGeometry(metersPerDegree, iconUrlAttribute, iconSizeAttribute);
    }

    @Override
    public Geometry getPolygonsGeometry(final GeoDatum geoDatum, final long metersPerDegree) {
        return getLocations().getPolygonsGeometry(geoDatum, metersPerDegree);
    }

    @Override
    public Geometry getLinesGeometry(final long metersPerDegree) {
        return getLocations().getLinesGeometry(metersPerDegree);
    }

    @Override
    public Location[] getPolygonlessLocations() {
        return getLocations().getPolygonlessLocations();
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation() {
        return getLocations().isPolygonAvailableForEveryLocation();
    }

    @Override
    public boolean isLineAvailableForEveryLocation() {
        return getLocations().isLineAvailableForEveryLocation();
    }

    @Override
    public Locations getSorted() {
        return getLocations().getSorted();
    }

    /**
     * Builds a new merged snapshot on each call when runtime locations exist; locations appended
     * afterwards are not in that snapshot.
     */
    private Locations getLocations() {
        if (additionalArray.isEmpty())
            return configuredLocations;

        final ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        forEach(builder::add);
        return LocationUtils.asList(builder.build());
    }

    @Override
    public void addTo(final Collection<Location> collection, final Constraint<Location> constraint) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void addTo(final Period visibility, final long[] result) {
        // The same result array goes to the configured list and then to each runtime location, so
        // both add to one mask.
        configuredLocations.addTo(visibility, result);
        if (additionalArray.isEmpty())
            return;
        additionalArray.forEachNonNull(location -> location.addTo(visibility, result));
    }

    @Override
    public boolean hasVisibilityPeriod() {
        // Starts from the configured locations and is OR-ed with each appended location, so once
        // true it stays true.
        return hasVisibilityPeriod;
    }

    @Override
    public boolean isTimeDependentSet() {
        return false;
    }

    @Override
    public boolean isModifierDependentSet() {
        return false;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance that has already been counted, so shared instances add their
        // size only once; the block then groups the nested counts.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        try (UncheckedAutoCloseable b = MemorySizeUtils.deduplicateBlock()) {
            return
                    clasz.getShallowMemorySize()
                  + configuredSet.getShallowMemUsage()
                  + configuredLocations.getMemorySize()
                  + additionalArray.getShallowMemorySize()
                  + additionalSet.getShallowMemUsage()
                  + configuredLocations.getSum(Location::getMemorySize)
                  + additionalArray.sumLongSkipNull(Location::getMemorySize);
        }
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public int size() {
        // Counts configured plus appended runtime locations; the array length grows with each
        // append.
        return this.configuredSize + additionalArray.length();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return additionalSet.getMaxElementsPerBucket();
    }

    @Override
    public boolean contains(final Location location) {
        Arguments.require.notNull(location);
        return !location.isNone();
    }

    @Override
    public Location get(final int index) {
        // E.g. with 10 configured and 1 runtime location, index 10 reads additionalArray.get(0)
        // and index 11 throws.
        if (index < configuredSize)
            return configuredLocations.get(index);

        if (index < configuredSize + additionalArray.length()) { // index of location is equal to the index in the array
            final Location location = additionalArray.get(index - configuredSize);
            assert location != null;
            return location;
        }

        throw new IllegalArgumentException("index >= size()");
    }

    @Override
    public <E extends Throwable> int count(final Predicate<? super Location, E> predicate) throws E {
        // Configured locations are counted by their list, and runtime ones by walking the array up
        // to its length at the time of the call.
        int count = configuredLocations.count(predicate);
        final AtomicSparseArray<Location> array = additionalArray;
        final int length = array.length();
        for (int i = 0; i < length; i++) {
            if (predicate.test(array.get(i)))
                count ++;
        }
        return count;
    }

    /**
     * The builder callback creates and appends the location inside the additionalSet lock, so
     * assigning the index and appending happen as one step.
     */
    public Location.Builder createTemporaryLocationBuilder() {
        return new Location.Builder(builder -> {
            synchronized (additionalSet) {
                // Index is configuredSize plus the current runtime count, e.g. 10 configured and 2
                // runtime locations give index 12.
                final Location newLocation = new Location(builder, true, configuredSize + additionalArray.length(), true);
                final String id = newLocation.getId();
                final int hashCode = Location.calculateHashCode(id);

                // check if the location is already present in the dynamic set
                final Location existingDynamicLocation = additionalSet.get(hashCode, id, (location, id1) -> location.idEquals(id1));
                // The newly built location is discarded; since it was never appended, its index is
                // taken by the next new location.
                if (existingDynamicLocation != null)
                    return existingDynamicLocation;

                // if no match is found add the location to the dynamic set
                additionalSet.extend(newLocation);
                // The set and the array are both extended under the lock, so the array position
                // always matches index minus configuredSize.
                additionalArray.add(newLocation);
                // Keeps the flag true once any runtime location has a visibility period.
                hasVisibilityPeriod |= newLocation.hasVisibilityPeriod();
                return newLocation;
            }
        });
    }


    /**
     * Works like createTemporaryLocationBuilder but skips the duplicate-id check and passes false
     * as the second Location argument.
     */
    Location.Builder createBuilderForUnitTest() {
        return new Location.Builder(builder -> {
            synchronized (additionalSet) {
                final Location newLocation = new Location(builder, false, configuredSize + additionalArray.length(), true);
                additionalSet.extend(newLocation);
                additionalArray.add(newLocation);
                hasVisibilityPeriod |= newLocation.hasVisibilityPeriod();
                return newLocation;
            }
        });
    }

    /**
     * Two passes so that locations without a parent are computed before those with one; one Buffer
     * is reused as scratch across all calls, and only configured locations are processed.
     */
    void validateAndCalculateLatLongs() {
        final Location.Buffer buffer = new Location.Buffer();

        // first calculate lats/longs of location that has no parent
        configuredLocations.forEachWhere(
                location -> location.getParentLocation().isNone(),
                location -> location.validateAndCalculateLatLongs(buffer));

        // next calculate lats/longs of location that have a parent
        configuredLocations.forEachWhere(
                location -> !location.getParentLocation().isNone(),
                location -> location.validateAndCalculateLatLongs(buffer));
    }

    void deduplicate(final Deduplicator deduplicator) {
        // Only configured locations are deduplicated; runtime locations are left as built.
        configuredSet.forEach(location -> location.deduplicate(deduplicator));
    }

    public LocationRelations getRelations() {
        return relations;
    }

    /**
     * Returns the largest icon width and height over the locations whose bit is set in filter, or
     * 0 by 0 when no bit is set.
     */
    public java.awt.Dimension getLargestIconSize(final long[] filter) {
        int maxWidth = 0;
        int maxHeight = 0;
        int i = 0;
        for (int n = size(); i < n; i++) {
            // i >> 6 is the word holding bit i, e.g. i=70 is in word 1; indices beyond the
            // filter's words count as unset.
            if (i >> 6 < filter.length && BinaryUtils.isBitSet(filter, i)) {
                final Icon icon = get(i).getIcon();
                maxHeight = Math.max(maxHeight, icon.getIconHeight());
                maxWidth  = Math.max(maxWidth, icon.getIconWidth());
            }
        }
        return new java.awt.Dimension(maxWidth, maxHeight);
    }

    @Override
    public String toString() {
        return String.format("size=%d", size());
    }
}
