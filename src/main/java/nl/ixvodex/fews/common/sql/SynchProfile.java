/*
 * Holds a named, immutable list of channel filters, built by handing each item, such as a table
 * name, to a consumer that appends that item's filters. The main constructor rejects profiles in
 * which a table has both an all-levels filter (synch level -1) and a single-level filter.
 * forNewMaxAgeDeletedRows derives a new profile instead of changing this one. NONE is a shared
 * empty profile that is recognised by reference.
 */
package nl.ixvodex.fews.common.sql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.BiConsumer;

public final class SynchProfile implements UnmodifiableList<ChannelFilter>, None {
    /**
     * Uses the private no-argument constructor: null id and description, no filters.
     */
    public static final SynchProfile NONE = new SynchProfile();

    private final String id;
    private final String description;
    private final ChannelFilter[] array;

    public <E extends Throwable> SynchProfile(
            final String id,
            final String description,
            final UnmodifiableList<String> items,
            final BiConsumer<String, List<ChannelFilter>, E> itemConsumer) throws E {
        this.id = id;
        this.description = description;
        final List<ChannelFilter> filters = new ArrayList<>();
        // The consumer may append any number of filters per item, including none; an exception of
        // type E from it leaves the constructor.
        items.forEach(item -> itemConsumer.accept(item, filters));
        array = ChannelFilter.clasz.newArrayFrom(filters);

        // a table filtered for all synch levels may not also have a filter for a single synch level
        final Set<String> allLevelsTableStrings = new HashSet<>();
        // Table names are compared upper-cased, so an all-levels filter on "Foo" conflicts with a
        // level-3 filter on "FOO".
        forEachWhere(f -> f.getSynchLevel() == -1, f -> allLevelsTableStrings.add(f.getTable().toUpperCase()));
        forEachWhere(f -> f.getSynchLevel() != -1 && allLevelsTableStrings.contains(f.getTable().toUpperCase()),
                f -> {
                    // Thrown for the first conflicting single-level filter that is found, which
                    // aborts construction.
                    throw new DuplicateException(null, f, null);
                });
        final Set<Box<String, Integer>> tableSynchLevels = new HashSet<>();
        for (final ChannelFilter f : array) {
            CollectionUtils.extend(tableSynchLevels, new Box<>(f.getTable().toUpperCase(), f.getSynchLevel()));
        }
    }

    /**
     * A profile over all tables (forLocalDb) or the synchronized tables; the consumer is called
     * once per table name and appends that table's filters.
     */
    public <E extends Throwable> SynchProfile(final String id, final String description, final boolean forLocalDb,
                                              final BiConsumer<String, List<ChannelFilter>, E> entityTypeConsumer) throws E {
        this(id, description, Clasz.strings.listUnsafe(Clasz.strings.newArrayFrom(forLocalDb ? FewsSqlUtils.ALL_TABLES : FewsSqlUtils.SYNCHRONIZED_TABLES)),
                entityTypeConsumer);
    }

    /**
     * Takes the given array as the profile's contents; used by forNewMaxAgeDeletedRows.
     */
    private SynchProfile(
            final String id,
            final String description,
            final ChannelFilter[] array) {
        this.id = id;
        this.description = description;
        this.array = array;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private SynchProfile() {
        id = null;
        description = null;
        array = Clasz.get(ChannelFilter.class).emptyArray();
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public ChannelFilter get(final int index) {
        return array[index];
    }

    @Override
    public boolean contains(final ChannelFilter filter) {
        // Matches through ObjectArrayUtils.containsReference rather than equals.
        return ObjectArrayUtils.containsReference(array, filter);
    }

    /**
     * Only filters whose table is "DeletedRows", in any case, get the new maximum age. The
     * replacements go into the array returned by copyOfArray, and the result keeps this profile's
     * id and description.
     */
    public SynchProfile forNewMaxAgeDeletedRows(final long maxAge) {
        final ChannelFilter[] newArray = ChannelFilter.clasz.copyOfArray(array);
        for (int i = 0; i < newArray.length; i++) {
            final ChannelFilter filter = newArray[i];
            if (filter.getTable().equalsIgnoreCase("DeletedRows")) {
                newArray[i] = filter.forNewMaxAge(maxAge);
            }
        }
        return new SynchProfile(id, description, newArray);
    }

    @Override
    public String toString() {
        // NONE is checked by reference, since its id is null.
        return this == NONE ? "NONE" : id;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
